/*
 * Lists commission records in a ListView; each row shows the formatted amount with a currency
 * suffix, a relative creation time and the status text. Rows are inflated once and reused through
 * a holder kept as the view tag. setCommissions only swaps the reference, so notifyDataSetChanged
 * must follow. A null list counts as empty.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gzqh.tzlc.R;
import com.talrivex.magnifier.model.newmodel.WaterCommissionModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WaterCommissionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<WaterCommissionModel> commissions;
    private LayoutInflater inflater;
    private SimpleDateFormat timeFormat;

    public WaterCommissionAdapter(Context context, ArrayList<WaterCommissionModel> commissions) {
        this.context = context;
        this.commissions = commissions;
        inflater = LayoutInflater.from(context);
        // An hour-and-minute pattern, passed with each row's date to
        // DateFormatUtils.formatRelative.
        timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    }

    public void setCommissions(ArrayList<WaterCommissionModel> commissions) {
        this.commissions = commissions;
    }

    @Override
    public int getCount() {
        return commissions == null ? 0 : commissions.size();
    }

    @Override
    public Object getItem(int position) {
        return commissions == null ? null : commissions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WaterCommissionViewHolder holder;
        if (convertView == null) {
            holder = new WaterCommissionViewHolder();
            // Inflating against parent without attaching keeps the layout's own layout_
            // attributes.
            convertView = inflater.inflate(R.layout.layout_water_commission, parent, false);
            holder.money = (TextView) convertView.findViewById(R.id.tv_commission_money);
            holder.time = (TextView) convertView.findViewById(R.id.tv_commission_time);
            holder.status = (TextView) convertView.findViewById(R.id.tv_commission_status);
            convertView.setTag(holder);
        } else {
            holder = (WaterCommissionViewHolder) convertView.getTag();
        }

        // With no data the row is returned without binding; getCount is 0 then, so ListView
        // normally never asks for a row.
        if (commissions == null || commissions.isEmpty())
            return convertView;

        WaterCommissionModel model = commissions.get(position);
        // The formatted amount is followed by a fixed currency suffix.
        holder.money.setText(NumberFormatter.formatAmount(model.getInOutCommissions())+"美元");
        holder.time.setText(DateFormatUtils.formatRelative(model.getCreateDate(),timeFormat,"天 "));
        holder.status.setText(model.getStatus());
        return convertView;
    }

    class WaterCommissionViewHolder {
        TextView money;
        TextView status;
        TextView time;
    }
}
