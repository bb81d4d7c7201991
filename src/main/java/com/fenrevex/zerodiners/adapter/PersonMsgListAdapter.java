/*
 * Lists message channels, one row per PersonMsgListModel. A row's icon and title are chosen by the
 * model's msgid from three known ids, and it also shows the latest message text, a formatted time
 * and an unread dot. Tapping a row hands the whole model to the listener registered through
 * setOnMyClickListener; data is replaced through refreshDate.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.PersonMsgListModel;
import com.fenrevex.zerodiners.utils.DateUtil;
import com.fenrevex.zerodiners.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonMsgListAdapter extends BaseAdapter {
    private List<PersonMsgListModel> list = new ArrayList<PersonMsgListModel>();

    /**
     * May be null; the row click checks it at click time, so a listener set after rows are bound
     * still receives clicks.
     */
    private onListViewItemClickListener listener;
    private Context context;

    public PersonMsgListAdapter(Context context) {
        this.context = context;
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
        ViewHolder holder = null;
        // Rows always come from person_msg_list with this holder as tag, so the cast on recycled
        // views holds.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.person_msg_list,
                    null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateView(list.get(position), position);
        return convertView;
    }

    //刷新数据
    public void refreshDate(List<PersonMsgListModel> list){
        // The argument must be non-null; the old rows are cleared first, then the new ones copied
        // in.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    class ViewHolder {
        ImageView iv_icon;
        ImageView iv_red;
        TextView tv_introduce;
        TextView tv_name;
        TextView tv_time;
        LinearLayout layout;
        public ViewHolder(View view) {
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            iv_red = (ImageView) view.findViewById(R.id.iv_red);
            tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            layout = (LinearLayout) view.findViewById(R.id.layout);
        }
        public void updateView(final PersonMsgListModel model, int position) {
            // Only these three msgid values set the icon and name; any other id sets neither, so a
            // recycled row keeps whatever icon and title it showed before.
            if("lgsk_order_helper".equals(model.getMsgid())){
                iv_icon.setImageResource(R.drawable.person_msg_order);
                tv_name.setText(context.getResources().getString(R.string.order_access));
            } else if("ywcustomfund".equals(model.getMsgid())){
                iv_icon.setImageResource(R.drawable.person_msg_money);
                tv_name.setText(context.getResources().getString(R.string.zichanguanjia));
            } else if ("lgsk_notify".equals(model.getMsgid())){
                iv_icon.setImageResource(R.drawable.person_msg_notify);
                tv_name.setText(context.getResources().getString(R.string.tong_gao));
            }
            // The name colour is set on every bind, whichever branch ran above.
            tv_name.setTextColor(context.getResources().getColor(R.color.textcolor));
            // A null or empty message hides the text line; the VISIBLE branch restores it on rows
            // recycled from an empty one.
            if(TextUtils.isEmpty(model.getMsg())){
                tv_introduce.setVisibility(View.GONE);
            }else {
                tv_introduce.setVisibility(View.VISIBLE);
                tv_introduce.setText(model.getMsg());
            }
            String timeStr = "";
            // Any exception from the time formatting leaves the time blank instead of aborting the
            // bind of this row.
            try {
                timeStr = DateUtil.getMessageShowTime(model.getTime());
            }catch (Exception e){

            }
            tv_time.setText(timeStr);
            // getHaveUnread returns a number. Any value above zero shows the red dot.
            if(model.getHaveUnread()>0){
                iv_red.setVisibility(View.VISIBLE);
            }else {
                iv_red.setVisibility(View.GONE);
            }
            // A new listener per bind captures the current model, so a recycled row reports the
            // entry it now shows.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs whether a listener is registered at the moment of the click.
                    LogUtil.e("=====click=======--->"+(listener == null));
                    if(listener != null){
                        listener.onclick(model);
                    }
                }
            });
        }
    }


    public void setOnMyClickListener(onListViewItemClickListener listener) {
        this.listener = listener;
    }

    public interface onListViewItemClickListener {
        /**
         * Receives the full model of the tapped row, not just its id.
         */
        void onclick(PersonMsgListModel model);
    }


}
