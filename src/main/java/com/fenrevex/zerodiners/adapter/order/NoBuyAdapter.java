/*
 * Shows a flat list of items, one row each, with image, title, spec and count, plus a reason line
 * chosen from each item's code. refrsh replaces the contents and redraws. Rows are recycled
 * through a ViewHolder stored in the view's tag.
 */
package com.fenrevex.zerodiners.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.NoBuyModel;

import java.util.ArrayList;
import java.util.List;

public class NoBuyAdapter extends BaseAdapter {

    List<NoBuyModel> list = new ArrayList<>();
    Context context;

    public NoBuyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            // Inflating against the parent without attaching it lets the row use its layout
            // parameters.
            view = LayoutInflater.from(context).inflate(R.layout.item_not_buy, viewGroup,false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.updateView(list.get(i));

        return view;
    }

    /**
     * Clears and copies the given items, then redraws. A null argument throws in addAll after the
     * old items are cleared.
     */
    public void refrsh(List<NoBuyModel> datas) {
        list.clear();
        list.addAll(datas);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_gui_ge;
        TextView tv_count;
        TextView tv_state;
        ImageView iv_icon;
        public ViewHolder(View view) {
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.tv_gui_ge = (TextView) view.findViewById(R.id.tv_gui_ge);
            this.tv_count = (TextView) view.findViewById(R.id.tv_count);
            this.tv_state = (TextView) view.findViewById(R.id.tv_state);
            this.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        }

        public void updateView(NoBuyModel bean) {
            // Loads the icon as a static bitmap and shows the placeholder until it arrives.
            Glide.with(context).load(bean.icon)
                    .asBitmap()
                    .placeholder(R.drawable.icon_default_image)
                    .into(iv_icon);
            tv_name.setText(bean.title);
            // Spec text is the gui_ge resource, a space, then guiGe.
            tv_gui_ge.setText(context.getResources().getString(R.string.gui_ge) + " " + bean.guiGe);
            tv_count.setText("X " + bean.count);

//            AAA  超出配送范围
//            BBB  已下架
//            CCC  超出最多购买数量
//            DDD  没有现货了
            tv_state.setVisibility(View.VISIBLE);
            // Constant-first equals means a null code matches nothing and falls through to hiding
            // the reason.
            if ("AAA".equals(bean.code)) {
                tv_state.setText(context.getResources().getString(R.string.chao_chu_pei_song));
            } else if ("BBB".equals(bean.code)) {
                tv_state.setText(context.getResources().getString(R.string.yi_xia_jia));
            } else if ("CCC".equals(bean.code)) {
                tv_state.setText(context.getResources().getString(R.string.chao_chu_limit));
            } else if ("DDD".equals(bean.code)) {
                tv_state.setText(context.getResources().getString(R.string.no_ware));

            } else {
                // Any code other than the four handled, including null, hides the reason line.
                tv_state.setVisibility(View.GONE);
            }


        }
    }
}
