/*
 * Robolectric tests that put each list adapter on a ListView inside a real activity, lay the list
 * out, and read the text, visibility, colour and background of the row views it created. setUp
 * builds a fresh activity and list for each test. show attaches an adapter, drains the main looper
 * and forces a fixed-size measure and layout so that rows exist as children. text and the direct
 * findViewById calls then read those rows by position. Test data is built from JSON strings with
 * Gson through list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gzqh.tzlc.R;
import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.talrivex.magnifier.model.newmodel.PromoteSubUsersModel;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;
import com.talrivex.magnifier.model.newmodel.TradeMessage;
import com.talrivex.magnifier.model.newmodel.WaterCommissionModel;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.model.newmodel.withdraw.WithdrawalsRecordModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** Each plain list adapter on a ListView in an activity, with its branches. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    /**
     * Shared by every test; list() uses it to turn the JSON snippets into model objects.
     */
    private final Gson gson = new Gson();
    private Activity activity;
    private ListView listView;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so it is ready to show
        // views before the list is set as its content.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new ListView(activity);
        activity.setContentView(listView);
    }

    /**
     * Must be called after the adapter holds its data; the rows checked later exist only after the
     * layout done here.
     */
    private void show(BaseAdapter adapter) {
        listView.setAdapter(adapter);
        // Runs work posted to the main looper, such as the list's reaction to the new adapter,
        // before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 1080 by 1920 size gives the list room to create child views for the few rows
        // each test uses; without measure and layout getChildAt would return null.
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 1920);
    }

    /**
     * Row is a child index, which matches the adapter position only because the list is laid out
     * unscrolled from the top; the view under id must be a TextView or the cast fails.
     */
    private String text(int row, int id) {
        return ((TextView) listView.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Gson's fromJson on a string parses leniently, which is why the snippets can use unquoted
     * keys and single-quoted strings.
     */
    private <T> ArrayList<T> list(Class<T> type, String... json) {
        ArrayList<T> items = new ArrayList<>();
        for (String item : json) {
            items.add(gson.fromJson(item, type));
        }
        return items;
    }

    @Test
    public void systemMessagesShowTitleContentAndDate() {
        // Calendar months start at zero, so month 0 becomes 01 in the expected date; the time of
        // day is left at midnight in the default zone.
        long time = new Calendar.Builder().setDate(2026, 0, 5).build().getTimeInMillis();
        SystemMessageAdapter adapter = new SystemMessageAdapter(activity);
        adapter.setMessages(list(MessageInfoModel.class, "{title:'维护通知',content:'今晚维护',updateDate:" + time + "}"));
        show(adapter);
        assertEquals("维护通知", text(0, R.id.sys_msg_item_title));
        assertEquals("今晚维护", text(0, R.id.sys_msg_item_content));
        assertEquals("2026-01-05", text(0, R.id.sys_msg_item_date));
    }

    @Test
    public void commissionsShowAmountRelativeTimeAndStatus() {
        // The current time makes the commission fall on the same day, so the adapter's same-day
        // label branch is the one checked.
        long now = System.currentTimeMillis();
        show(new WaterCommissionAdapter(activity, list(WaterCommissionModel.class,
                "{inOutCommissions:1234.5,createDate:" + now + ",status:'已结算'}")));
        // 1234.5 is expected with a thousands separator, two decimals and a currency suffix:
        // 1,234.50 followed by the suffix.
        assertEquals("1,234.50美元", text(0, R.id.tv_commission_money));
        // The expected time is formatted from the same instant, so the label plus HH:mm matches
        // what the row shows.
        assertEquals("今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(now), text(0, R.id.tv_commission_time));
        assertEquals("已结算", text(0, R.id.tv_commission_status));
    }

    @Test
    public void tradeMessagesNameTodayYesterdayAndKeepOtherDates() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        String today = day.format(calendar.getTime());
        // Taken before stepping back a day: on the first of the month yesterday falls in the
        // previous month, where the expected text keeps the raw date instead of the yesterday
        // label.
        boolean firstOfMonth = calendar.get(Calendar.DATE) == 1;
        // Calendar.add rolls month and year over, so yesterday is correct even on the first day of
        // a month or year.
        calendar.add(Calendar.DATE, -1);
        String yesterday = day.format(calendar.getTime());
        show(new TradeMessageAdapter(activity, list(TradeMessage.class,
                "{content:'买入成交',createDate:'" + today + " 09:30:00'}",
                "{content:'卖出成交',createDate:'" + yesterday + " 10:00:00'}",
                "{content:'止损触发',createDate:'2020-03-04 11:00:00'}")));
        // The label and the time are expected to be joined by two spaces.
        assertEquals("今天  09:30:00", text(0, R.id.tvTime));
        assertEquals("买入成交", text(0, R.id.tvMessage));
        // Across a month boundary the raw date stays.
        assertEquals((firstOfMonth ? yesterday : "昨天") + "  10:00:00", text(1, R.id.tvTime));
        // A date that is neither today nor yesterday keeps its own yyyy-MM-dd text.
        assertEquals("2020-03-04  11:00:00", text(2, R.id.tvTime));
    }

    @Test
    public void withdrawButtonShowsForStatusZeroAndHandsOnTheRecordId() {
        WithdrawalsRecordAdapter adapter = new WithdrawalsRecordAdapter(activity, list(WithdrawalsRecordModel.class,
                "{id:'w1',amount:50,status:0,statusName:'待提现',withdrawDate:0}",
                "{id:'w2',amount:80,status:1,statusName:'已提现',withdrawDate:0}"));
        // A one-slot array lets the lambda record the id, since a lambda can only capture
        // effectively final locals.
        final String[] clicked = new String[1];
        adapter.setOnWithdrawClickListener((id, position, withdraw) -> clicked[0] = id);
        show(adapter);
        View button0 = listView.getChildAt(0).findViewById(R.id.iv_withdrawals_withdrawal);
        assertEquals(View.VISIBLE, button0.getVisibility());
        // INVISIBLE rather than GONE: the row with status 1 keeps the button's space but hides it.
        assertEquals(View.INVISIBLE, listView.getChildAt(1).findViewById(R.id.iv_withdrawals_withdrawal).getVisibility());
        // An amount of 50 is expected as a dollar sign and two decimals.
        assertEquals("$50.00", text(0, R.id.tv_withdrawals_money));
        assertEquals("已提现", text(1, R.id.tv_result_status));
        // performClick runs the click listener synchronously, so clicked holds the id right after.
        button0.performClick();
        assertEquals("w1", clicked[0]);
    }

    @Test
    public void replyRowShowsTheReplyOnlyWhenThereIsOne() {
        // Set before show because the nickname in each row is expected to come from this session,
        // not from the record.
        UserSession.getInstance().setNickName("小明");
        show(new ReplyRecordAdapter(activity, list(ReplyRecord.ReplyRecordEntity.class,
                "{content:'怎么入金',subTime:'t1',haveReply:true,message:'点充值',answerTime:'t2'}",
                "{content:'还有问题',subTime:'t3',haveReply:false}")));
        assertEquals("小明", text(0, R.id.tv_user_nickname));
        // Question and answer are expected with their fixed prefixes and a colon.
        assertEquals("问:怎么入金", text(0, R.id.tv_user_feedbook));
        assertEquals("答:点充值", text(0, R.id.tv_customer_reply));
        assertEquals(View.VISIBLE, listView.getChildAt(0).findViewById(R.id.customer_feedback_layout).getVisibility());
        // The second record has no reply, so its reply block is GONE and takes no space.
        assertEquals(View.GONE, listView.getChildAt(1).findViewById(R.id.customer_feedback_layout).getVisibility());
    }

    @Test
    public void subUsersAlternateRowsAndMarkZeroCountsOrange() {
        // Month 1 is February in Calendar; with the time of day set, the expected text puts date
        // and time on two lines.
        long time = new Calendar.Builder().setDate(2026, 1, 3).setTimeOfDay(8, 15, 0).build().getTimeInMillis();
        show(new PromoteSubUsersAdapter(activity, list(PromoteSubUsersModel.class,
                "{nickName:'甲',consumerHands:0,subConsumerHands:3,createDate:" + time + "}",
                "{nickName:'乙',consumerHands:2,subConsumerHands:0,createDate:" + time + "}")));
        // Colours are resolved to ints so they can be compared with getCurrentTextColor.
        int orange = activity.getColor(R.color.promoter_orange);
        int normal = activity.getColor(R.color.found_title);
        // Row 0 has consumerHands 0 and row 1 has subConsumerHands 0; each zero count turns orange
        // while the other count keeps the normal colour.
        TextView hands0 = listView.getChildAt(0).findViewById(R.id.tv_consumer_hands);
        assertEquals(orange, hands0.getCurrentTextColor());
        assertEquals(normal, ((TextView) listView.getChildAt(0).findViewById(R.id.tv_sub_consumer_hands)).getCurrentTextColor());
        assertEquals(orange, ((TextView) listView.getChildAt(1).findViewById(R.id.tv_sub_consumer_hands)).getCurrentTextColor());
        // Rows alternate backgrounds, position 0 gray and position 1 opaque white; the cast fails
        // if the adapter sets a background that is not a ColorDrawable.
        assertEquals(activity.getColor(R.color.promoter_bg_gray),
                ((ColorDrawable) listView.getChildAt(0).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) listView.getChildAt(1).getBackground()).getColor());
        assertEquals("2026-02-03\n08:15:00", text(0, R.id.tv_registered_time));
        // Zero is still shown as 0; only its colour changes.
        assertEquals(Arrays.asList("0", "3"), Arrays.asList(hands0.getText().toString(), text(0, R.id.tv_sub_consumer_hands)));
    }

    @Test
    public void quotationWithoutPercentageShowsDashesAndFlashesAChangedPrice() {
        // Stores 60.0 so that the quotation's lastPrice of 62.1 differs from it, which the test
        // expects to make the row flash red.
        SharedPrefsUtils.put(activity, "1", "60.0");
        show(new ProductListAdapter2(list(ProductListItem.class,
                "{product:{productName:'原油',productCode:'CL',marketStatus:3,priceScale:2},quotation:{code:'CL',lastPrice:62.1}}"), 1, activity));
        // The only product is read at row 1, so the adapter is expected to put another row at
        // position 0; priceScale 2 gives two decimals.
        assertEquals("62.10", text(1, R.id.ask_price));
        // The quotation has no percentage field, so the change column is expected to show dashes.
        assertEquals("--%", text(1, R.id.bid_price));
        assertEquals(activity.getColor(R.color.half_red),
                ((ColorDrawable) listView.getChildAt(1).findViewById(R.id.layout_market).getBackground()).getColor());
    }
}
