/*
 * Lists system messages in a ListView; each row shows the title, the content and a formatted
 * update date. setMessages only swaps the list reference, so the caller must call
 * notifyDataSetChanged afterwards for the list to refresh. A null list counts as empty.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gzqh.tzlc.R;
import com.talrivex.magnifier.model.gson.MessageInfoModel;

import java.util.ArrayList;

public class SystemMessageAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<MessageInfoModel> messages;

    public void setMessages(ArrayList<MessageInfoModel> messages) {
        this.messages = messages;
    }

    public SystemMessageAdapter(Context context){
        this.context = context;
    }
    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SystemMessageViewHolder holder;
        if(convertView == null){
            holder = new SystemMessageViewHolder();
            // Inflating with a null parent means the row root's layout_ attributes from the XML
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_system_message_item, null);
            holder.title = (TextView)convertView.findViewById(R.id.sys_msg_item_title);
            holder.content = (TextView)convertView.findViewById(R.id.sys_msg_item_content);
            holder.date = (TextView)convertView.findViewById(R.id.sys_msg_item_date);
            convertView.setTag(holder);
        }else{
            holder = (SystemMessageViewHolder)convertView.getTag();
        }
        // ListView asks only for positions below getCount, so messages is non-null here.
        MessageInfoModel model = messages.get(position);
        holder.title.setText(model.getTitle());
        holder.content.setText(model.getContent());
        holder.date.setText(DateFormatUtils.formatDate(model.getUpdateDate()));
        return convertView;
    }

    /**
     * Holds the three text views, found once for each inflated row and stored as its tag.
     */
    class SystemMessageViewHolder{
        TextView title;
        TextView content;
        TextView date;
    }
}
