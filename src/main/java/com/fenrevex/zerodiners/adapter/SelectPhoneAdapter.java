/*
 * Backs a photo-picking grid whose first cell is always a take-photo tile, followed by the
 * caller's pictures. Selection lives in two shared structures: selectList keeps pictures in the
 * order they were tapped, and map gives each selected picture its 1-based position as text for the
 * badge. Tapping a picture toggles it, up to maxnum, and intMap rebuilds the numbers, reports the
 * list to the listener and redraws; tapping the tile calls onclickTake. refreshDate with
 * isClearSelect true must run before any row is bound or tapped, since map and selectList are
 * created only there.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.ShowPictureModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPhoneAdapter extends BaseAdapter{
    private boolean mLoadingImage;
    private Context context;
    private List<ShowPictureModel> list = new ArrayList<>();
    private SelectPhoneAdapter.onListViewItemClickListener listener;
    /**
     * Keys are the selected pictures and values their order number as a string; intMap keeps it in
     * step with selectList.
     */
    Map<ShowPictureModel,String> map;
    List<ShowPictureModel> selectList;
    /**
     * Upper limit on selected pictures, checked in the click handler.
     */
    int maxnum;
    public SelectPhoneAdapter(Context c , int max) {
        mLoadingImage = true;
        this.context = c;
        this.maxnum = max;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.item_select_phone, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.updateView(list.get(i), i);
        return view;
    }

    /**
     * Renumbers from selectList order, so gaps close after a removal: with A, B, C selected and B
     * removed, A gets "1" and C "2". The listener receives selectList itself, not a copy.
     */
    public void intMap(){
        map.clear();
        for (int i= 0 ; i < selectList.size() ; i++){
            map.put(selectList.get(i) , (i + 1) + "");
        }
        if (listener != null){
            listener.onclickChange(selectList);
        }
        notifyDataSetChanged();

    }
    public void refreshDate(List<ShowPictureModel> list,boolean isClearSelect){
        if (isClearSelect){
            map = new HashMap<>();
            selectList = new ArrayList<>();
        }
        this.list.clear();
        this.list.addAll(list);
        // The sentinel with path "takephoto" is inserted at index 0, so adapter positions run one
        // ahead of the caller's list.
        ShowPictureModel model = new ShowPictureModel();
        model.setPath("takephoto");
        this.list.add(0 ,model);
        notifyDataSetChanged();
    }

    public void setLoadingImage(boolean flag) {
        mLoadingImage = flag;
    }
    class ViewHolder {

        ImageView image , iv_select_bg;
        TextView tv_num;
        View tv_take;
        public ViewHolder(View convertView) {

            image = (ImageView) convertView.findViewById(R.id.image);
            iv_select_bg = convertView.findViewById(R.id.iv_select_bg);
            tv_num = convertView.findViewById(R.id.tv_num);
            tv_take = convertView.findViewById(R.id.tv_take);
        }

        public void updateView(final ShowPictureModel model, int i) {
            // Reset to the default image first, because a recycled cell still shows its previous
            // picture until Glide loads the new one.
            image.setImageResource(R.drawable.select_phone_defailt);
            // The take-photo tile's word shows on that tile only.
            tv_take.setVisibility("takephoto".equals(model.getPath()) ? View.VISIBLE : View.GONE);
            if ("takephoto".equals(model.getPath())) {
                Glide.with(context).load(R.drawable.select_phone_takephone).into(image);
                iv_select_bg.setVisibility(View.GONE);
                tv_num.setVisibility(View.GONE);
            } else {
                if (map.containsKey(model)){
                    iv_select_bg.setVisibility(View.VISIBLE);;
                    tv_num.setVisibility(View.VISIBLE);
                    tv_num.setText(map.get(model));
                }else {
                    iv_select_bg.setVisibility(View.GONE);
                    tv_num.setVisibility(View.GONE);
                }
                Glide.with(context).load(model.getPath()).placeholder(R.drawable.select_phone_defailt).into(image);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if ("takephoto".equals(model.getPath())) {
                        if (listener !=null){
                            listener.onclickTake();
                        }
                    }else {

                        if (map.containsKey(model)){
                            // Deselecting drops the picture from the order list, matched by
                            // equals; intMap then rebuilds map without it.
                            selectList.remove(model);
                            intMap();
                        }else {
                            // size > maxnum - 1 means the list is already full: with maxnum 9 and
                            // nine selected, the next tap shows the toast and adds nothing.
                            if (selectList.size() > maxnum - 1){
                                Toast.makeText(context , "最多选择" + maxnum + "张" , Toast.LENGTH_SHORT).show();
                            }else {
                                selectList.add(model);
                                intMap();
                            }
                        }
                    }
                }
            });
        }
    }

    public void setOnMyClickListener(SelectPhoneAdapter.onListViewItemClickListener listener) {
        this.listener = listener;
    }

    public interface onListViewItemClickListener {
        void onclickChange( List<ShowPictureModel> list);
        void onclickTake();
    }
}
