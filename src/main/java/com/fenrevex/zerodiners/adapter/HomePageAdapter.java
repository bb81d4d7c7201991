/*
 * Builds the home page as an expandable list. Each group is a module with a title, and its
 * children are that module's wares, drawn in one of three styles chosen by the module's
 * style_type: a banner image for "1", two wares per row for "4", and a single commodity row
 * otherwise. refreshData keeps only modules that have at least one ware, which lets the count and
 * view methods index wareListInfos without further checks. Groups expand themselves as they are
 * drawn. Taps inside rows open the commodity detail screen, or from the cart icon the cart dialog
 * or the login screen.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.base.BaseActivity;
import com.fenrevex.zerodiners.bean.CommodityNormsModel;
import com.fenrevex.zerodiners.bean.GetHomeModel;
import com.fenrevex.zerodiners.bean.WareListInfosModel;
import com.fenrevex.zerodiners.dialog.ShoppingCarDialog;
import com.fenrevex.zerodiners.utils.MyTextUtils;
import com.fenrevex.zerodiners.utils.SpManager;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends BaseExpandableListAdapter {

    /**
     * Holds only modules whose ware list is non-empty. refreshData clears and refills this list
     * rather than replacing it.
     */
    List<GetHomeModel.ModuleInfosModel> mModuleInfos = new ArrayList<>();


    public HomePageAdapter(Context context) {
        this.context = context;
    }

    Context context;

    /**
     * A null or empty argument leaves the current modules on screen. Otherwise the old modules are
     * dropped, and null modules or modules without wares are skipped before redrawing.
     */
    public void refreshData(List<GetHomeModel.ModuleInfosModel> moduleInfos) {
        if (moduleInfos != null && moduleInfos.size() > 0) {
            if (mModuleInfos == null) {
                mModuleInfos = new ArrayList<>();
            } else {
                mModuleInfos.clear();
            }
            for (GetHomeModel.ModuleInfosModel module : moduleInfos) {
                if (module != null && module.wareListInfos != null && module.wareListInfos.size() > 0) {
                    mModuleInfos.add(module);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {

        return mModuleInfos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // This list is never null or empty here, because refreshData drops such modules.
        List<WareListInfosModel> wareListInfos = mModuleInfos.get(groupPosition).wareListInfos;

        // Style "4" packs two wares per row, so the row count rounds up. For example, 5 wares give
        // 5/2+1 = 3 rows, and 4 wares give 2 rows.
        if(TextUtils.equals("4",mModuleInfos.get(groupPosition).style_type)){
            return wareListInfos.size()%2 == 0 ? wareListInfos.size()/2 : wareListInfos.size()/2+1;
        }
        return wareListInfos.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mModuleInfos.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
        // A group drawn while collapsed is expanded right away, so a collapsed module opens again
        // the next time it is drawn.
        if (!isExpanded) {
            ((ExpandableListView) parent).expandGroup(position);
        }
        ViewHolderGroup groupHolder;
        // The tag type check makes sure a recycled view really carries a group holder before it is
        // reused. Otherwise a fresh group layout is inflated.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolderGroup)) {
            convertView = View.inflate(context, R.layout.item_main_page_group, null);
            groupHolder = new ViewHolderGroup(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = ((ViewHolderGroup) convertView.getTag());
        }
        groupHolder.updateView(mModuleInfos.get(position));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The three child layouts share one recycling pool. Each branch therefore checks the
        // holder type in the tag and inflates its own layout when the recycled view belongs to
        // another style.
        if (TextUtils.equals(mModuleInfos.get(groupPosition).style_type, "1")) {
            ViewHolderChirlden holder;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderChirlden)) {
                convertView = View.inflate(context, R.layout.item_main_page_chirlden, null);
                holder = new ViewHolderChirlden(convertView);
                convertView.setTag(holder);
            } else {
                holder = ((ViewHolderChirlden) convertView.getTag());

            }
            holder.updateView(mModuleInfos.get(groupPosition).wareListInfos.get(childPosition));
        } else if (TextUtils.equals(mModuleInfos.get(groupPosition).style_type,"4")){
            ViewHolderTui holder;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderTui)) {
                convertView = View.inflate(context, R.layout.item_commodity, null);
                holder = new ViewHolderTui(convertView);
                convertView.setTag(holder);
            } else {
                holder = ((ViewHolderTui) convertView.getTag());
            }
            // Here childPosition is a row index, not a ware index. The holder takes the pair of
            // wares from the module's whole list.
            holder.updateView(context,childPosition,mModuleInfos.get(groupPosition).wareListInfos);
        }else {
            ViewHolderChirldenCommodity holder;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderChirldenCommodity)) {
                convertView = View.inflate(context, R.layout.item_main_page_chirlden_commodity, null);
                holder = new ViewHolderChirldenCommodity(convertView);
                convertView.setTag(holder);
            } else {
                holder = ((ViewHolderChirldenCommodity) convertView.getTag());
            }
            holder.updateView(context, mModuleInfos.get(groupPosition).wareListInfos.get(childPosition));


        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable. Taps are handled instead by listeners set on views inside
        // each row.
        return false;
    }

    class ViewHolderGroup {
        TextView name;

        public ViewHolderGroup(View view) {
            name = (TextView) view.findViewById(R.id.name);
        }

        public void updateView(GetHomeModel.ModuleInfosModel module) {
            name.setText(module.name);
        }
    }


    class ViewHolderChirlden {


        ImageView imageview;

        public ViewHolderChirlden(View view) {

            imageview = (ImageView) view.findViewById(R.id.imageview);
        }

        public void updateView(final WareListInfosModel model) {

            // Glide is bound to the application context, so the load follows the application's
            // lifecycle rather than the activity's.
            Glide.with(context.getApplicationContext()).load(model.banner).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageview);

            // The listener is set again on every bind and captures the current ware, so a recycled
            // banner opens the right detail page through the ware_id extra.
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, CommodityDetailActivity.class);
                    intent.putExtra("ware_id", model.ware_id);


                    context.startActivity(intent);

                }
            });
        }

    }


    /**
     * Static and given the context as a parameter, so it holds no reference to the adapter.
     */
    public static class ViewHolderChirldenCommodity {

        TextView tv_name, tv_price, tv_tuangou;
        ImageView imageview, iv_car;
        LinearLayout ll_layout;

        public ViewHolderChirldenCommodity(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_tuangou = (TextView) view.findViewById(R.id.tv_tuangou);
            imageview = (ImageView) view.findViewById(R.id.imageview);
            iv_car = (ImageView) view.findViewById(R.id.iv_car);
            ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);

        }

        /**
         * Rebinds the image, title, price, badge and both listeners on every call, so nothing from
         * a recycled ware remains.
         */
        public void updateView(final Context context, final WareListInfosModel model) {

            Glide.with(context.getApplicationContext()).load(model.banner).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageview);
            tv_name.setText(model.title);
            // The price is shown after the ¥ sign with two decimals from MyTextUtils. The
            // group-buy label appears only when sale_type is "1".
            tv_price.setText("¥ " + MyTextUtils.getTwoDecimalMoney(model.price));
            tv_tuangou.setVisibility("1".equals(model.sale_type) ? View.VISIBLE : View.GONE);
            ll_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommodityDetailActivity.class);
                    intent.putExtra("ware_id", model.ware_id);
                    context.startActivity(intent);
                }
            });
            iv_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cart path depends on the stored login flag. A logged-in user gets the
                    // cart dialog for this ware, with a toast only when the dialog reports
                    // success. Anyone else is sent to the login screen, which requires the context
                    // to be a BaseActivity.
                    if (SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false)) {
                        final ShoppingCarDialog mShoppingCarDialog = new ShoppingCarDialog(context, model.ware_id);
                        mShoppingCarDialog.setOnShopSureListener(new ShoppingCarDialog.OnShopSureListener() {
                            @Override
                            public void onSureListener(CommodityNormsModel.CommodityNorms selectNorm, int buyCount, boolean success) {
                                if (success) {
                                    Toast.makeText(context, R.string.add_to_shopping_car_success, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        mShoppingCarDialog.show();
                    } else {
                        ((BaseActivity)context).startActivityUpDown(new Intent(context, LoginActivity.class));

                    }
                }
            });
        }

    }

    /**
     * Binds one row of the two-column style: row n shows wares 2n and 2n+1 of the module's list.
     * For example, with 5 wares, row 2 shows ware 4 on the left and hides the right half, because
     * index 5 is past the end.
     */
    private static final class ViewHolderTui{

        View rl_shouqing1,rl_shouqing2,second_layout,firstlayout;
        TextView tv_name1,tv_name2,tv_price1,tv_price2,tv_count1,tv_count2;
        ImageView iv_icon1,iv_icon2;

        public ViewHolderTui(View convertView){
            rl_shouqing1 = convertView.findViewById(R.id.rl_shouqing1);
            rl_shouqing2 = convertView.findViewById(R.id.rl_shouqing2);

            tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
            tv_name2 = (TextView) convertView.findViewById(R.id.tv_name2);
            tv_price1 = (TextView) convertView.findViewById(R.id.tv_price1);
            tv_price2 = (TextView) convertView.findViewById(R.id.tv_price2);
            tv_count1 = (TextView) convertView.findViewById(R.id.tv_buy_count1);
            tv_count2 = (TextView) convertView.findViewById(R.id.tv_buy_count2);

            iv_icon1 = (ImageView) convertView.findViewById(R.id.iv_icon1);
            iv_icon2 = (ImageView) convertView.findViewById(R.id.iv_icon2);

            second_layout = convertView.findViewById(R.id.second_layout);
            firstlayout = convertView.findViewById(R.id.firstlayout);


        }
        public void updateView(final Context context, final int position, List<WareListInfosModel> mRecommands){
            // position*2 always lies inside the list, because getChildrenCount rounds the row
            // count up.
            final WareListInfosModel model = mRecommands.get(position * 2);

            tv_name1.setText(model.title);
            // The sold-out overlay is hidden in both columns on every bind. No ware field turns it
            // on here.
            rl_shouqing1.setVisibility(View.GONE);
            tv_price1.setText("¥ "+ MyTextUtils.getTwoDecimalMoney(model.price));
            // The bought count is inserted into the has_buy_count string resource.
            tv_count1.setText(context.getResources().getString(R.string.has_buy_count,model.purchased_uses));
            Glide.with(context).load(model.banner).asBitmap().placeholder(R.drawable.icon_default_image).into(iv_icon1);

            firstlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommodityDetailActivity.class);
                    intent.putExtra("ware_id", model.ware_id);
                    context.startActivity(intent);
                }
            });
            // Made visible explicitly, just as the right half is set either way below, so both
            // halves are reset on each bind of a recycled row.
            firstlayout.setVisibility(View.VISIBLE);
            /** 每行显示两个，第二个存在时才显示右侧布局 */
            if ((position * 2+1) < mRecommands.size()) {
                final WareListInfosModel modelsecondRecommand = mRecommands.get(position * 2+1);

                tv_name2.setText(modelsecondRecommand.title);
                rl_shouqing2.setVisibility(View.GONE);
                tv_price2.setText("¥ "+ MyTextUtils.getTwoDecimalMoney(modelsecondRecommand.price));
                tv_count2.setText(context.getResources().getString(R.string.has_buy_count,modelsecondRecommand.purchased_uses));
                Glide.with(context).load(modelsecondRecommand.banner).asBitmap().placeholder(R.drawable.icon_default_image).into(iv_icon2);

                second_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CommodityDetailActivity.class);
                        intent.putExtra("ware_id", modelsecondRecommand.ware_id);
                        context.startActivity(intent);
                    }
                });
                second_layout.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE, so the empty right half still takes up its space in
                // the row.
                second_layout.setVisibility(View.INVISIBLE);
            }
        }
    }

}
