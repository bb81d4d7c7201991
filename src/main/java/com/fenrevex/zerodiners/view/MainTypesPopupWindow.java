/*
 * Pops up a window holding a grid of GetClassesModel entries, each with a name and an image loaded
 * by Glide, and reports taps through OnItemClickListener. The constructor inflates the layout and
 * wires the grid adapter. refreshDate replaces the shared mData list that the adapter reads. show
 * places the window at the top of the screen, with a spacer whose height reaches down to the
 * anchor. When there are more than 12 items, a layout listener cuts the grid to three rows' height
 * so the rest scroll.
 */
package com.fenrevex.zerodiners.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.GetClassesModel;
import com.fenrevex.zerodiners.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现一级菜单的弹出像是 :
 */

public class MainTypesPopupWindow extends PopupWindow {

    /**
     * The context is cast to Activity here, so the window can only be built from an Activity. show
     * needs that Activity's window to read the visible frame.
     */
    private Activity mContext;
    /**
     * Shared with GridAdapter, which reads it for the count, for binding each row and for clicks.
     */
    private List<GetClassesModel> mData = new ArrayList<>();
    private View mClose;
    private GridAdapter mAdapter;
    private GridView mGridView;
    private OnItemClickListener mListener;
    /**
     * Spacer whose height show sets to the anchor's distance from the top of the visible frame.
     */
    private View mHightView;

    public MainTypesPopupWindow(@NonNull Context context) {
        super(context);
        mContext = (Activity) context;
        initView();
    }

    public void refreshDate(List<GetClassesModel> data){
        if(mData == null){
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }
        if(data != null){
            mData.addAll(data);
        }


        // The grid goes back to its full height, so a listener below measures all rows, not a grid
        // that an earlier call already shrank.
        LinearLayout.LayoutParams fullHeight = (LinearLayout.LayoutParams) mGridView.getLayoutParams();
        fullHeight.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mGridView.setLayoutParams(fullHeight);

        if(mData.size()>12){     // 当item个数多余12个的时候，需要设置gridview 初始显示高度
            mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                private boolean flag = false;

                @Override
                public void onGlobalLayout() {
                    // Four items make a row, and a part row counts as one. For example, 13 to 16
                    // items give 4 rows.
                    int num = (mData.size()+3)/4;
                    if(num > 3 && !flag){ // 12个以上显示三行,剩下的需要滑动显示
                        // Each row is taken as an equal share of the full height. For example, 20
                        // items give 5 rows, and with a measured height of 1000 px the grid
                        // becomes 1000*3/5 = 600 px, three rows tall.
                        int height = mGridView.getHeight()*3
                                /num; // 依据item 个数，设置初始显示高度，同时只能调用一次

                        LinearLayout.LayoutParams layoutParams  =
                            (LinearLayout.LayoutParams) mGridView.getLayoutParams();
                        layoutParams.height = height;
                        mGridView.setLayoutParams(layoutParams);
                        // flag limits the trim to one pass. The listener stays registered, and
                        // without the flag the next layout would shrink the grid again from its
                        // new height.
                        flag = true;
                    }



                }
            });
        }

        // mAdapter is set in initView during construction, so here the grid redraws from the new
        // mData.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }


    }

    public void initView() {
        View view = View.inflate(mContext, R.layout.popup_main_types_layout, null);
        mHightView = view.findViewById(R.id.hightview);
        mClose = view.findViewById(R.id.menu_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mGridView = (GridView) view.findViewById(R.id.gridView);
        setContentView(view);
        mAdapter = new GridAdapter();
        mGridView.setAdapter(mAdapter);
        // A background together with focusable and outside-touchable lets taps outside the content
        // and the back key dismiss the window.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        // Tapping the shader view closes the window, the same as the close button.
        View shader = view.findViewById(R.id.shader);
        shader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void show(View anchor){
        Rect rectangle = new Rect();
        // The visible frame's top is where the window's drawable area begins, for example below a
        // status bar.
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int location[] = new int[2];
        anchor.getLocationOnScreen(location);
        System.out.println("getLocationInWindow:" +location[0]+","+location[1]);
        // Example: an anchor at screen y 400 and a frame top of 60 give a 340 px spacer. Whatever
        // follows the spacer in the layout then begins level with the anchor's top.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,location[1]-rectangle.top);
        mHightView.setLayoutParams(lp);
        showAtLocation(anchor, Gravity.TOP,0,0);
    }

    public void setMainPopupWindowInterface(OnItemClickListener listener) {
        this.mListener = listener;
    }



    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData!=null?mData.size():0;
        }

        @Override
        public Object getItem(int i) {
            return mData!=null?mData.get(i):null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if(convertView == null){
                // New rows get a ViewHolder stored as the view's tag, and recycled rows reuse it.
                convertView =LayoutInflater.from(mContext).inflate(R.layout.item_main_types_popup,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if(holder != null){
                holder.updateView(mContext,mData.get(position),position,mData.size());
                // The listener is set again on each bind, because a recycled row now shows a new
                // position and must report that one.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mListener != null){
                            mListener.onClick(position, mData.get(position).getName());
                        }
                    }
                });
            }
            return convertView;
        }
    }

    private static final class ViewHolder{


        private TextView text;
        private ImageView image;

        ViewHolder(View view){
            text = (TextView) view.findViewById(R.id.text);
            image = (ImageView) view.findViewById(R.id.image);
        }

        public void updateView(Context context, GetClassesModel getClassesModel, int position,int size) {
            if(getClassesModel != null){
                text.setText(getClassesModel.getName());
                LogUtil.e("updateView, icon : " + getClassesModel.getIcon());
                // The placeholder drawable shows while the icon loads.
                Glide.with(context).load(getClassesModel.getIcon())
                        .asBitmap()
                        .placeholder(R.drawable.icon_default_image)
                        .into(image);
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the grid index, and name is that item's getName().
         */
        void onClick(int position, String name);
    }
}
