/*
 * Shows promoter sub-users in a list, one row each with sub-consumer hands, consumer hands,
 * nickname and registration time. Rows alternate between gray and white backgrounds, and zero
 * counts are drawn in orange. The formatted registration date is split across two lines.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzqh.tzlc.R;
import com.talrivex.magnifier.model.newmodel.PromoteSubUsersModel;

import java.util.ArrayList;

public class PromoteSubUsersAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PromoteSubUsersModel> subUsers;

    private Resources resources;

    public PromoteSubUsersAdapter(Context context, ArrayList<PromoteSubUsersModel> subUsers) {
        this.context = context;
        this.subUsers = subUsers;
        this.inflater = LayoutInflater.from(context);
        // Resources are fetched once here and reused for the color lookups in getView.
        resources = this.context.getResources();
    }

    /**
     * Only swaps the list. The caller must call notifyDataSetChanged for the ListView to redraw.
     */
    public void setSubUsers(ArrayList<PromoteSubUsersModel> subUsers) {
        this.subUsers = subUsers;
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return subUsers == null ? 0 : subUsers.size();
    }

    @Override
    public Object getItem(int i) {
        return subUsers == null ? null : subUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SubUserViewHolder holder;
        // A new row looks up its views once and keeps them in the tag holder; a recycled row
        // reuses that holder.
        if (view == null) {
            holder = new SubUserViewHolder();
            view = inflater.inflate(R.layout.layout_sub_users_adapter, viewGroup, false);
            holder.subConsumerHandsView = (TextView) view.findViewById(R.id.tv_sub_consumer_hands);
            holder.consumerHandsView = (TextView) view.findViewById(R.id.tv_consumer_hands);
            holder.nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
            holder.registeredTimeView = (TextView) view.findViewById(R.id.tv_registered_time);
            holder.subUsersLayout = (LinearLayout) view.findViewById(R.id.layout_sub_users);
            view.setTag(holder);
        } else {
            holder = (SubUserViewHolder) view.getTag();
        }
        if (subUsers != null && !subUsers.isEmpty()) {
            PromoteSubUsersModel subUsersModel = subUsers.get(i);
            // Even positions get the gray background and odd ones white. Both are set on every
            // bind, so a recycled row never keeps the other row's color.
            if (i % 2 == 0) {
                holder.subUsersLayout.setBackgroundResource(R.color.promoter_bg_gray);
            } else {
                holder.subUsersLayout.setBackgroundColor(Color.WHITE);
            }
            // A count of zero is highlighted in orange; any other value uses the normal title
            // color.
            if (subUsersModel.getSubConsumerHands() == 0) {
                holder.subConsumerHandsView.setTextColor(resources.getColor(R.color.promoter_orange));
            } else {
                holder.subConsumerHandsView.setTextColor(resources.getColor(R.color.found_title));
            }
            if (subUsersModel.getConsumerHands() == 0) {
                holder.consumerHandsView.setTextColor(resources.getColor(R.color.promoter_orange));
            } else {
                holder.consumerHandsView.setTextColor(resources.getColor(R.color.found_title));
            }
            // Concatenating with an empty string turns the numeric counts into text.
            holder.subConsumerHandsView.setText("" + subUsersModel.getSubConsumerHands());
            holder.consumerHandsView.setText("" + subUsersModel.getConsumerHands());
            holder.nicknameView.setText(subUsersModel.getNickName());
            String createTime = DateFormatUtils.formatDateTime(subUsersModel.getCreateDate());
            if (!TextUtils.isEmpty(createTime)) {
                // The formatted value must contain a double space, because createTimes[1] is read
                // without a check. The part before the double space becomes the first line and the
                // part after it the second.
                String[] createTimes = createTime.split("  ");
                String registeredTime = createTimes[0].trim() + "\n" + createTimes[1].trim();
                holder.registeredTimeView.setText(registeredTime);

            }
        }
        return view;
    }

    class SubUserViewHolder {
        TextView subConsumerHandsView;
        TextView registeredTimeView;
        TextView nicknameView;
        TextView consumerHandsView;
        LinearLayout subUsersLayout;
    }
}
