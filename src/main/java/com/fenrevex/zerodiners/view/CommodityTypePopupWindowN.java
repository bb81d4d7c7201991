/*
 * A full-screen popup listing three sort options taken from string resources. The row of the
 * current choice gets a highlight colour and a tick. The constructor fills the option list and
 * initView binds it through FirstAdapter. Tapping a row stores its position in the adapter,
 * redraws the list and forwards the row text to MainPopupWindowInterface as the pair (position as
 * a string, text). showWindow sizes a spacer view to the gap between the visible window top and
 * the anchor view before showing the popup. Tapping the container view dismisses it.
 */
package com.fenrevex.zerodiners.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;

import java.util.ArrayList;
import java.util.List;

public class CommodityTypePopupWindowN extends PopupWindow {

    private Activity mContext;
    FirstAdapter adapter1;

    List<String> classifys = new ArrayList<>();
    TextView hightview;
    ListView listview;
    LinearLayout ll_layout;

    public CommodityTypePopupWindowN(Context mContext) {
        // The context must be an Activity; any other Context fails this cast, and showWindow needs
        // the activity's window.
        this.mContext = (Activity) mContext;
        classifys.add(mContext.getString(R.string.sort_zonghe));
        classifys.add(mContext.getString(R.string.sort_price));
        classifys.add(mContext.getString(R.string.sort_price_up));
        // Reset before initView because FirstAdapter's constructor reads this static value as its
        // starting selection, so each new popup opens with the first option ticked.
        firSelect = 0;
        initView();
    }


    public void initView() {
        View view = View.inflate(mContext, R.layout.commodity_popupwindow, null);
        this.setContentView(view);
        ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);
        hightview = (TextView) view.findViewById(R.id.hightview);
        listview = (ListView) view.findViewById(R.id.listview);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // With a background drawable set, plus focusable and outside-touchable, a touch outside
        // the content or the back key dismisses the popup.
        this.setBackgroundDrawable(new BitmapDrawable());

        this.setFocusable(true);
        this.setOutsideTouchable(true);
        adapter1 = new FirstAdapter(mContext);
        listview.setAdapter(adapter1);
        adapter1.refreshDate(classifys);
        adapter1.setOnMyClickListener(new FirstAdapter.onListViewItemClickListener() {

            @Override
            public void onclick(String model) {
                if (popupWindowInterface != null) {
                    // The row's click handler sets currentSelect before calling here, so the index
                    // is the tapped position, for example "2" for the third option.
                    popupWindowInterface.onClick("" + adapter1.currentSelect, model);
                }
            }
        });
        // Taps that reach the root container close the popup without notifying the interface.
        view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Static, so the value is shared by every instance of the popup and the adapter.
     */
    static int firSelect = 0;

    /**
     * 显示popupWindow
     */
    public void showWindow(View v) {
        Rect r = new Rect();
        // The visible display frame excludes the status bar, so r.top marks where usable screen
        // space begins.
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        System.out.println("getLocationInWindow:" + location[0] + "," + location[1]);
        // The spacer fills the space from the top of the visible frame down to the anchor: with
        // the anchor's top at 400px and r.top at 60px it is 340px tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (location[1] - r.top));
        hightview.setLayoutParams(layoutParams);
        // The popup is as large as the window, so centring it with no offset fills the screen.
        this.showAtLocation(v, Gravity.CENTER, 0, 0);
    }


    MainPopupWindowInterface popupWindowInterface;

    public interface MainPopupWindowInterface {
        void onClick(String index, String model);
    }

    public void setMainPopupWindowInterface(MainPopupWindowInterface popupWindowInterface) {
        this.popupWindowInterface = popupWindowInterface;
    }


    public static class FirstAdapter extends BaseAdapter {
        /**
         * The position that gets the highlight and tick. It starts from firSelect and changes on
         * each row tap.
         */
        int currentSelect = 0;
        private List<String> list = new ArrayList<>();
        private Context context;


        public FirstAdapter(Context context) {
            this.context = context;
            currentSelect = firSelect;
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
        public View getView(int position, View item, ViewGroup parent) {
            // Reuses recycled row views and keeps the ViewHolder in the view's tag to skip
            // repeated findViewById lookups.
            ViewHolder holder = null;
            if (item == null) {
                item = View.inflate(context, R.layout.item_popupwindow_list, null);
                holder = new ViewHolder(item);
                item.setTag(holder);

            } else {
                holder = (ViewHolder) item.getTag();
            }

            holder.updateView(list.get(position), position);
            return item;
        }

        /**
         * Copies the models into the adapter's own list, so later changes to the caller's list do
         * not affect the rows until the next call.
         */
        public void refreshDate(List<String> models) {
            list.clear();
            list.addAll(models);
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView text_view;
            LinearLayout layout;
            View imageOk;

            public ViewHolder(View view) {
                super();
                text_view = (TextView) view
                        .findViewById(R.id.text_view);
                layout = (LinearLayout) view.findViewById(R.id.layout);
                imageOk = view.findViewById(R.id.image_ok);
            }

            /**
             * Both branches set the colour and the tick's visibility because a recycled row keeps
             * whatever state its previous position left.
             */
            public void updateView(final String model, final int position) {
                layout.setBackgroundColor(Color.WHITE);
                text_view.setText(model);
                if (position == currentSelect) {
                    text_view.setTextColor(context.getResources().getColor(R.color.textcolor_yellow));
                    imageOk.setVisibility(View.VISIBLE);

                } else {
                    text_view.setTextColor(context.getResources().getColor(R.color.textcolor2));
                    imageOk.setVisibility(View.GONE);
                }
                // A new listener is bound each time the row is drawn, capturing this row's
                // position and text.
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentSelect = position;
                        // Redraws every row so the tick moves off the old selection before the
                        // listener runs.
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onclick(model);
                        }
                    }
                });
            }
        }


        public interface onListViewItemClickListener {
            void onclick(String model);
        }

        private onListViewItemClickListener listener;

        public void setOnMyClickListener(onListViewItemClickListener listener) {
            this.listener = listener;
        }

    }


}
