/*
 * Shows trade messages with their creation time. In a date-and-time string, the date part is
 * replaced by a label for today or yesterday. The item list and context come from BaseListAdapter,
 * and getView reads its items field by position. setTimeText splits the raw string, formatDate
 * turns the date part into a label, and isSameMonth limits the labels to the current month.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gzqh.tzlc.R;
import com.talrivex.magnifier.model.newmodel.TradeMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TradeMessageAdapter extends BaseListAdapter<TradeMessage> {

    LayoutInflater inflater;

    /**
     * Parses only the yyyy-MM-dd date part; one instance serves every row.
     */
    private SimpleDateFormat dateFormat;
    public TradeMessageAdapter(Context context, List<TradeMessage> items) {
        super(context, items);
        inflater = LayoutInflater.from(context);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeMessageViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.adapter_trade_message, null);
            holder = new TradeMessageViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.ivIcon);
            holder.time = (TextView)convertView.findViewById(R.id.tvTime);
            holder.message = (TextView)convertView.findViewById(R.id.tvMessage);
            convertView.setTag(holder);
        }else{
            holder = (TradeMessageViewHolder)convertView.getTag();
        }
        TradeMessage model = items.get(position);
        // Clearing first stops a recycled row from showing the previous message's time when the
        // new value cannot be split.
        holder.time.setText(null);
        if(model != null){
            setTimeText(holder.time,model.getCreateDate()," ");
            holder.message.setText(model.getContent());
        }
        return convertView;
    }

    public void setTimeText(TextView time, String date, String split){
        // A value without the separator leaves the time empty. split is treated as a regular
        // expression, and only the first two parts are used; the time part gets two leading
        // spaces.
        if(!TextUtils.isEmpty(date) && date.contains(split)) {
            String[] dateTime = date.split(split);
            String showDate = formatDate(dateTime[0]);
            String showTime = "  "+dateTime[1];
            time.setText(showDate+showTime);
        }
    }

    public String formatDate(String date){

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(date));

            boolean isSameMonth = isSameMonth(calendar, Calendar.getInstance());
            // Today and yesterday are found only within the current month, so the last day of the
            // previous month is never shown as yesterday. Every other date is returned as it is.
            if(isSameMonth){ //同一个月才有日的概念
                int day = calendar.get(Calendar.DATE);
                int today = Calendar.getInstance().get(Calendar.DATE);
                if (day == today) {
                    return "今天";
                } else if (today - day == 1) {
                    return "昨天";
                }else {
                    return date;
                }
            }else{
                return date;
            }

        }catch (ParseException e){
            e.printStackTrace();
        }
        return date;
    }
    private boolean isSameMonth(Calendar calendar1, Calendar calendar2) {
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
    }

    class TradeMessageViewHolder{
        ImageView icon;
        TextView time;
        TextView message;
    }
}
