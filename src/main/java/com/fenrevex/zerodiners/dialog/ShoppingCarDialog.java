/*
 * Shows a bottom-anchored dialog for picking a product variant and quantity, then either adds the
 * choice to the shopping cart through APIService or hands it back to a listener. Construction only
 * inflates an empty layout. show() first fetches the variant data for mWareId, rebuilds the views
 * with it through initView, and only then displays the dialog. The tag adapter's selection
 * callback, the plus and minus buttons and the confirm button all share mSelectModel and mCount,
 * and each re-derives which controls are enabled from sale_type, limit and isSupportDelivery.
 * onGlobalLayout sizes the sheet once it is laid out and records mTopMargin, which the cart
 * animation later uses to turn the product image's window position into a screen position.
 */
package com.fenrevex.zerodiners.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseActivity;
import com.fenrevex.zerodiners.bean.AddToShoppingCarModel;
import com.fenrevex.zerodiners.bean.CommodityNormsModel;
import com.fenrevex.zerodiners.utils.AnimationUtils;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LanguageUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.MyTextUtils;
import com.fenrevex.zerodiners.utils.PhoneUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TagCloudLayout;

import java.util.List;

import rx.Observer;

/**
 * Implements OnGlobalLayoutListener so the content height can be measured after the first layout
 * pass of each inflated view.
 */
