/*
 * Backs an ExpandableListView of shopping-cart rows. refreshData turns each server group into one
 * row per SKU attribute item. It stores the rows twice: grouped in mData for display, and flat in
 * mAllData for totals and bulk payloads. Each child view binds one ShopCarModel. The user can tick
 * it into the shared selection list mSelected or change its joinCount within stock and limit
 * bounds, and each action is reported through OnItemClickListener. Count changes are written onto
 * the row objects themselves, so later calls to getAllMoney, getSelectAllCount and getSkuIds see
 * the new counts.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.ShopCarModel;
import com.fenrevex.zerodiners.bean.ShoppingCarListModel;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.MyTextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no rows until refreshData runs. Any group drawn collapsed is expanded again, so the list
 * reads as rows split by group headers.
 */
public class ShopNewCartExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Selectors for getSkuIds: 0 builds the edit payload from every row, 1 builds a move payload
     * from the selection, and 2 builds a comma list of selected skuIds for deletion.
     */
    public static final int TYPE_SKU_ALL = 0;
    public static final int TYPE_SKU_SELECT_DELETE = 2;
    public static final int TYPE_SKU_SELECT_MOVE = 1;

    private final Context mContext;
    /**
     * One inner list per kept cart group: groups from successList come first, then those from
     * failList. The same ShopCarModel objects also sit in mAllData.
     */
    private List<List<ShopCarModel>> mData;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds the same objects as mData and mAllData, so a count edit on a row shows up in the
     * selection totals with no copying. setEditState and setSelectAll clear it; refreshData does
     * not.
     */
    private List<ShopCarModel> mSelected = new ArrayList<>();
    /**
     * Shows the spec arrow on every row and gates onChildArrowClick.
     */
    private boolean mIsEdit = false;
    /**
     * Flat list of every row in display order. It is the source for select-all, getAllCount and
     * the TYPE_SKU_ALL payload.
     */
    private List<ShopCarModel> mAllData;
    /**
     * Set when a kept group comes from failList, or when a successList row has a status other than
     * "40". The caller reads it directly.
     */
    public boolean mHasInvalid = false;

    @Override
    public int getGroupCount() {
        if (mData != null) {
            return mData.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Out-of-range positions and null groups count as empty instead of throwing.
        if (mData == null || groupPosition >= mData.size() || mData.get(groupPosition) == null) {
            return 0;
        } else {
            return mData.get(groupPosition).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Unlike getChild there is no range check, so an out-of-range position throws from
        // List.get.
        return mData != null ? mData.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null instead of throwing for any position outside the current data.
        return mData != null && groupPosition < mData.size() && mData.get(groupPosition) != null && childPosition < mData.get(groupPosition).size()
                ? mData.get(groupPosition).get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the positions themselves, so a child id is unique only within its group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Views come back recycled through convertView, so the holder is kept as the tag and
        // reused instead of looking up subviews again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shop_car_group, parent, false);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // A binding failure is logged and the view is still returned, so the list still gets a
        // header for this position.
        try {
            holder.update(groupPosition, mData.get(groupPosition));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Casts parent to ExpandableListView; expanding here keeps every group open whenever it is
        // drawn.
        if (!isExpanded) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shop_cart_child, parent, false);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // A binding failure is logged and swallowed, so the row view is still returned.
        try {
            holder.update(mData.get(groupPosition).get(childPosition), groupPosition, childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public ShopNewCartExpandableListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Entering or leaving edit mode drops the selection and rebinds every row, so arrows and check
     * marks follow the new state.
     */
    public void setEditState(boolean isEdit) {
        this.mIsEdit = isEdit;
        this.mSelected.clear();
        notifyDataSetChanged();
    }

    /**
     * Selecting all copies every row from mAllData, including rows from failList, so refreshData
     * must have built mAllData first. Deselecting just empties the list.
     */
    public void setSelectAll(boolean select) {
        this.mSelected.clear();
        if (select) {
            mSelected.addAll(mAllData);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Rebuilds both lists, reusing the list objects when they exist. mSelected is left as it is
     * and may still hold objects from the previous load.
     */
    public void refreshData(List<ShoppingCarListModel.ShoppingCarModel> successList, List<ShoppingCarListModel.ShoppingCarModel> failList) {
        if (mData == null) {
            mData = new ArrayList<List<ShopCarModel>>();
        } else {
            mData.clear();
        }

        if (mAllData == null) {
            mAllData = new ArrayList<>();
        } else {
            mAllData.clear();
        }

        // mHasInvalid is reset only when successList has data. With an empty successList it keeps
        // its last value unless failList sets it.
        if (successList != null && successList.size() > 0) {//正常数据
            mHasInvalid = false;
            for (ShoppingCarListModel.ShoppingCarModel shoppingCarModel : successList) {
                if (shoppingCarModel == null) {
                    continue;
                }
                // Groups with no wares are skipped. A group whose wares all lack attribute items
                // still adds an empty inner list.
                if (shoppingCarModel.dataWares == null || shoppingCarModel.dataWares.size() <= 0) {
                    continue;
                }

                List<ShopCarModel> modelList = new ArrayList<>();

                for (ShoppingCarListModel.DataWare dataWare : shoppingCarModel.dataWares) {
                    if (dataWare == null || dataWare.dataAttr == null || dataWare.dataAttr.size() <= 0) {
                        continue;
                    }
                    // Each attribute item becomes its own row, with the ware-level fields and the
                    // group's activity copied onto it. Example: a ware with two sizes gives two
                    // rows that share ware_id, limit and status but carry their own skuId, price
                    // and stock.
                    for (ShoppingCarListModel.DataAttrItem dataAttrItem : dataWare.dataAttr) {
                        if (dataAttrItem == null) {
                            continue;
                        }
                        ShopCarModel model = new ShopCarModel(dataWare.ware_id);
                        model.activity = shoppingCarModel.activity;
                        model.limit = dataWare.limit;
                        model.status = dataWare.status;
                        model.sale_type = dataWare.sale_type;
                        model.wareName = dataAttrItem.wareName;
                        model.icon = dataAttrItem.icon;
                        model.skuId = dataAttrItem.skuId;
                        model.joinCount = dataAttrItem.joinCount;
                        model.price = dataAttrItem.price;
                        model.stock = dataAttrItem.stock;
                        model.norms = dataAttrItem.norms;
                        model.attrJson = dataAttrItem.attrJson;
                        modelList.add(model);
                        // Any successList row whose status is not "40" also marks the cart as
                        // holding invalid rows.
                        if (!"40".equals(model.status)) {
                            mHasInvalid = true;
                        }
                        mAllData.add(model);
                    }
                }

                mData.add(modelList);
            }
        }

        // Groups from failList are flattened the same way and appended after the successList
        // groups. mHasInvalid is set before their items are checked, so a group with wares but no
        // usable items still sets it.
        if (failList != null && failList.size() > 0) {//失效数据...
            for (ShoppingCarListModel.ShoppingCarModel shoppingCarModel : failList) {
                if (shoppingCarModel == null) {
                    continue;
                }
                if (shoppingCarModel.dataWares == null || shoppingCarModel.dataWares.size() <= 0) {
                    continue;
                }
                mHasInvalid = true;
                List<ShopCarModel> modelList = new ArrayList<>();
                for (ShoppingCarListModel.DataWare dataWare : shoppingCarModel.dataWares) {
                    if (dataWare == null || dataWare.dataAttr == null || dataWare.dataAttr.size() <= 0) {
                        continue;
                    }
                    for (ShoppingCarListModel.DataAttrItem dataAttrItem : dataWare.dataAttr) {
                        if (dataAttrItem == null) {
                            continue;
                        }
                        ShopCarModel model = new ShopCarModel(dataWare.ware_id);
                        model.activity = shoppingCarModel.activity;
                        model.limit = dataWare.limit;
                        model.status = dataWare.status;
                        model.sale_type = dataWare.sale_type;
                        model.wareName = dataAttrItem.wareName;
                        model.icon = dataAttrItem.icon;
                        model.skuId = dataAttrItem.skuId;
                        model.joinCount = dataAttrItem.joinCount;
                        model.price = dataAttrItem.price;
                        model.stock = dataAttrItem.stock;
                        model.norms = dataAttrItem.norms;
                        model.attrJson = dataAttrItem.attrJson;
                        modelList.add(model);
                        mAllData.add(model);
                    }
                }
                mData.add(modelList);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Counts rows, that is SKU lines, not units; getAllCount sums units.
     */
    public int getAllDataCount() {
        return mAllData != null ? mAllData.size() : 0;
    }

    /**
     * Sums joinCount over every row. A row whose joinCount does not parse ends the loop, and the
     * total summed so far is returned. Example: counts "2" and "3" give 5.
     */
    public int getAllCount() {
        int count = 0;
        try {
            if (mAllData != null) {
                for (ShopCarModel model : mAllData) {
                    count += Integer.parseInt(model.joinCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Totals only the selected rows and reads price as a whole number of hundredths. Example:
     * joinCount "2" with price "1250" gives 2 × 12.5 = 25.0, formatted as "25.00". An empty
     * selection gives "0.00", and a value that does not parse throws to the caller.
     */
    public String getAllMoney() {
        double money = 0;

        for (ShopCarModel shopCarModel : mSelected) {
            int count = Integer.parseInt(shopCarModel.joinCount);
            double price = Double.parseDouble(shopCarModel.price) / 100;
            money += count * price;
        }
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(money);
    }

    /**
     * Number of selected rows, not units.
     */
    public int getSelectCount() {
        return mSelected != null ? mSelected.size() : 0;
    }

    /**
     * Sums units over the selection: selected rows with counts 1 and 4 give 5. A bad joinCount
     * throws to the caller.
     */
    public int getSelectAllCount() {
        int count = 0;
        for (ShopCarModel shopCarModel : mSelected) {
            count += Integer.parseInt(shopCarModel.joinCount);
        }
        return count;
    }

    /**
     * Returns the live list, so changes the caller makes to it change the adapter's selection too.
     */
    public List<ShopCarModel> getSelectData() {
        return mSelected;
    }

    /**
     * Returns null when type matches none of the constants or the list it needs is null or empty.
     * The move and all types give a JSON array from Gson; delete gives a comma-separated string.
     */
    public String getSkuIds(int type) {
        List<Serializable> ids = new ArrayList<Serializable>();
        String skuIds = null;
        // Example: one selected row with ware_id "w1" and skuId "s1" gives
        // [{"id":"w1","stock_id":"s1"}].
        if (type == TYPE_SKU_SELECT_MOVE &&(mSelected != null && mSelected.size() > 0)) {
            for (ShopCarModel model : mSelected) {
                MoveSkuId skuId = new MoveSkuId(model.ware_id, model.skuId);
                ids.add(skuId);
            }
            LogUtil.d("getSkuIds, select :" + new Gson().toJson(ids));
            skuIds = new Gson().toJson(ids);
        } else if (type == TYPE_SKU_ALL &&(mAllData != null && mAllData.size() > 0)) {
            for (ShopCarModel model : mAllData) {
                EditSkuId skuId = new EditSkuId(model.ware_id, model.skuId, model.joinCount, model.change_sku_id);
                // The log line shows change_sku_id before the default below is applied.
                LogUtil.d("getSkuIds, all :old,   model:" + skuId);
                // A row with no replacement SKU sends its own skuId as change_sku_id, so skuId
                // "s1" with no change gives sku_id "s1" and change_sku_id "s1".
                if (TextUtils.isEmpty(model.change_sku_id)) {
                    skuId.change_sku_id = model.skuId;
                }
                ids.add(skuId);
            }
            LogUtil.d("getSkuIds, all :" + new Gson().toJson(ids));
            skuIds = new Gson().toJson(ids);
        } else if(type==TYPE_SKU_SELECT_DELETE && (mSelected != null && mSelected.size() > 0)){
            // Each skuId is followed by a comma and the last comma is then removed, so "s1" and
            // "s2" give "s1,s2". The contains check keeps deleteCharAt off an empty builder.
            StringBuilder sb = new StringBuilder("");
            for (ShopCarModel model : mSelected) {
                sb.append(model.skuId);
                sb.append(",");
            }
            if(sb.toString().contains(",")){
                sb.deleteCharAt(sb.length()-1);
            }
            LogUtil.d("getSkuIds, delete:" + sb.toString());
            skuIds = sb.toString();
        } else{
            LogUtil.d("getSkuIds, is null");
        }
        return skuIds;
    }

    /**
     * Header holder; its update binds no group data and only attaches the click handler.
     */
    private final class GroupHolder {
        private final TextView mTitleTextView;
        private final TextView mSummaryTextView;
        private View mView;

        public GroupHolder(View view) {
            this.mView = view;
            mTitleTextView = (TextView) view.findViewById(R.id.title_item_shop_car_group);
            mSummaryTextView = (TextView) view.findViewById(R.id.summary_item_shop_car_group);
        }

        /**
         * The click reports no position, so the listener cannot tell which header was tapped.
         */
        public void update(final int groupPosition, final List<ShopCarModel> shoppingCarModel) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) mOnItemClickListener.onGroupItemClick();
                }
            });
        }
    }

    /**
     * Created once per inflated child view, then rebound through update each time that view is
     * reused for another row.
     */
    private final class ChildHolder {
        private final View mCheck;
        private final ImageView mImage;
        private final TextView mTitle;

        private final TextView mSummary;
        private final View mSummaryLayout;
        private final ImageView mArrow;
        private final TextView mPrice;
        private final ImageView mReduceCount;
        private final TextView mNumberTextView;
        private final ImageView mAddCount;
        private TextView mNoStock;
        private View mView;
        private View mChangeCountLayout;

        public ChildHolder(View view) {
            mCheck = view.findViewById(R.id.check);
            mImage = (ImageView) view.findViewById(R.id.image);
            mTitle = (TextView) view.findViewById(R.id.title);

            mSummary = (TextView) view.findViewById(R.id.summary);
            mSummaryLayout = view.findViewById(R.id.summary_layout);
            mArrow = (ImageView) view.findViewById(R.id.arrow);

            mPrice = (TextView) view.findViewById(R.id.price);
            mReduceCount = (ImageView) view.findViewById(R.id.reduce_count);
            mNumberTextView = (TextView) view.findViewById(R.id.buy_count_text);
            mAddCount = (ImageView) view.findViewById(R.id.add_count);
            mChangeCountLayout = view.findViewById(R.id.change_count_layout);

            mNoStock = (TextView) view.findViewById(R.id.no_stock);

            mView = view;
        }

        /**
         * Binds the check state, image, texts, count buttons, click handlers and stock/status
         * label for one row. An exception is logged and stops the binding at that point, so later
         * parts keep what the recycled view last showed.
         */
        public void update(final ShopCarModel shopCarModel, final int groupPosition, final int childPosition) {
            try {
                LogUtil.e("select models, update item, position:" + childPosition + ", shopacarmodel:" + shopCarModel + ", has:" + mSelected.contains(shopCarModel));
                // The check state is rebuilt from mSelected on every bind, because a recycled view
                // may have shown another row.
                mCheck.setSelected(mSelected.contains(shopCarModel));

                Glide.with(mContext).load(shopCarModel.icon)
                        .placeholder(R.drawable.icon_default_image)
                        .into(mImage);

                mTitle.setText(shopCarModel.wareName);
                mSummary.setText(mContext.getResources().getString(R.string.gui_ge) +shopCarModel.norms);
                mArrow.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);

                mPrice.setText("¥ " + MyTextUtils.getTwoDecimalMoney(shopCarModel.price));
                mNumberTextView.setText(shopCarModel.joinCount);


                // For sale_type "1", add starts enabled only while joinCount is below limit, and
                // the stock check happens on click. Other sale types start enabled only while
                // joinCount is below stock (a row without stock shows no count controls).
                if ("1".equals(shopCarModel.sale_type)) {
                    mAddCount.setEnabled(Integer.parseInt(shopCarModel.joinCount) < Integer.parseInt(shopCarModel.limit));
                } else {
                    mAddCount.setEnabled(TextUtils.isEmpty(shopCarModel.stock) || Integer.parseInt(shopCarModel.joinCount) < Integer.parseInt(shopCarModel.stock));
                }
                // Reduce is enabled only above 1, so this row's count cannot be taken below 1.
                mReduceCount.setEnabled(Integer.parseInt(shopCarModel.joinCount) > 1);


                // One listener serves all six controls and tells them apart by view id. It reads
                // joinCount at click time, so it starts from the row's current count. Any parse
                // failure, such as an empty stock or limit, ends in the net_error toast.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int count = Integer.parseInt(shopCarModel.joinCount);
                            switch (v.getId()) {
                                case R.id.check: {
                                    // The view's own state is toggled and mirrored in mSelected.
                                    // No rebind follows; only onChildCheckClick fires.
                                    v.setSelected(!v.isSelected());
                                    if (v.isSelected()) {
                                        mSelected.add(shopCarModel);
                                    } else {
                                        mSelected.remove(shopCarModel);
                                    }

                                    if (mOnItemClickListener != null) mOnItemClickListener.onChildCheckClick();
                                    break;
                                }
                                case R.id.image: {
                                    if (mOnItemClickListener != null) mOnItemClickListener.onChildClick(groupPosition, childPosition, shopCarModel);
                                    break;
                                }
                                case R.id.arrow:
                                case R.id.summary_layout: {
                                    // Arrow and spec-area clicks do nothing outside edit mode.
                                    if (mOnItemClickListener != null && mIsEdit) mOnItemClickListener.onChildArrowClick(shopCarModel);
                                    break;
                                }
                                case R.id.reduce_count: {
                                    // Example: joinCount "3", stock "5", limit "3", sale_type "1".
                                    // The count becomes 2, and add is enabled because 2 < 5 and 2
                                    // < 3.
                                    if (count > 1) {
                                        count -= 1;
                                        // The same object is removed and re-added around the count
                                        // change, so it stays selected but moves to the end of
                                        // mSelected.
                                        if (mSelected.contains(shopCarModel)) {
                                            mSelected.remove(shopCarModel);
                                            shopCarModel.joinCount = Integer.toString(count);
                                            mSelected.add(shopCarModel);
                                        } else
                                            shopCarModel.joinCount = Integer.toString(count);
                                        mNumberTextView.setText(shopCarModel.joinCount);
                                        if (mOnItemClickListener != null) mOnItemClickListener.onChildCountChange(shopCarModel);
                                        if ("1".equals(shopCarModel.sale_type)) {
                                            mAddCount.setEnabled(count < Integer.parseInt(shopCarModel.stock) && count < Integer.parseInt(shopCarModel.limit));
                                        } else {
                                            mAddCount.setEnabled(count < Integer.parseInt(shopCarModel.stock));
                                        }
                                    }
                                    mReduceCount.setEnabled(count > 1);
                                    // Rebinds every row, which recomputes both button states from
                                    // the stored joinCount.
                                    notifyDataSetChanged();
                                    break;
                                }
                                case R.id.add_count: {
                                    // For sale_type "1" an increment needs room under both stock
                                    // and limit. At either bound the button is disabled and
                                    // out_of_can_buy shows, with the count unchanged.
                                    if ("1".equals(shopCarModel.sale_type)) {
                                        if (count < Integer.parseInt(shopCarModel.stock) && count < Integer.parseInt(shopCarModel.limit)) {
                                            count += 1;
                                            if (mSelected.contains(shopCarModel)) {
                                                mSelected.remove(shopCarModel);
                                                shopCarModel.joinCount = Integer.toString(count);
                                                mSelected.add(shopCarModel);
                                            } else
                                                shopCarModel.joinCount = Integer.toString(count);
                                            mNumberTextView.setText(shopCarModel.joinCount);
                                            if (mOnItemClickListener != null) mOnItemClickListener.onChildCountChange(shopCarModel);
                                            v.setEnabled(count < Integer.parseInt(shopCarModel.stock) && count < Integer.parseInt(shopCarModel.limit));
                                        } else {
                                            v.setEnabled(false);
                                            Toast.makeText(mContext, R.string.out_of_can_buy, Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        // Other sale types increment whenever status is "40", with
                                        // no stock comparison first; afterwards add stays enabled
                                        // only while the new count is below stock. Example: stock
                                        // "4" and count 3 gives count 4, and add is disabled.
                                        if ("40".equals(shopCarModel.status)) {
                                            count += 1;
                                            if (mSelected.contains(shopCarModel)) {
                                                mSelected.remove(shopCarModel);
                                                shopCarModel.joinCount = Integer.toString(count);
                                                mSelected.add(shopCarModel);
                                            } else
                                                shopCarModel.joinCount = Integer.toString(count);
                                            mNumberTextView.setText(shopCarModel.joinCount);
                                            v.setEnabled(count < Integer.parseInt(shopCarModel.stock));
                                            if (mOnItemClickListener != null) mOnItemClickListener.onChildCountChange(shopCarModel);

                                        } else {
                                            // A row whose status is not "40" cannot grow: the
                                            // button is disabled, the row leaves the selection and
                                            // out_of_stock shows.
                                            v.setEnabled(false);
                                            if (mSelected.contains(shopCarModel)) {
                                                mSelected.remove(shopCarModel);
                                            }
                                            Toast.makeText(mContext, R.string.out_of_stock, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                    // count here is either the new value or, when the increment
                                    // was blocked, the unchanged one.
                                    mReduceCount.setEnabled(count > 1);
                                    notifyDataSetChanged();

                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                mCheck.setOnClickListener(clickListener);
                mImage.setOnClickListener(clickListener);
                mSummaryLayout.setOnClickListener(clickListener);
                mArrow.setOnClickListener(clickListener);
                mReduceCount.setOnClickListener(clickListener);
                mAddCount.setOnClickListener(clickListener);

                // A tap on the row body outside the controls fires the same onChildClick as the
                // image. The row is disabled only while the callback runs.
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setEnabled(false);
                        if (mOnItemClickListener != null) mOnItemClickListener.onChildClick(groupPosition, childPosition, shopCarModel);
                        v.setEnabled(true);
                    }
                });

                // Every bind starts from the hidden-controls state, because recycled views keep
                // the previous row's visibility.
                mChangeCountLayout.setVisibility(View.GONE);
                mNoStock.setVisibility(View.VISIBLE);
                // Only status "40" with positive stock shows the count controls and enables the
                // check box. Status "40" without stock keeps the controls hidden and shows
                // no_stock. Any other status disables the check box and shows yi_xia_jia.
                if ("40".equals(shopCarModel.status)) {
                    if (!TextUtils.isEmpty(shopCarModel.stock) && Integer.parseInt(shopCarModel.stock) > 0) {
                        mChangeCountLayout.setVisibility(View.VISIBLE);
                        mCheck.setEnabled(true);
                        mNoStock.setVisibility(View.GONE);
                    } else {
                        mNoStock.setText(R.string.no_stock);
                    }
                } else {
                    mCheck.setEnabled(false);
                    mNoStock.setText(R.string.yi_xia_jia);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Implemented by the hosting screen. Every call site checks for a null listener, so having
     * none set just drops the events.
     */
    public interface OnItemClickListener {
        void onGroupItemClick();

        void onChildArrowClick(ShopCarModel shopCarModel);

        /**
         * Fired after joinCount has already been changed on the row object.
         */
        void onChildCountChange(ShopCarModel shopCarModel);

        void onChildCheckClick();

        void onChildClick(int groupPosition, int childPosition, ShopCarModel shopCarModel);
    }

    /**
     * Gson uses the field names as JSON keys, so move entries read id and stock_id; stock_id
     * carries the row's skuId.
     */
    public static class MoveSkuId implements Serializable {
        public String id;
        public String stock_id;

        public MoveSkuId(String id, String stockId) {
            this.id = id;
            this.stock_id = stockId;
        }
    }

    /**
     * One entry of the TYPE_SKU_ALL payload, written with the keys id, sku_id, join_count and
     * change_sku_id.
     */
    public static class EditSkuId implements Serializable {
        public String id;
        public String sku_id;
        public String join_count;
        public String change_sku_id;

        public EditSkuId(String id, String skuId, String count, String changeSkuId) {
            this.id = id;
            this.sku_id = skuId;
            this.join_count = count;
            this.change_sku_id = changeSkuId;
        }
    }
}
