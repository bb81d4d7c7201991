/*
 * Feeds a list view with one row per chat conversation, showing the peer's avatar, name, latest
 * message text, the formatted time of the latest message and an unread marker. The adapter keeps
 * the caller's list itself rather than a copy. The caller therefore changes that list and then
 * calls refreshDate to redraw. Taps and long presses on a row go to the single listener registered
 * through setOnMyClickListener, which is looked up at the moment of the tap.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWConversation;
import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.utils.DateUtil;
import com.fenrevex.zerodiners.utils.im.ConversationSampleHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomerMsgListAdapter extends BaseAdapter {

    /**
     * The constructor always replaces this empty list with the caller's list, and every read goes
     * through that shared reference.
     */
    private List<YWConversation> list = new ArrayList<>();
    private Context context;

    public CustomerMsgListAdapter(Context context, List<YWConversation> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row inflates the layout and stores its holder in the tag, and a
        // recycled row reuses that holder. In both cases updateView rebinds every field, so no
        // data from the previous conversation remains.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.person_msg_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateView(list.get(position), position);
        return convertView;
    }

    /**
     * Only notifies the view. The data must already have been changed in the list passed to the
     * constructor.
     */
    public void refreshDate() {
        notifyDataSetChanged();
    }

    /**
     * 定义接口
     */
    public interface onListViewItemClickListener {
        void onclick(YWConversation model);

        void onLongClick(YWConversation model);
    }

    private onListViewItemClickListener listener;

    public void setOnMyClickListener(onListViewItemClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder {
        ImageView iv_icon, iv_red;
        TextView tv_introduce, tv_name, tv_time;
        LinearLayout layout;

        public ViewHolder(View view) {
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            iv_red = (ImageView) view.findViewById(R.id.iv_red);

            tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            layout = (LinearLayout) view.findViewById(R.id.layout);
        }

        public void updateView(final YWConversation model, final int position) {

            // The bundled icon is set first and also serves as Glide's placeholder, so a recycled
            // row does not keep showing the previous avatar while the new one loads.
            iv_icon.setImageResource(R.drawable.person_msg_kefu);
            tv_introduce.setText(model.getLatestContent());
            String userIcon = ConversationSampleHelper.getUserIconFromConversation(model);

            Glide.with(context).load(userIcon).placeholder(R.drawable.person_msg_kefu).into(iv_icon);
            String userName = ConversationSampleHelper.getUserNameFromConversation(model);
            String userId = ConversationSampleHelper.getUserIdFromConversation(model);
            tv_name.setText(userName);

            // The millisecond timestamp is passed as a decimal string. If formatting throws, the
            // time is cleared instead of letting the row fail to draw.
            try {
                String time = DateUtil.getMessageShowTime(model.getLatestTimeInMillisecond() + "");
                tv_time.setText(time);
            } catch (Exception e) {
                tv_time.setText("");
            }

            // The red marker shows only for a positive unread count. It is hidden explicitly
            // otherwise because the row may have been recycled from an unread conversation.
            if (model.getUnreadCount() > 0) {
                iv_red.setVisibility(View.VISIBLE);
            } else {

                iv_red.setVisibility(View.GONE);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onclick(model);
                    }

                }
            });
            // Returning false leaves the long press unconsumed, so the ordinary click listener may
            // also fire after it.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onLongClick(model);
                    }
                    return false;
                }
            });

        }
    }
}
