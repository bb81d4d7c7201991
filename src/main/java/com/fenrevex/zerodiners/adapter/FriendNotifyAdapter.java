/*
 * Lists friend notifications, each drawn in one of three layouts chosen by its type: plain text,
 * title plus content, or picture plus caption. refreshDate replaces the adapter's own list with a
 * copy of the given models and redraws. Taps on the title and picture sections go to the listener
 * set with setOnMyClickListener. The plain text section has no tap handler.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.NotyfyModel;
import com.fenrevex.zerodiners.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendNotifyAdapter extends BaseAdapter {

    /**
     * Owned by the adapter and only refilled through refreshDate, so it is never replaced and
     * never null.
     */
    private List<NotyfyModel> list = new ArrayList<>();
    private Context context;

    public FriendNotifyAdapter(Context context) {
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
        ViewHolder holder;
        // A new row inflates the layout and keeps its holder in the tag. A recycled row reuses
        // that holder and is fully rebound by updateView.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_friend_notify, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateView(list.get(position), position);
        return convertView;
    }

    /**
     * Clears before copying, so the list shows exactly the given models. A null argument throws
     * from addAll after the old rows have already been cleared.
     */
    public void refreshDate(List<NotyfyModel> models) {
        list.clear();
        list.addAll(models);
        notifyDataSetChanged();
    }

    /**
     * 定义接口
     */
    public interface onListViewItemClickListener {
        void onclick(NotyfyModel model);
    }

    private onListViewItemClickListener listener;

    public void setOnMyClickListener(onListViewItemClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder {
        ImageView iv_image;
        TextView tv_title, tv_text, time, tv_name, tv_title_conten;
        LinearLayout layout, ll_text, ll_pic, ll_title;

        public ViewHolder(View view) {
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_text = (TextView) view.findViewById(R.id.tv_text);
            time = (TextView) view.findViewById(R.id.time);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_title_conten = (TextView) view.findViewById(R.id.tv_title_conten);
            layout = (LinearLayout) view.findViewById(R.id.layout);
            ll_text = (LinearLayout) view.findViewById(R.id.ll_text);
            ll_pic = (LinearLayout) view.findViewById(R.id.ll_pic);
            ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        }

        public void updateView(final NotyfyModel model, final int position) {
            // The time is set for every type before the layout is chosen.
            time.setText(DateUtil.getMessageShowTime(model.getNotifyTime()));
            /**
             * type：1-文本消息，2-标题类消息，其他-图文消息
             */
            if ("1".equals(model.getType())) {
                ll_pic.setVisibility(View.GONE);
                ll_title.setVisibility(View.GONE);
                ll_text.setVisibility(View.VISIBLE);
                tv_text.setText(model.getContent());
            } else if ("2".equals(model.getType())) {
                ll_pic.setVisibility(View.GONE);
                ll_title.setVisibility(View.VISIBLE);
                ll_text.setVisibility(View.GONE);
                tv_name.setText(model.getNotifyTitle());
                tv_title_conten.setText(model.getContent());
            } else {
                ll_title.setVisibility(View.GONE);
                ll_pic.setVisibility(View.VISIBLE);
                ll_text.setVisibility(View.GONE);
                // The icon is loaded as a bitmap, and the source file is cached on disk.
                Glide.with(context).load(model.getNotifyIcon()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_image);
                tv_title.setText(model.getContent());

            }
            // Both listeners are attached for every type, but only the visible section can receive
            // a tap. Each listener captures the model bound now, so a recycled row reports its
            // current notification.
            ll_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onclick(model);
                    }

                }
            });
            ll_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onclick(model);
                    }

                }
            });

        }
    }
}
