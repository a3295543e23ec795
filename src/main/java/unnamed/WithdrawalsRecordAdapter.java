/*
 * Lists withdrawal records; each row shows the status name, a dollar amount, the withdrawal time
 * and a withdraw button that is visible for status 0. Taps on the button are forwarded to the
 * listener set through setOnWithdrawClickListener, with the record id, the position and the button
 * view. setRecords only swaps the reference, so the caller must notify the adapter afterwards.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gzqh.tzlc.R;
import com.talrivex.magnifier.model.newmodel.withdraw.WithdrawalsRecordModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WithdrawalsRecordAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<WithdrawalsRecordModel> records;
    private OnWithdrawClickListener listener;
    private SimpleDateFormat dateFormat;

    public interface OnWithdrawClickListener {
        void onWithdrawClick(String id, int position, TextView withdraw);
    }

    public WithdrawalsRecordAdapter(Context context, ArrayList<WithdrawalsRecordModel> records) {
        this.context = context;
        this.records = records;
        dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    }

    /**
     * The listener can be set at any time, because clicks read this field when they happen; with a
     * null listener, taps do nothing.
     */
    public void setOnWithdrawClickListener(OnWithdrawClickListener listener) {
        this.listener = listener;
    }

    public void setRecords(ArrayList<WithdrawalsRecordModel> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records == null ? null : records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WithdrawalsRecordViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_withdrawals_record, parent, false);
            holder = new WithdrawalsRecordViewHolder();
            holder.amount = (TextView) convertView.findViewById(R.id.tv_withdrawals_money);
            holder.date = (TextView) convertView.findViewById(R.id.tv_withdrawals_date);
            holder.withdrawButton = (TextView) convertView.findViewById(R.id.iv_withdrawals_withdrawal);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_result_status);
            convertView.setTag(holder);
        } else {
            holder = (WithdrawalsRecordViewHolder) convertView.getTag();
        }
        // bindRecord also replaces the button's click listener, so a recycled row never keeps a
        // listener for its old position.
        bindRecord(position, holder);
        return convertView;
    }

    private void bindRecord(final int position, final WithdrawalsRecordViewHolder holder) {
        if (records != null && !records.isEmpty()) {
            holder.statusText.setText(records.get(position).getStatusName());
            holder.amount.setText("$"+NumberFormatter.formatAmount(records.get(position).getAmount()));
            // Status 0 shows the button. Other statuses hide it but keep its space (INVISIBLE), so
            // the row layout does not shift.
            if (records.get(position).getStatus() == 0) {
                holder.withdrawButton.setVisibility(View.VISIBLE);
            } else {
                holder.withdrawButton.setVisibility(View.INVISIBLE);
            }
            // getWithdrawDate must be non-null, because it is unboxed to a long. It is shown as
            // the date plus hour and minute.
            holder.date.setText(DateFormatUtils.format(records.get(position).getWithdrawDate().longValue(),"yyyy-MM-dd HH:mm"));
        }

        // The position captured here is read again at click time, so the id comes from whatever
        // list records holds at that moment, even after setRecords.
        holder.withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWithdrawClick(records.get(position).getId(), position, holder.withdrawButton);
                }
            }
        });
    }

    /**
     * The row's views, found once for each inflated row and kept as its tag.
     */
    class WithdrawalsRecordViewHolder {
        TextView amount;
        TextView date;
        TextView withdrawButton;
        TextView statusText;
    }
}
