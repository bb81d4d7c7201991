/*
 * Shows the shopping cart: loads the cart from the server on resume, when the fragment is unhidden
 * and on pull-down, and feeds it to the expandable list adapter and a recommendation footer. A
 * top-right button switches between settlement mode (totals and checkout bar) and edit mode
 * (select-all, move to collection, delete bar). Count changes, spec changes, deletes, moves and
 * clearing each send one request and reload the list on success. The fields mIsEdit and mAdapter
 * are shared by every handler and network callback, and the views set up in initView are used by
 * all of them.
 */
package com.fenrevex.zerodiners.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.CommodityDetailActivity;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.ShoppingCarActivity;
import com.fenrevex.zerodiners.activity.order.ConfirmOrderActivity;
import com.fenrevex.zerodiners.adapter.RecommendAdapter;
import com.fenrevex.zerodiners.adapter.ShopNewCartExpandableListAdapter;
import com.fenrevex.zerodiners.base.BaseActivity;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.base.BaseFragment;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.CommodityNormsModel;
import com.fenrevex.zerodiners.bean.ShopCarModel;
import com.fenrevex.zerodiners.bean.ShoppingCarListModel;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.dialog.ShoppingCarDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;
import com.fenrevex.zerodiners.view.pulltorefresh.PullToRefreshLayout;
import com.fenrevex.zerodiners.view.pulltorefresh.pullableExpandableListview;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class ShopCarFragment extends BaseFragment implements View.OnClickListener, PullToRefreshLayout.OnPullListener{

    /**
     * Request code for ConfirmOrderActivity; only this code is handled in onActivityResult.
     */
    private static final int CODE_CONFIRM_ORDER = 5001;
	private TopView mTopView;
	private View mTotalView;
	private View mEditView;
	private View mSelectAllGoods;
	private View mSelectAllEdit;
    private TextView mSettlementView;
	
	private PullToRefreshLayout mPullToRefreshLayout;

	/**
	 * True while the edit bar is shown, false in settlement mode; checkSelectState reads it to
	 * decide which select-all box and which totals to update.
	 */
	private boolean mIsEdit = false;
    private View mEmptyView;
    private View mNoInternetEmptyView;
    private View mClearView;

	private TextView mTotalMoneyText;
	private TextView mTotalMoney;

    private ShopNewCartExpandableListAdapter mAdapter;

    /**
     * Holds the last model that came back with code 200; it is not replaced on failure.
     */
    private ShoppingCarListModel mShoppingCarList;

	private RecommendAdapter mRecommendAdapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_page_car, container, false);
    }

	/**
	 * Builds the list in a fixed order: an empty-cart header, the clear footer, the adapter, then
	 * the recommendation footer. Footers show in the order they are added, so the clear button
	 * sits above the recommendations.
	 */
	protected void initView(View view) {
        final Activity activity = getActivity();

		mSelectAllGoods = view.findViewById(R.id.shop_new_cart_settlement_select_textview);
		mSelectAllEdit = view.findViewById(R.id.shop_new_cart_edit_select_textview);
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_refresh_layout);
		mPullToRefreshLayout.setPullDownEnable(true);
		// Pull-up is off, which is why onLoadMore can stay empty.
		mPullToRefreshLayout.setPullUpEnable(false);
		mPullToRefreshLayout.setOnPullListener(this);
		pullableExpandableListview expandableListViewNewCart = (pullableExpandableListview) view
				.findViewById(R.id.shop_new_cart_expandablelistview);
		expandableListViewNewCart.setDividerHeight(0);
		expandableListViewNewCart.setGroupIndicator(null);
		expandableListViewNewCart.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.activity_bg));
		expandableListViewNewCart.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The empty-cart message is a list header rather than a separate view, so it scrolls
        // together with the recommendation footer below it.
        View headerEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.header_empty_shopping_car, null);
        mEmptyView = headerEmptyView.findViewById(R.id.empty_view);
        mEmptyView.setVisibility(View.GONE);
        expandableListViewNewCart.addHeaderView(headerEmptyView);
        mNoInternetEmptyView = view.findViewById(R.id.empty_no_internet_view);
        // Starts visible and is hidden only after a load that returns code 200.
        mNoInternetEmptyView.setVisibility(View.VISIBLE);
        View clearView = LayoutInflater.from(getContext()).inflate(R.layout.footer_clear_shopping_car, null);
        expandableListViewNewCart.addFooterView(clearView);
        mClearView = clearView.findViewById(R.id.clear_shopping_car);
        mClearView.setOnClickListener(this);
        mClearView.setVisibility(View.GONE);
		mAdapter = new ShopNewCartExpandableListAdapter(getActivity());
		mAdapter.setEditState(mIsEdit);
		mSelectAllEdit.setOnClickListener(this);
		mSelectAllGoods.setOnClickListener(this);
		mTotalMoneyText = (TextView) view.findViewById(R.id.shop_new_cart_settlement_price_text_textview);
		mTotalMoney = (TextView) view.findViewById(R.id.shop_new_cart_settle);
		mTotalMoneyText.setVisibility(View.VISIBLE);
		mTotalMoney.setVisibility(View.VISIBLE);
		// Placeholder total until checkSelectState computes the real sum from the selected rows.
		mTotalMoney.setText("¥0.00");
		mAdapter.setOnItemClickListener(new ShopNewCartExpandableListAdapter.OnItemClickListener() {
            @Override
            public void onGroupItemClick() {
            }

			@Override
			public void onChildCheckClick() {
				// A checkbox change only needs the select-all state, the count and the total
				// recomputed; no request is sent.
				checkSelectState();
			}

            @Override
            public void onChildCountChange(final ShopCarModel shopCarModel) {
                // Totals are updated locally first, then the new count is sent as a one-item edit.
                // editShoppingCar reloads with isEdit true, so the current mode is kept.
                checkSelectState();
                editShoppingCar(getShopCarModelStyle(shopCarModel));
            }

            @Override
            public void onChildArrowClick(final ShopCarModel shopCarModel) {
                // Opens the spec dialog prefilled with this row's current sku and count. joinCount
                // is stored as a string, so it is parsed here and turned back into a string when
                // the dialog confirms.
                final ShoppingCarDialog shoppingCarDialog = new ShoppingCarDialog(getActivity(), shopCarModel.ware_id, false);
                CommodityNormsModel.CommodityNorms commodityNorms = new CommodityNormsModel.CommodityNorms();
                commodityNorms.stock = shopCarModel.stock;
                commodityNorms.icon = shopCarModel.icon;
                commodityNorms.name = shopCarModel.wareName;
                commodityNorms.price = shopCarModel.price;
                commodityNorms.skuId = shopCarModel.skuId;
                commodityNorms.attrJson = shopCarModel.attrJson;
                shoppingCarDialog.setSelect(commodityNorms, Integer.parseInt(shopCarModel.joinCount));
                shoppingCarDialog.setOnShopSureListener(new ShoppingCarDialog.OnShopSureListener() {
                    @Override
                    public void onSureListener(CommodityNormsModel.CommodityNorms selectModel, int buyCount, boolean isSuccess) {
                        if (isSuccess) {
                            // The chosen sku goes into change_sku_id while skuId keeps the old
                            // one, so the request carries both. If the user keeps the same sku,
                            // getShopCarModelStyle still fills change_sku_id.
                            shopCarModel.change_sku_id = selectModel.skuId;
                            shopCarModel.joinCount = Integer.toString(buyCount);
                            LogUtil.d("onSureListener, buyCount:" + buyCount + ", shopCarModel:" + shopCarModel);
                            editShoppingCar(getShopCarModelStyle(shopCarModel));
                        }
                    }
                });
                shoppingCarDialog.show();
            }

			@Override
			public void onChildClick(int groupPosition, int childPosition, ShopCarModel shopCarModel) {
				// Tapping a row opens the product detail by its ware_id.
				Intent intent = new Intent(getActivity(), CommodityDetailActivity.class);
				intent.putExtra("ware_id", shopCarModel.ware_id);
				startActivity(intent);
			}
		});
		expandableListViewNewCart.setAdapter(mAdapter);
		View footerRecommendLayout = LayoutInflater.from(getActivity())
				.inflate(R.layout.footer_recommend_activity_commodity_detail, null);
        initRecommendLayout(footerRecommendLayout);
        expandableListViewNewCart.addFooterView(footerRecommendLayout);
		mTotalView = view.findViewById(R.id.shop_new_cart_settlement_linearlayout);
		mEditView = view.findViewById(R.id.shop_new_cart_edit_linearlayout);
		mTopView = (TopView) view.findViewById(R.id.topView);
		mTopView.setTitle(getString(R.string.shopping_car));
        // The left icon style and the back behaviour depend on whether the host is
        // ShoppingCarActivity. The left click finishes only that host and does nothing in any
        // other activity.
        mTopView.setLeftImage(activity != null && activity instanceof ShoppingCarActivity ? 1 : 2);
		mTopView.setRightOneText(getString(R.string.edit));
		mTotalView.setVisibility(View.VISIBLE);
		mEditView.setVisibility(View.GONE);
		mIsEdit = false;
		mTopView.setTopBarLeftListener(new TopView.TopBarLeftListener() {
			@Override
			public void onClickLeft() {
				if (activity != null && activity instanceof ShoppingCarActivity) {
				    activity.finish();
				}
			}
		});
		mTopView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
			@Override
			public void onClickRight(View view) {
                // Flips the mode, then checkSelectState refreshes the select-all box of whichever
                // bar is now in use.
                if (mIsEdit) {
					setEditState(false);
                } else {
					setEditState(true);
                }
				checkSelectState();
			}
		});
		View toFocusTextView = view.findViewById(R.id.shop_new_cart_edit_to_focus_textview);
		toFocusTextView.setOnClickListener(this);
		View deleteTextView = view.findViewById(R.id.shop_new_cart_edit_delete_textview);
		deleteTextView.setOnClickListener(this);
		mSettlementView = (TextView) view.findViewById(R.id.shop_new_cart_settlement_textview);
        mSettlementView.setOnClickListener(this);
        // Until the first load succeeds the cart counts as empty. The empty header shows, and
        // setEditState(false) hides both bars because the adapter has no rows yet.
        mClearView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        setEditState(false);
    }

    /**
     * 生成编辑购物车的参数
     *
     * @param shopCarModel
     */
    private String getShopCarModelStyle(final ShopCarModel shopCarModel) {
        // Wraps one row's edit into a JSON array with a single element. Example: ware_id "w1",
        // skuId "s1", joinCount "2" and an empty change_sku_id become one EditSkuId whose
        // change_sku_id is set to "s1", serialised by Gson as a one-element array.
        ShopNewCartExpandableListAdapter.EditSkuId editSkuId = new ShopNewCartExpandableListAdapter.EditSkuId(shopCarModel.ware_id,
                shopCarModel.skuId, shopCarModel.joinCount, shopCarModel.change_sku_id);
        LogUtil.d("getSkuIds, getShopCarModelStyle :old,   model:" + editSkuId);
        if (TextUtils.isEmpty(editSkuId.change_sku_id)) {
            editSkuId.change_sku_id = shopCarModel.skuId;
        }
        LogUtil.d("getSkuIds, all :" + new Gson().toJson(editSkuId));
        List<ShopNewCartExpandableListAdapter.EditSkuId> list = new ArrayList<>();
        list.add(editSkuId);
        return new Gson().toJson(list);
    }

    /**
     * Sends one row edit. On success it reloads with isEdit true, so the mode, top button and
     * empty view are left alone. On error it drops back to settlement mode and shows the error
     * through CodeUtil.
     */
    private void editShoppingCar(String style) {
        APIService.editShoppingCar(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ((BaseActivity) getActivity()).dismissDialog();
                setEditState(false);
                CodeUtil.getErrorCode(mContext, null);
            }

            @Override
            public void onNext(BaseModel model) {
                ((BaseActivity) getActivity()).dismissDialog();
                if (model != null && model.code == 200) {
                    getShoppingCarList(true);
                } else {
                    CodeUtil.getErrorCode(mContext, model);
                }
            }
        }, style);
    }

    /**
     * The only place that switches the mode label and both bottom bars. The bars show only when
     * the adapter has rows; with zero rows both stay hidden in either mode.
     */
    private void setEditState(boolean isEdit) {
        mIsEdit = isEdit;
        mTopView.setRightOneText(getString(mIsEdit ? R.string.complete : R.string.edit));
        mAdapter.setEditState(mIsEdit);
        // Example: with 3 rows and isEdit true, the edit bar is visible and the settlement bar is
        // gone.
        if (mAdapter.getAllDataCount() > 0) {
            mTotalView.setVisibility(mIsEdit ? View.GONE : View.VISIBLE);
            mEditView.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
        } else {
            mTotalView.setVisibility(View.GONE);
            mEditView.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the select-all box and the settlement label and total from the adapter, then
     * redraws the list so row checkboxes match.
     */
    private void checkSelectState() {
        int allCount = mAdapter.getAllDataCount();
        int selectCount = mAdapter.getSelectCount();
        if (mIsEdit) {
            // With zero rows selectCount and allCount are both 0, so the select-all box shows as
            // selected.
            mSelectAllEdit.setSelected(selectCount == allCount);
        } else {
            mSelectAllGoods.setSelected(selectCount == allCount);
            if (mAdapter.getSelectAllCount() > 0) {
                // Example: with getSelectAllCount returning 3, the button reads the settlement
                // text followed by "(3)", and the total is "¥" plus the adapter's sum.
                mSettlementView.setText(getString(R.string.settlement) + "(" + mAdapter.getSelectAllCount() + ")");
                mTotalMoney.setText("¥" + mAdapter.getAllMoney());
            } else {
                mSettlementView.setText(R.string.settlement);
                mTotalMoney.setText("¥0.00");
            }
        }
        // Checkout is enabled only while at least one item counts as selected, and this runs in
        // both modes.
        mSettlementView.setEnabled(mAdapter.getSelectAllCount() > 0);
        LogUtil.e("select models:" +mAdapter.getSelectData());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initWidgetActions() {
    }
	@Override
	public void onResume() {
		super.onResume();
		// Reloads every time the fragment resumes, including after returning from the detail or
		// order screens, and resets to settlement mode.
		getShoppingCarList(false);
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getShoppingCarList(false);
        }
    }

	private void initRecommendLayout(View footerRecommendLayout) {
		footerRecommendLayout.findViewById(R.id.title_recommend).setSelected(true);
		ListView listViewRecommend = (ListView) footerRecommendLayout.findViewById(R.id.list_view_recommend);
        mRecommendAdapter = new RecommendAdapter(getActivity());
		listViewRecommend.setAdapter(mRecommendAdapter);
	}

	/**
	 * Loads the cart only when a saved user id exists; without one nothing is requested and the
	 * screen keeps its current state. With isEdit true only the data, the clear button and the
	 * cart badge are refreshed, while the mode, empty view, top button and totals are left as they
	 * were.
	 */
	private void getShoppingCarList(final boolean isEdit) {
		String token = SpManager.getInstance().getString(SpManager.SHOPFRIENDUSERID, "");
		if(!TextUtils.isEmpty(token)){
			final BaseBusinessActivity baseBusinessActivity = (BaseBusinessActivity) getActivity();
            MainActivity mainActivity = null;
            if (baseBusinessActivity != null && baseBusinessActivity instanceof MainActivity) {
                mainActivity = (MainActivity) baseBusinessActivity;
            }
            // A loading dialog is shown on the host here and dismissed in both callbacks using the
            // same branch test.
            if (mainActivity != null && mainActivity.getFragmentIndex() == 3) {
                mainActivity.showDialog();
            } else if (baseBusinessActivity != null) {
                baseBusinessActivity.showDialog();
            }
            APIService.getShoppingCarList(new Observer<ShoppingCarListModel>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    MainActivity mainActivity = null;
                    if (baseBusinessActivity != null && baseBusinessActivity instanceof MainActivity) {
                        mainActivity = (MainActivity) baseBusinessActivity;
                    }
                    if (mainActivity != null && mainActivity.getFragmentIndex() == 3) {
                        mainActivity.dismissDialog();
                    } else if (baseBusinessActivity != null) {
                        baseBusinessActivity.dismissDialog();
                    }
                    CodeUtil.getErrorCode(mContext, null);
                    // Ends the pull-down animation whether or not a pull started this load.
                    mPullToRefreshLayout.refreshFinish(0);
                    mClearView.setVisibility(View.GONE);
                    mNoInternetEmptyView.setVisibility(View.VISIBLE);
                    setEditState(false);
                    // With no cart data the top button is blanked and disabled, so edit mode
                    // cannot be entered.
                    mTopView.setRightOneText("");
                    mTopView.setRightTextEnable(false);
				}

				@Override
				public void onNext(ShoppingCarListModel model) {
                    MainActivity mainActivity = null;
                    if (baseBusinessActivity != null && baseBusinessActivity instanceof MainActivity) {
                        mainActivity = (MainActivity) baseBusinessActivity;
                    }
                    if (mainActivity != null && mainActivity.getFragmentIndex() == 3) {
                        mainActivity.dismissDialog();
                    } else if (baseBusinessActivity != null) {
                        baseBusinessActivity.dismissDialog();
                    }
                    mPullToRefreshLayout.refreshFinish(0);
					if(model != null && model.code == 200){
                        mNoInternetEmptyView.setVisibility(View.GONE);
                        mShoppingCarList = model;
                        // Valid rows and failed rows go to the adapter separately; the adapter
                        // sets mHasInvalid from them.
                        mAdapter.refreshData(mShoppingCarList.data, mShoppingCarList.failedData);
                        mRecommendAdapter.refreshShoppingCarData(mShoppingCarList.recommandWare);
                        // The clear button shows only when there are rows and the adapter reports
                        // mHasInvalid.
                        mClearView.setVisibility(mAdapter.getAllDataCount() > 0 && mAdapter.mHasInvalid ? View.VISIBLE : View.GONE);
                        if (!isEdit) {
                            setEditState(false);
                            // The empty header and the edit button follow the row count: zero rows
                            // shows the header and a blank, disabled button.
                            mEmptyView.setVisibility(mAdapter.getAllDataCount() > 0 ? View.GONE : View.VISIBLE);
                            mTopView.setRightOneText(mAdapter.getAllDataCount() > 0 ? getString(R.string.edit) : "");
                            mTopView.setRightTextEnable(mAdapter.getAllDataCount() > 0 ? true : false);
                            checkSelectState();
                        }
                        if (mainActivity != null) {
                            // Updates the cart badge on MainActivity from getAllCount; other hosts
                            // get no badge update.
                            mainActivity.setCartNumber(Integer.toString(mAdapter.getAllCount()));
                        }
					} else {
                        // A non-200 reply leaves the adapter's previous rows in place but shows
                        // the no-connection view and hides the clear button.
                        mNoInternetEmptyView.setVisibility(View.VISIBLE);
                        mClearView.setVisibility(View.GONE);
                        CodeUtil.getErrorCode(mContext, model);
                        if (!isEdit) {
                            setEditState(false);
                            mTopView.setRightOneText("");
                            mTopView.setRightTextEnable(false);
                            checkSelectState();
                        }
                        if (mainActivity != null) {
                            mainActivity.setCartNumber(Integer.toString(mAdapter.getAllCount()));
                        }
					}
				}
			});
		}
	}

	/**
	 * The tapped view is disabled while the tap is handled and enabled again at the end or on the
	 * login-check return. Requests are asynchronous, so the view comes back as soon as a request
	 * is sent, not when it finishes.
	 */
	@Override
	public void onClick(View v) {
		v.setEnabled(false);
        if(!SpManager.checkLoginState((BaseActivity) getActivity())) {
            v.setEnabled(true);
            return;
        }
		switch (v.getId()) {
            case R.id.shop_new_cart_settlement_select_textview: //结算红框
            case R.id.shop_new_cart_edit_select_textview: //编辑红框
                v.setEnabled(false);
                // Flips the tapped select-all box, then applies its new state to every row in the
                // adapter.
                v.setSelected(!v.isSelected());
                mAdapter.setSelectAll(v.isSelected());
                checkSelectState();
                v.setEnabled(true);
                break;
            case R.id.shop_new_cart_settlement_textview: //结算
                // Checkout needs at least one selected row. The selected rows go to
                // ConfirmOrderActivity as the "confirmOrders" extra, and the result comes back
                // under CODE_CONFIRM_ORDER.
                if (mAdapter != null && mAdapter.getSelectCount() > 0) {
                    Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                    intent.putExtra("confirmOrders", (ArrayList) mAdapter.getSelectData());
                    startActivityForResult(intent, CODE_CONFIRM_ORDER);
                }
                break;
            case R.id.shop_new_cart_edit_to_focus_textview: //移动到关注
                ((BaseActivity) getActivity()).showDialog();
                // Moves the rows chosen for moving to the collection. On success it shows a toast
                // and does a full reload, which also returns to settlement mode.
                APIService.moveToCollect(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ((BaseActivity) getActivity()).dismissDialog();
                        CodeUtil.getErrorCode(mContext, null);
                    }

                    @Override
                    public void onNext(BaseModel model) {
                        ((BaseActivity) getActivity()).dismissDialog();
                        if (model != null && model.code == 200) {
                            Toast.makeText(getContext(), R.string.move_to_collection_success, Toast.LENGTH_SHORT).show();
                            getShoppingCarList(false);
                        } else {
                            CodeUtil.getErrorCode(mContext, model);
                        }
                    }
                }, mAdapter.getSkuIds(ShopNewCartExpandableListAdapter.TYPE_SKU_SELECT_MOVE));
                break;
            case R.id.shop_new_cart_edit_delete_textview: //编辑删除
                // Asks for confirmation first. A choice equal to 1 only closes the dialog; any
                // other value closes it and runs deleteShoppingCar.
                final MyAlertDialog alertDialog = new MyAlertDialog(getActivity(), R.style.my_dialog);
                alertDialog.updateDialog(getString(R.string.confirm_delete), getString(R.string.cancel), getString(R.string.sure), false, false);
                alertDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                    @Override
                    public void onClick(int which) {
                        if (which == 1) {
                            alertDialog.dismiss();
                        } else {
                            alertDialog.dismiss();
                            deleteShoppingCar();
                        }
                    }
                });
                break;
            case R.id.clear_shopping_car:
                ((BaseActivity) getActivity()).showDialog();
                // Clears the cart through the server; the button is reachable only while the clear
                // footer is shown. On success the list reloads in settlement mode.
                APIService.clearShoppingCar(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ((BaseActivity) getActivity()).dismissDialog();
                        CodeUtil.getErrorCode(mContext, null);
                    }

                    @Override
                    public void onNext(BaseModel model) {
                        ((BaseActivity) getActivity()).dismissDialog();
                        if (model != null && model.code == 200) {
                            getShoppingCarList(false);
                        } else {
                            CodeUtil.getErrorCode(mContext, model);
                        }
                    }
                });
                break;
		}
        v.setEnabled(true);
	}

    /**
     * 删除商品
     */
    private void deleteShoppingCar() {
        ((BaseActivity) getActivity()).showDialog();
        // Sends the ids of the rows chosen for deletion. Failures show the error through CodeUtil
        // and leave the list unchanged.
        APIService.deleteShoppingCar(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ((BaseActivity) getActivity()).dismissDialog();
                CodeUtil.getErrorCode(mContext, null);
            }

            @Override
            public void onNext(BaseModel model) {
                ((BaseActivity) getActivity()).dismissDialog();
                if (model != null && model.code == 200) {
                    // Waits one second off the main thread, then reloads on the UI thread, since
                    // views may only be touched there, unless the screen has been left meanwhile.
                    final Activity activity = getActivity();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If the thread is interrupted during the sleep, the reload is
                                // skipped and only the stack trace is printed.
                                Thread.sleep(1 * 1000);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) getShoppingCarList(false);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    CodeUtil.getErrorCode(mContext, model);
                }
            }
        }, mAdapter.getSkuIds(ShopNewCartExpandableListAdapter.TYPE_SKU_SELECT_DELETE));
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down does a full reload, which also resets the screen to settlement mode.
        getShoppingCarList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_CONFIRM_ORDER:
                // Only a cancelled order is handled. It returns to settlement mode, recomputes
                // totals and restores the edit button from the row count. Other results do nothing
                // here; onResume reloads the list in every case.
                if (resultCode == Activity.RESULT_CANCELED) {
                    setEditState(false);
                    mAdapter.setEditState(mIsEdit);
                    checkSelectState();
                    mTopView.setRightOneText(mAdapter.getAllDataCount() > 0 ? getString(R.string.edit) : "");
                    mTopView.setRightTextEnable(mAdapter.getAllDataCount() > 0);
                }
                break;
        }
    }
}
