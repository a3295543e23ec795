/*
 * Binds feedback records to rows. Each row shows the question with its submit time and, when a
 * reply exists, the answer with its answer time.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gzqh.tzlc.R;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;

import java.util.ArrayList;

/**
 * Description:问题反馈回复结果集adapter
 */

public class ReplyRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null; getCount and getItem treat null as empty.
     */
    private ArrayList<ReplyRecord.ReplyRecordEntity> replyRecords ;

    public ReplyRecordAdapter(Context context, ArrayList<ReplyRecord.ReplyRecordEntity> replyRecords) {
        this.context = context;
        this.replyRecords = replyRecords;
    }

    /**
     * Replaces the records without notifying the list. The caller must call notifyDataSetChanged.
     */
    public void setReplyRecords(ArrayList<ReplyRecord.ReplyRecordEntity> replyRecords) {
        this.replyRecords = replyRecords;
    }

    @Override
    public int getCount() {
        return replyRecords == null ? 0 : replyRecords.size();
    }

    @Override
    public Object getItem(int i) {
        return replyRecords == null ? null : replyRecords.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ReplyRecordViewHolder holder;
        if (view == null) {
            holder = new ReplyRecordViewHolder();
            // No inflater is kept as a field, so one is obtained from context for each new row.
            view = LayoutInflater.from(context).inflate(R.layout.layout_reply_record_item, viewGroup, false);
            holder.feedbackLayout = (RelativeLayout) view.findViewById(R.id.customer_feedback_layout);
            holder.replyView = (TextView) view.findViewById(R.id.tv_customer_reply);
            holder.replyTimeView = (TextView) view.findViewById(R.id.tv_customer_reply_time);
            holder.nicknameView = (TextView) view.findViewById(R.id.tv_user_nickname);
            holder.feedbackView = (TextView) view.findViewById(R.id.tv_user_feedbook);
            holder.feedbackTimeView = (TextView) view.findViewById(R.id.tv_user_feedbook_time);
            view.setTag(holder);
        } else {
            holder = (ReplyRecordViewHolder) view.getTag();
        }
        bindRow(holder,i);
        return view;
    }

    private void bindRow(ReplyRecordViewHolder holder, int i) {
        // A row is filled only when the list has entries and the record at i is non-null.
        if (replyRecords != null && !replyRecords.isEmpty()) {
            ReplyRecord.ReplyRecordEntity reply = replyRecords.get(i);
            if (reply != null) {
                // The nickname comes from the current session rather than the record, so every row
                // shows the signed-in user's name.
                holder.nicknameView.setText(UserSession.getInstance().getNickName());
                holder.feedbackTimeView.setText(reply.getSubTime());
                // The question gets the 问: prefix, and SpanUtil.colorText is passed the gray and
                // red colors to style it.
                holder.feedbackView.setText(SpanUtil.colorText("问:"+reply.getContent(),context.getResources().getColor(R.color.text_gray),context.getResources().getColor(R.color.holding_fragment_red)));
                // The reply block is set to VISIBLE or GONE on each bind, so a recycled row never
                // keeps a previous record's answer visible.
                if (reply.isHaveReply()) {
                    holder.feedbackLayout.setVisibility(View.VISIBLE);
                    holder.replyView.setText(SpanUtil.colorText("答:"+reply.getMessage(),context.getResources().getColor(R.color.text_gray),context.getResources().getColor(R.color.holding_fragment_red)));
                    holder.replyTimeView.setText(reply.getAnswerTime());
                } else {
                    holder.feedbackLayout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Holds the row's views between binds so recycled rows skip the lookups.
     */
    class ReplyRecordViewHolder {
        RelativeLayout feedbackLayout;
        TextView replyView;
        TextView replyTimeView;
        TextView nicknameView;
        TextView feedbackView;
        TextView feedbackTimeView;
    }
}