public class ShoppingCarDialog extends Dialog implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Product id; an empty value makes show() dismiss without sending a request.
     */
    private String mWareId;
    private CommodityNormsModel.CommodityNormsData mCommodityNormsData;
    private View mContentView;
    /**
     * Currently chosen variant; it is null when the variant list is empty, which keeps the confirm
     * button disabled and makes the plus button show an out-of-stock toast.
     */
    private CommodityNormsModel.CommodityNorms mSelectModel;
    /**
     * Quantity to buy; the minus button keeps it at 1 or more, and it is reset to 1 whenever a
     * variant is chosen.
     */
    private int mCount = 1;
    /**
     * When true, the confirm button posts to the cart API; when false, it only reports the choice
     * to mOnShopSureListener.
     */
    private boolean mIsAddShoppingCar = true;
    /**
     * Cast to BaseActivity for the loading indicator, so the dialog must be created with a
     * BaseActivity context.
     */
    private Context mContext;

    public ShoppingCarDialog(@NonNull Context context, String wareId) {
        super(context, R.style.my_dialog);
        this.mWareId = wareId;
        this.mContext = context;
        // mCommodityNormsData is still null here, so initView only inflates the layout and sets up
        // the window.
        initView(context);
    }

    public ShoppingCarDialog(@NonNull Context context, String wareId, boolean isAddShoppingCar){
        super(context, R.style.my_dialog);
        this.mWareId = wareId;
        this.mContext = context;
        this.mIsAddShoppingCar = isAddShoppingCar;
        initView(context);
    }

    @Override
    public void show() {
        // The dialog is not displayed until the variant request returns; the activity's loading
        // indicator covers the wait.
        if (!TextUtils.isEmpty(mWareId)) {
            ((BaseActivity)mContext).showDialog();
            APIService.getCommodityNorms(new Observer<CommodityNormsModel>() {
                @Override
                public void onCompleted() {
                    ((BaseActivity)mContext).dismissDialog();
                }

                @Override
                public void onError(Throwable e) {
                    ((BaseActivity)mContext).dismissDialog();
                    CodeUtil.getErrorCode(mContext, null);
                }

                @Override
                public void onNext(CommodityNormsModel commodityNormsModel) {
                    ((BaseActivity)mContext).dismissDialog();
                    // Only a non-null payload with code 200 counts as success; anything else goes
                    // to CodeUtil and the dialog is dismissed without ever being shown.
                    if (commodityNormsModel != null && commodityNormsModel.data != null && commodityNormsModel.code == 200) {
                        mCommodityNormsData = commodityNormsModel.data;
                        // Inflates a fresh layout now that data is present, replacing the empty
                        // one from the constructor, before the dialog becomes visible.
                        initView(getContext());
                        // The qualified super call bypasses this override, which would otherwise
                        // start another request.
                        ShoppingCarDialog.super.show();
                    } else {
                        CodeUtil.getErrorCode(mContext, commodityNormsModel);
                        dismiss();
                    }
                }
            }, mWareId);
        } else {
            dismiss();
        }
    }

    /**
     * Replaces the content view and configures the window on every call. The data-driven part
     * below runs only once mCommodityNormsData has been set, so the first call from the
     * constructor leaves the controls unbound.
     */
    private void initView(final Context activity) {
        mContentView = LayoutInflater.from(activity).inflate(R.layout.dialog_shopping_car, null);
        setContentView(mContentView);
        // Each inflated view registers its own listener; onGlobalLayout removes it after the first
        // measurement.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        Window window = getWindow();
        if (null != window) {
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full display width, anchored to the bottom with a dimmed background, gives the
            // dialog a bottom-sheet look.
            lp.width = PhoneUtil.getDisplayWidth(activity);
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.save_dialog_style);
        }
        if (mCommodityNormsData != null) {

            LogUtil.d("mCommodityNormsData.count:"+mCommodityNormsData.count);

            mImageView = (ImageView) findViewById(R.id.image);
            try {
                Glide.with(activity).load(mCommodityNormsData.icon).crossFade().placeholder(R.drawable.icon_default_image).into(mImageView);

                View close = findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                final TextView price = (TextView)findViewById(R.id.price);
                // The price is the yuan sign plus the amount formatted by MyTextUtils; an empty
                // price shows 0.0 here, but 0.00 after a variant is picked.
                String priceString = "\u00A5";
                if(TextUtils.isEmpty(mCommodityNormsData.price)){
                    priceString += "0.0";
                }else{
                    priceString += MyTextUtils.getTwoDecimalMoney(mCommodityNormsData.price);
                }
                price.setText(priceString);

                TextView leftCount = (TextView) findViewById(R.id.left_count);
                leftCount.setVisibility(View.GONE);
                final TextView selectText = (TextView) findViewById(R.id.select_text);
                final View sure = findViewById(R.id.sure);

                final TextView limitCount = (TextView)findViewById(R.id.limit);
                limitCount.setVisibility(View.INVISIBLE);
                // The limit label is shown and confirm is disabled only for sale_type "1" together
                // with isShowLimit "1"; the enable block at the end of this method then recomputes
                // confirm's state.
                if("1".equals(mCommodityNormsData.sale_type) && "1".equals(mCommodityNormsData.isShowLimit)){
                    limitCount.setVisibility(View.VISIBLE);
                    limitCount.setText(activity.getString(R.string.limit_buy_count, mCommodityNormsData.limit));
                    sure.setEnabled(false);
                }

                final TextView count = (TextView) findViewById(R.id.buy_count_text);
                final View addCount = findViewById(R.id.add_count);
                final View reduceCount = findViewById(R.id.reduce_count);
                count.setText(Integer.toString(mCount));

                // The region name for the delivery restriction notice comes from SpManager, in
                // Chinese or English depending on the device language, with a default when nothing
                // is stored.
                String country = "";
                final TextView locationLimit = (TextView)findViewById(R.id.location_limit);
                if(LanguageUtil.MachineLanguageIsCH()){
                    country = SpManager.getInstance().getString(SpManager.KEY_COUNTRY_CH, "中国大陆");
                }else{
                    country = SpManager.getInstance().getString(SpManager.KEY_COUNTRY, "China");
                }
                locationLimit.setText(activity.getResources().getString(R.string.location_limit, country));
                TagCloudLayout list = (TagCloudLayout) findViewById(R.id.list);
                mAdapter = new TagAdapter(activity, mCommodityNormsData.style);
                // The first variant is selected by default; an empty or null style list leaves the
                // selection null.
                CommodityNormsModel.CommodityNorms defaultSkuId = null;
                if (mAdapter.getCount() > 0) {
                    defaultSkuId = mAdapter.getItem(0);
                }

                // Stores the selection before the item listener exists, so no callback runs yet;
                // the adapter refresh here has no visible effect until the adapter is attached to
                // the list.
                setSelect(defaultSkuId, 1);

                // This listener runs on a user tap and also whenever the adapter binds the
                // selected tag's view, so every rebind resets the quantity to 1 and recomputes the
                // button states.
                mAdapter.setOnItemClickListener(new TagAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(CommodityNormsModel.CommodityNorms tag) {
                        mSelectModel = tag;
                        Glide.with(activity).load(mSelectModel.icon).crossFade().placeholder(R.drawable.icon_default_image).into(mImageView);

                        mCount = 1;
                        count.setText(Integer.toString(mCount));

                        String priceText = "\u00A5";
                        if(TextUtils.isEmpty(mSelectModel.price)){
                            priceText += "0.00";
                        }else{
                            priceText += MyTextUtils.getTwoDecimalMoney(mSelectModel.price);
                        }
                        price.setText(priceText);
                        // Products with isSupportDelivery "0" lock the quantity and confirm
                        // controls and show the region notice instead.
                        if("0".equals(mCommodityNormsData.isSupportDelivery)){
                            addCount.setEnabled(false);
                            reduceCount.setEnabled(false);
                            sure.setEnabled(false);
                            locationLimit.setVisibility(View.VISIBLE);
                        }else {
                            if("1".equals(mCommodityNormsData.sale_type)){
                                LogUtil.d("saletype is 1, :"+(!TextUtils.isEmpty(mCommodityNormsData.limit) && mCount < Integer.parseInt(mCommodityNormsData.limit)));
                                // Under sale_type "1", plus stays enabled only while the count is
                                // below the parsed limit. For example, limit "3" with count 1
                                // enables it and count 3 disables it. A non-numeric limit throws
                                // from this parse.
                                addCount.setEnabled(!TextUtils.isEmpty(mCommodityNormsData.limit) && mCount < Integer.parseInt(mCommodityNormsData.limit));
                            }else{
                                addCount.setEnabled(true);
                            }
                            reduceCount.setEnabled(mCount > 1);
                            if("1".equals(mCommodityNormsData.sale_type) && !TextUtils.isEmpty(mCommodityNormsData.limit)){
                                // With a limit under sale_type "1", confirm also needs the limit
                                // to be above zero; otherwise it needs only a selection and a
                                // positive count.
                                sure.setEnabled(Integer.parseInt(mCommodityNormsData.limit) > 0 && mSelectModel != null && mCount > 0);
                            }else{
                                sure.setEnabled(mSelectModel != null && mCount > 0);
                            }
                            locationLimit.setVisibility(View.GONE);
                        }
                    }
                });

                // The selection is passed again now that the listener is set, so the first bind of
                // the selected tag fires onItemClick and fills in the image, price and button
                // states.
                mAdapter.setSelect(mSelectModel);

                list.setAdapter(mAdapter);

                // There are three cases: a limited sale (type "1") grows the count up to the
                // limit, type "2" grows it without bound, and any other state shows a toast and
                // disables the button. Errors from parsing the limit are caught and shown as out
                // of stock.
                addCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            if(mSelectModel == null){
                                Toast.makeText(activity, activity.getString(R.string.out_of_stock), Toast.LENGTH_SHORT).show();
                                addCount.setEnabled(false);
                            } else if("1".equals(mCommodityNormsData.sale_type) && !TextUtils.isEmpty(mCommodityNormsData.limit) && mCount < Integer.parseInt(mCommodityNormsData.limit)) {
                                mCount++;
                                count.setText(Integer.toString(mCount));
                                addCount.setEnabled(mCount < Integer.parseInt(mCommodityNormsData.limit));
                            } else if("2".equals(mCommodityNormsData.sale_type)){
                                mCount++;
                                count.setText(Integer.toString(mCount));
                                addCount.setEnabled(true);
                            } else{
                                // Reached at the limit for type "1", which shows the
                                // can't-buy-more message, or for any sale_type other than "1" or
                                // "2", which shows the out-of-stock message.
                                Toast.makeText(activity, activity.getString("1".equals(mCommodityNormsData.sale_type) ? R.string.out_of_can_buy : R.string.out_of_stock), Toast.LENGTH_SHORT).show();
                                addCount.setEnabled(false);
                            }
                            reduceCount.setEnabled(mCount > 1);
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getString(R.string.out_of_stock), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                reduceCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The count never drops below 1; the label is rewritten even when nothing
                        // changed.
                        if (mCount > 1) {
                            mCount--;
                        }
                        count.setText(Integer.toString(mCount));
                        // Lowering the count re-enables plus for type "1" once it is back under
                        // the limit, and always re-enables it for other types.
                        if("1".equals(mCommodityNormsData.sale_type)){
                            LogUtil.d("saletype is 1, :"+(!TextUtils.isEmpty(mCommodityNormsData.limit) && mCount < Integer.parseInt(mCommodityNormsData.limit)));
                            addCount.setEnabled(!TextUtils.isEmpty(mCommodityNormsData.limit) && mCount < Integer.parseInt(mCommodityNormsData.limit));
                        }else{
                            addCount.setEnabled(true);
                        }
                        reduceCount.setEnabled(mCount > 1);

                    }
                });
                // In non-cart mode without a listener, a tap does nothing and the dialog stays
                // open.
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIsAddShoppingCar) {
                            addToShoppingCar();
                        } else {
                            if (mOnShopSureListener != null) {
                                mOnShopSureListener.onSureListener(mSelectModel, mCount, true);
                                dismiss();
                            }
                        }
                    }
                });

                // Sets the initial enable state with the same rules as the item listener; it runs
                // after the adapter is attached, and the item listener may run again when the list
                // binds its views.
                if("0".equals(mCommodityNormsData.isSupportDelivery)){
                    addCount.setEnabled(false);
                    reduceCount.setEnabled(false);
                    sure.setEnabled(false);
                    locationLimit.setVisibility(View.VISIBLE);
                }else{
                    if("1".equals(mCommodityNormsData.sale_type)){
                        LogUtil.d("saletype is 1, :"+(!TextUtils.isEmpty(mCommodityNormsData.limit) && mCount < Integer.parseInt(mCommodityNormsData.limit)));
                        addCount.setEnabled(!TextUtils.isEmpty(mCommodityNormsData.limit) && mCount < Integer.parseInt(mCommodityNormsData.limit));
                    }else{
                        addCount.setEnabled(true);
                    }
                    reduceCount.setEnabled(mCount > 1);
                    if("1".equals(mCommodityNormsData.sale_type) && !TextUtils.isEmpty(mCommodityNormsData.limit)){
                        sure.setEnabled(Integer.parseInt(mCommodityNormsData.limit) > 0 && mSelectModel != null && mCount > 0);
                    }else{
                        sure.setEnabled(mSelectModel != null && mCount > 0);
                    }
                    locationLimit.setVisibility(View.GONE);
                }

            } catch (Exception e){
                // Any exception while binding stops the remaining setup and is only printed;
                // show() still displays the dialog afterwards.
                e.printStackTrace();
            }
        }
    }

    /**
     * Screen height minus the sheet height, set in onGlobalLayout; it stays zero until then.
     */
    private int mTopMargin;
    private TagAdapter mAdapter;
    private OnShopSureListener mOnShopSureListener;
    /**
     * Target of the fly-to-cart animation; when it is null, the dialog simply closes after a
     * successful add.
     */
    private View mEndView;
    private ImageView mImageView;

    /**
     * isSuccess is true after a successful cart add or a confirm in non-cart mode, and false when
     * the cart request fails.
     */
    public interface OnShopSureListener{
        void onSureListener(CommodityNormsModel.CommodityNorms model, int selectCount, boolean isSuccess);
    }

    public void setOnShopSureListener(OnShopSureListener onShopSureListener){
        this.mOnShopSureListener = onShopSureListener;
    }

    public void setAnimationEndView(View view) {
        this.mEndView = view;
    }

    /**
     * Presets the selection and quantity; the quantity is overwritten with 1 as soon as the
     * selected tag is bound and fires the item listener.
     */
    public void setSelect(CommodityNormsModel.CommodityNorms tagModel, int count) {
        this.mSelectModel = tagModel;
        this.mCount = count;
        if (mAdapter != null) {
            mAdapter.setSelect(mSelectModel);
        }
    }

    /**
     * Holds the variant list and tracks one selected entry by skuId. Views compare themselves
     * against mSelectModel when bound, while taps move the highlight through mLastSelectView
     * without going back through setSelect.
     */
    private static final class TagAdapter extends BaseAdapter{

        private OnItemClickListener mOnItemClickListener;
        private List<CommodityNormsModel.CommodityNorms> mTags;
        private CommodityNormsModel.CommodityNorms mSelectModel;
        private Context mContext;
        private View mLastSelectView;

        public TagAdapter(Context context, List<CommodityNormsModel.CommodityNorms> tags){
            this.mContext = context;
            this.mTags = tags;
        }

        @Override
        public int getCount() {
            return mTags != null ? mTags.size() : 0;
        }

        @Override
        public CommodityNormsModel.CommodityNorms getItem(int position) {
            // A null list or a position past the end gives null instead of throwing.
            return mTags != null && position < mTags.size() ? mTags.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled view is updated only if getTag returns a ViewHolder; a null tag leaves
            // its old text and selection state.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.tag_view, null);
                viewHolder = new ViewHolder(convertView);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (viewHolder != null && mTags != null && position < mTags.size()) {
                viewHolder.updateView(mContext, mTags.get(position));
            }
            return convertView;
        }

        void setSelect(CommodityNormsModel.CommodityNorms tagModel) {
            this.mSelectModel = tagModel;
            this.notifyDataSetChanged();
        }

        public interface OnItemClickListener {
            void onItemClick(CommodityNormsModel.CommodityNorms tag);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        private final class ViewHolder{

            private TextView tagView;

            public ViewHolder(View convertView) {
                tagView = (TextView) convertView.findViewById(R.id.tag);
            }

            private void updateView(Context context, final CommodityNormsModel.CommodityNorms tag) {
                tagView.setText(tag.name);
                // Selection is matched by skuId, so a selected model with a null skuId never
                // highlights anything.
                if (mSelectModel != null && mSelectModel.skuId != null && mSelectModel.skuId.equals(tag.skuId)) {
                    tagView.setSelected(true);
                    mLastSelectView = tagView;
                    if (mOnItemClickListener != null) {
                        // Binding the selected tag reports it as clicked, which is how the dialog
                        // learns the default selection.
                        mOnItemClickListener.onItemClick(tag);
                    }
                } else {
                    tagView.setSelected(false);
                }

                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the already selected tag are ignored; otherwise the previous
                        // highlight is cleared, this view is highlighted and the listener is told.
                        if (!v.isSelected()) {
                            if (mLastSelectView != null) {
                                mLastSelectView.setSelected(false);
                            }

                            v.setSelected(true);

                            mLastSelectView = v;

                            if (mOnItemClickListener != null && v.isSelected()) {
                                mOnItemClickListener.onItemClick(tag);
                            }
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onGlobalLayout() {

        Resources resources = getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The sheet height is the image height plus the divider margin, the tag list container,
        // the confirm button and the status bar, capped at 80% of the screen. For example, on a
        // 2000 px screen the cap is 1600, so a 1800 px sum gives a height of 1600 and mTopMargin
        // 400.
        float maxHeight = displayMetrics.heightPixels * 0.8f;

        int reqHeight = 0;
        //现在在屏幕上的图片的高度
        reqHeight += findViewById(R.id.image).getHeight() + resources.getDimension(R.dimen.dialog_shopping_car_divider_margin_top);
        reqHeight += findViewById(R.id.tag_list_container).getHeight();
        reqHeight += findViewById(R.id.sure).getHeight();

        // Adds the platform's status_bar_height dimension to the total.
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (-1 != identifier) {
            reqHeight += resources.getDimensionPixelSize(identifier);
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        layoutParams.height = reqHeight > maxHeight ? (int) maxHeight : reqHeight;
        layoutParams.gravity = Gravity.BOTTOM;

        // The cart animation uses this value to shift the image's window y position to where it
        // sits on the screen.
        mTopMargin = displayMetrics.heightPixels - layoutParams.height;
        mContentView.setLayoutParams(layoutParams);
        // Removed after one pass so later layouts do not resize the sheet again.
        mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    /**
     * Sends the product id, the selected skuId and the count as a string; mSelectModel must be
     * non-null here, and confirm is only enabled with a selection.
     */
    private void addToShoppingCar() {
        APIService.addToShoppingCar(new Observer<AddToShoppingCarModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request reports false to the listener and leaves the dialog open.
                LogUtil.e(e.toString());
                if (mOnShopSureListener != null) {
                    mOnShopSureListener.onSureListener(mSelectModel, mCount, false);
                }
                CodeUtil.getErrorCode(mContext, null);
            }

            @Override
            public void onNext(AddToShoppingCarModel addToShoppingCarModel) {
                if (addToShoppingCarModel != null && addToShoppingCarModel.code == 200) {
                    // The broadcast lets other screens react to the cart change; it carries the
                    // quantity just added.
                    Intent intent = new Intent("intent.action.ACTION_SHOPPING_CAR_CHANGE");
                    intent.putExtra("KEY_SHOPPING_CAR_COUNT", mCount);
                    mContext.sendBroadcast(intent);
                    if (mOnShopSureListener != null) {
                        mOnShopSureListener.onSureListener(mSelectModel, mCount, true);
                    }
                    // The animation path dismisses the dialog itself.
                    goToShoppintCarAnimation();
                } else {
                    CodeUtil.getErrorCode(mContext, addToShoppingCarModel);
                    if (mOnShopSureListener != null) {
                        mOnShopSureListener.onSureListener(mSelectModel, mCount, false);
                    }
                    dismiss();
                }
            }
        }, mWareId, mSelectModel.skuId, Integer.toString(mCount));
    }

    /**
     * Flies the product image from its on-screen position to mEndView, then dismisses the dialog
     * after 100 ms; without an end view it dismisses at once.
     */
    private void goToShoppintCarAnimation(){
        if (mEndView != null) {
            AnimationUtils animationUtils = AnimationUtils.getInstance(mContext);
            Drawable drawable = mImageView.getDrawable();
            final int[] loacationg = new int[2];
            mImageView.getLocationInWindow(loacationg);
            // getLocationInWindow is relative to the dialog window, which sits at the bottom of
            // the screen, so adding mTopMargin gives the screen y. For example, an image at y 40
            // in a sheet with mTopMargin 400 starts the animation at y 440.
            loacationg[1] += mTopMargin;
            LogUtil.e("====loacationg===>" + loacationg[0] + ", " + loacationg[1]);
            animationUtils.doAnim(drawable, loacationg, mEndView);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 100);
        } else {
            dismiss();
        }
    }
}
