/*
 * Comment list for one commodity, with controls to toggle its collected state, add it to the cart
 * or buy it at once. Ware id, name and collected flag come from intent extras. getCommentList
 * pages comments by offset, mCurrentPage times 10, and the same response also sets the cart badge.
 * Add-to-cart and buy-now each use their own ShoppingCarDialog, created on first use. Both dialogs
 * write mSelectNorm and mBuyCount, so a choice made in one is restored in either when it reopens.
 * A successful buy-now wraps the choice in a single ShopCarModel and opens ConfirmOrderActivity
 * with it.
 */
package com.fenrevex.zerodiners.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.order.ConfirmOrderActivity;
import com.fenrevex.zerodiners.adapter.CommentAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.CommentListModel;
import com.fenrevex.zerodiners.bean.CommodityNormsModel;
import com.fenrevex.zerodiners.bean.ShopCarModel;
import com.fenrevex.zerodiners.dialog.ShoppingCarDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.xListview.XListView;

import java.util.ArrayList;

import rx.Observer;

public class CommodityDetailCommentActivity extends BaseBusinessActivity {

    /**
     * Intent extra keys read in initView. For KEY_COLLECT only the value "1" counts as collected.
     */
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_NAME = "KEY_WARE_NAME";
    public static final String KEY_COLLECT = "KEY_COLLECT";
    private XListView mListView;
    private CommentAdapter mAdapter;
    private TextView mCollectView;
    private ShoppingCarDialog mShoppingCarDialog;
    private ShoppingCarDialog mBuyNowDialog;
    private TextView mShoppingCarNumber;
    private String mWareId;
    private String mWareName;
    /**
     * Last norm and count picked in either dialog, fed back through setSelect when a dialog is
     * shown again.
     */
    private CommodityNormsModel.CommodityNorms mSelectNorm;
    private int mBuyCount;
    /**
     * Set to "1" or "0" after a successful add or delete; until then it holds whatever the intent
     * passed.
     */
    private String mIsCollect;
    /**
     * Page size used both for offsets and for deciding whether more pages exist.
     */
    private static final int COMMENT_ONE_PAGE_COUNT = 10;
    /**
     * Counts successful loads since the last reset. After two loaded pages it is 2, so the next
     * load-more requests offset 20.
     */
    private int mCurrentPage = 0;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_commodity_detail_comment);
        mShoppingCarNumber = (TextView) findViewById(R.id.shopping_car_number);
        mListView = (XListView) findViewById(R.id.listView);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mAdapter = new CommentAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh resets the page to 0, so it requests offset 0 and the adapter replaces
                // its data.
                mCurrentPage = 0;
                getCommentList(mCurrentPage * COMMENT_ONE_PAGE_COUNT);
            }

            @Override
            public void onLoadMore() {
                getCommentList(mCurrentPage * COMMENT_ONE_PAGE_COUNT);
            }
        });
        mWareId = getIntent().getStringExtra(KEY_ID);
        mWareName = getIntent().getStringExtra(KEY_NAME);
        mIsCollect = getIntent().getStringExtra(KEY_COLLECT);
        mCollectView = (TextView) findViewById(R.id.collect);
        // Any extra other than "1", null included, shows the uncollected state.
        mCollectView.setSelected("1".equals(mIsCollect));
        mCollectView.setText(mCollectView.isSelected() ? R.string.collected : R.string.collect);
        // The first request uses offset 0 while mCurrentPage is still 0, so its success brings the
        // page count to 1.
        getCommentList(0);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.title_right_image:
                Intent intent = new Intent(this, ShoppingCarActivity.class);
                startActivity(intent);
                break;
            case R.id.collect:
                // The view's selected state decides between delete and add. The state only flips
                // after the server confirms, inside addCollect or deleteCollect.
                boolean iscollect = view.isSelected();
                if (iscollect) {
                    deleteCollect(mCollectView, mWareId);
                } else {
                    addCollect(mCollectView, mWareId);
                }
                break;
            case R.id.add_to_shopping_car:
                // The dialog is created once and reused, and on reuse setSelect restores the last
                // chosen norm and count.
                if (mShoppingCarDialog == null) {
                    mShoppingCarDialog = new ShoppingCarDialog(this, mWareId);
                    mShoppingCarDialog.setAnimationEndView(mShoppingCarNumber);
                    mShoppingCarDialog.setOnShopSureListener(new ShoppingCarDialog.OnShopSureListener() {
                        @Override
                        public void onSureListener(CommodityNormsModel.CommodityNorms selectNorm, int buyCount, boolean success) {
                            // The choice is kept even when success is false, so reopening shows it
                            // again.
                            mSelectNorm = selectNorm;
                            mBuyCount = buyCount;
                            if (success) {
                                Toast.makeText(getApplicationContext(), R.string.add_to_shopping_car_success, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    mShoppingCarDialog.setSelect(mSelectNorm, mBuyCount);
                }
                mShoppingCarDialog.show();
                break;
            case R.id.buy_now:
                if (mBuyNowDialog == null) {
                    mBuyNowDialog = new ShoppingCarDialog(this, mWareId, false);
                    mBuyNowDialog.setAnimationEndView(mShoppingCarNumber);
                    mBuyNowDialog.setOnShopSureListener(new ShoppingCarDialog.OnShopSureListener() {
                        @Override
                        public void onSureListener(CommodityNormsModel.CommodityNorms selectNorm, int buyCount, boolean success) {
                            // Writes the same fields as the cart dialog, so switching between the
                            // two keeps the last choice.
                            mSelectNorm = selectNorm;
                            mBuyCount = buyCount;
                            if (success) {
                                Intent intent = new Intent(CommodityDetailCommentActivity.this, ConfirmOrderActivity.class);
                                ArrayList<ShopCarModel> models = new ArrayList<>();
                                // Builds the order line from the chosen norm and the name from the
                                // intent; the count is stored as text.
                                ShopCarModel carModel = new ShopCarModel(mWareId);
                                carModel.icon = mSelectNorm.icon;
                                carModel.joinCount = Integer.toString(buyCount);
                                carModel.norms = mSelectNorm.name;
                                carModel.price = mSelectNorm.price;
                                carModel.skuId = mSelectNorm.skuId;
                                carModel.wareName = mWareName;
                                carModel.stock = mSelectNorm.stock;
                                models.add(carModel);
                                intent.putExtra("confirmOrders", models);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    mBuyNowDialog.setSelect(mSelectNorm, mBuyCount);
                }
                mBuyNowDialog.show();
                break;
        }
    }


    public void getCommentList(int offset) {
        // Shows the progress dialog. Every result path, error or response, dismisses it again.
        showDialog();
        APIService.getCommentList(new Observer<CommentListModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                // Both indicators are stopped, because the request may come from a pull-down, a
                // pull-up or the first load.
                mListView.stopLoadMore();
                mListView.stopRefresh();
                CodeUtil.getErrorCode(CommodityDetailCommentActivity.this, null);
            }

            @Override
            public void onNext(CommentListModel commentListModel) {
                dismissDialog();
                mListView.stopLoadMore();
                mListView.stopRefresh();
                if (commentListModel != null && commentListModel.code == 200 && commentListModel.data != null) {
                    // The second argument is false only when the server reports offset "0", meaning
                    // a first page, which replaces the list; later pages are appended.
                    mAdapter.refreshData(commentListModel.data.array,!"0".equals(commentListModel.data.offset));
                    // Load-more stays on only when a full page came back. A page of 7 comments
                    // turns it off, while 10 or more keep it on.
                    mListView.setPullLoadEnable(commentListModel.data.array != null && commentListModel.data.array.size() >= COMMENT_ONE_PAGE_COUNT);
                    // Incremented only on a good response, so a failed load-more retries the same
                    // offset.
                    mCurrentPage++;
                    // The badge is hidden when the count is empty or "0", and shows the server's
                    // text otherwise.
                    if (TextUtils.isEmpty(commentListModel.data.cartCount) || "0".equals(commentListModel.data.cartCount)) {
                        mShoppingCarNumber.setVisibility(View.GONE);
                    } else {
                        mShoppingCarNumber.setVisibility(View.VISIBLE);
                        mShoppingCarNumber.setText(commentListModel.data.cartCount);
                    }
                } else {
                    // A bad or empty response clears the list, stops paging and resets the page
                    // count. A transport error in onError leaves the list as it was.
                    mListView.setPullLoadEnable(false);
                    mAdapter.refreshData(null,false);
                    mListView.setPullLoadEnable(false);
                    mCurrentPage = 0;
                    mShoppingCarNumber.setVisibility(View.GONE);
                    CodeUtil.getErrorCode(CommodityDetailCommentActivity.this, commentListModel);
                }
            }
        }, mWareId, offset);
    }

    /**
     * The view, mIsCollect and the toast change only on a 200 response. Anything else is reported
     * through CodeUtil and the view keeps its current state.
     */
    private void addCollect(final TextView view, String id) {
        showDialog();
        APIService.addCollect(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                CodeUtil.getErrorCode(CommodityDetailCommentActivity.this, null);
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null && baseModel.code == 200) {
                    view.setSelected(true);
                    view.setText(R.string.collected);
                    mIsCollect = "1";
                    Toast.makeText(getApplicationContext(), R.string.collect_success, Toast.LENGTH_SHORT).show();
                } else {
                    CodeUtil.getErrorCode(CommodityDetailCommentActivity.this, baseModel);
                }
            }
        }, id);
    }

    /**
     * Same flow as addCollect but in reverse: on a 200 response the view is deselected and
     * mIsCollect becomes "0".
     */
    private void deleteCollect(final TextView view, String id) {
        showDialog();
        APIService.deleteCollect(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                CodeUtil.getErrorCode(CommodityDetailCommentActivity.this, null);
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null && baseModel.code == 200) {
                    view.setSelected(false);
                    view.setText(R.string.collect);
                    mIsCollect = "0";
                    Toast.makeText(getApplicationContext(), R.string.uncollect_success, Toast.LENGTH_SHORT).show();
                } else {
                    CodeUtil.getErrorCode(CommodityDetailCommentActivity.this, baseModel);
                }
            }
        }, id);
    }

}
