/*
 * Backs a photo grid where the user picks up to maxnum local images, with one tile whose path is
 * "takephoto" acting as a camera button. The selection is kept in selectList in tap order. intMap
 * rebuilds map from it, mapping each picked model to its 1-based order, so a bind can test
 * membership with map.containsKey. A tap on a photo adds it to selectList or removes it, then
 * intMap reports the list and redraws. A tap on the camera tile only calls onclickTake.
 * refreshDate must first be called with isClearSelect true, because map and selectList start null.
 */
package com.fenrevex.zerodiners.adapter.person;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.ShowPictureModel;
import com.fenrevex.zerodiners.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地选择图片界面
 */

public class SelectPhoneAsHeadAdapter extends BaseAdapter {

    /**
     * Derived from selectList by intMap. Lookups use ShowPictureModel's equals and hashCode.
     */
    Map<ShowPictureModel, String> map;
    List<ShowPictureModel> selectList;
    private List<ShowPictureModel> list = new ArrayList<>();
    /**
     * The selection limit. When it is reached, the click handler replaces the selection instead of
     * growing it.
     */
    int maxnum;
    private Context context;
    private onListViewItemClickListener listener; // 申明接口

    private boolean mLoadingImage = true;

    public SelectPhoneAsHeadAdapter(Context context, int maxnum) {
        this.context = context;
        this.maxnum = maxnum;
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
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_select_phone, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateView(list.get(position), position);


        return convertView;
    }

    /**
     * For example, selectList [A, B] gives map {A: "1", B: "2"}. The listener receives the live
     * selectList rather than a copy, so it also sees later taps.
     */
    public void intMap() {
        map.clear();
        LogUtil.e("+====selectList=>" + new Gson().toJson(selectList));
        // 遍历集合，获得序号:
        for (int i = 0; i < selectList.size(); i++) {
            map.put(selectList.get(i), (i + 1) + "");
        }
        // 调用接口
        if (null != listener) {
            listener.onclickChange(selectList);
        }


        // 刷新适配器:
        notifyDataSetChanged();
    }

    /**
     * With isClearSelect false the previous selection survives the reload, so photos that are
     * still in newList stay marked.
     */
    public void refreshDate(List<ShowPictureModel> newList, boolean isClearSelect) {
        if (isClearSelect) {
            map = new HashMap<>();
            selectList = new ArrayList<>();
        }
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }

    public void setOnMyClickListener(onListViewItemClickListener pListener) {
        this.listener = pListener;
    }

    public interface onListViewItemClickListener {
        void onclickTake();
        /**
         * Called after every selection change with the whole current selection.
         */
        void onclickChange(List<ShowPictureModel> list);
    }

    class ViewHolder {
        ImageView image;
        ImageView iv_select_bg;
        TextView tv_num;
        View tv_take;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            iv_select_bg = (ImageView) view.findViewById(R.id.iv_select_bg);
            tv_num = (TextView) view.findViewById(R.id.tv_num);
            tv_take = view.findViewById(R.id.tv_take);
        }

        public void updateView(final ShowPictureModel model, final int position) {
            // Resets to the default drawable first so that a recycled tile does not keep its
            // previous picture while the new one loads.
            image.setImageResource(R.drawable.select_phone_defailt);
            // The take-photo tile's word shows on that tile only.
            tv_take.setVisibility("takephoto".equals(model.getPath()) ? View.VISIBLE : View.GONE);
            if ("takephoto".equals(model.getPath())) {
                Glide.with(context).load(R.drawable.select_phone_takephone).placeholder(R.drawable.select_phone_defailt).into(image);
                iv_select_bg.setVisibility(View.GONE);
                tv_num.setVisibility(View.GONE);
            } else {
                // Selected photos show iv_select_bg, and tv_num stays hidden in both branches.
                if (map.containsKey(model)) {
                    iv_select_bg.setVisibility(View.VISIBLE);
                    tv_num.setVisibility(View.GONE);
                } else {
                    iv_select_bg.setVisibility(View.GONE);
                    tv_num.setVisibility(View.GONE);
                }

                Glide.with(context).load(model.getPath()).placeholder(R.drawable.select_phone_defailt).into(image);
            }
            // 当Image点击的时候,记录变化;


            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("takephoto".equals(model.getPath())) {
                        if (null != listener) {
                            listener.onclickTake();
                        }
                    } else {
                        if (map.containsKey(model)) {
                            selectList.remove(model);
                        } else {
                            // Once the selection holds maxnum or more, a new pick clears it and
                            // keeps only the new photo. For example, with maxnum 1, picking B
                            // after A leaves just [B]. With maxnum 0 every pick also ends with one
                            // photo.
                            if(selectList.size()>(maxnum-1)){
                                selectList.clear();
                                selectList.add(model);
                            }else{
                                selectList.add(model);
                            }

                        }
                        // 刷新map:
                        intMap();
                    }

                }
            });
        }
    }

    /**
     * 设置是否滚动加载
     */
    public void setLoadingImage(boolean flag) {
        mLoadingImage = flag;
    }


}
