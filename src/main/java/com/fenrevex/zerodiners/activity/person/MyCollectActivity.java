/*
 * Shows the user's collected wares in a pull-to-refresh list, with an edit mode for deleting
 * several rows at once and an add-to-cart dialog per row. getList fetches data from the server and
 * then refreshes the adapter and refreshView. Load-more sends the time value from the previous
 * successful response as its cursor. The check state lives in each CollectModel's isChecked, which
 * the check callback, the select-all button and the delete button all read or write; isSelectAll
 * records whether every row is checked. After a successful delete, the checked rows are removed
 * locally without reloading.
 */
package com.fenrevex.zerodiners.activity.person;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.person.MyCollectAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.CollectModel;
import com.fenrevex.zerodiners.bean.CommodityNormsModel;
import com.fenrevex.zerodiners.bean.net.GetCollectListResponse;
import com.fenrevex.zerodiners.dialog.ShoppingCarDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;
import com.fenrevex.zerodiners.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class MyCollectActivity extends BaseBusinessActivity {
    TopView topView;
    LinearLayout ll_none_collect;
    ListView listView;
    MyCollectAdapter adapter;

    /**
     * getList ends each gesture with refreshFinish or loadmoreFinish, passing 0 on success and 1
     * on every failure path.
     */
    PullToRefreshLayout pullToRefresh;

    /**
     * Kept in a field so onDestroy can dismiss a dialog that is still open; a new one is built on
     * every add-to-cart tap.
     */
    ShoppingCarDialog mShoppingCarDialog;

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_collect);
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.my_collect));
        topView.setRightOneText(getResources().getString(R.string.edit_collect));
        ll_none_collect = (LinearLayout) findViewById(R.id.ll_none_collect);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new MyCollectAdapter(this);
        listView.setAdapter(adapter);
        pullToRefresh = (PullToRefreshLayout) findViewById(R.id.pullToRefresh);
        pullToRefresh.setPullDownEnable(true);
        pullToRefresh.setPullUpEnable(true);

        ll_is_select_edit = (RelativeLayout) findViewById(R.id.ll_is_select_edit);
        iv_is_select = (ImageView) findViewById(R.id.iv_is_select);
        // The first load uses an empty cursor and type 0, which replaces the list and makes no
        // pull-to-refresh finish call, since no gesture is in progress.
        getList("", 0);
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        pullToRefresh.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down restarts with an empty cursor; pull-up passes the time returned by the
                // last successful load.
                getList("", 1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getList(refreshTime, 2);
            }
        });

        adapter.setLister(new MyCollectAdapter.CollectLister() {
            @Override
            public void check(boolean ischecked, CollectModel collectModel) {

                // Copies the row's new check state into the entry of list with the same ware_id,
                // stopping at the first match.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).ware_id.equals(collectModel.ware_id)) {
                        list.get(i).isChecked = collectModel.isChecked;
                        break;
                    }
                }
                // Checking a row may complete the set, so every row is scanned; unchecking any row
                // rules out select-all at once. For example, with three rows and two checked,
                // checking the third sets isSelectAll to true.
                if (ischecked) {
                    boolean temp = true;
                    for (int j = 0; j < list.size(); j++) {
                        if (!list.get(j).isChecked) {
                            temp = false;
                            break;
                        }
                    }
                    isSelectAll = temp;
                } else {
                    isSelectAll = false;
                }
                iv_is_select.setSelected(isSelectAll);
            }

            @Override
            public void addShopCar(CollectModel collectModel) {
                mShoppingCarDialog = new ShoppingCarDialog(MyCollectActivity.this, collectModel.ware_id);
                mShoppingCarDialog.setOnShopSureListener(new ShoppingCarDialog.OnShopSureListener() {
                    @Override
                    public void onSureListener(CommodityNormsModel.CommodityNorms item, int buyCount, boolean success) {
                        if (success) {
                            Toast.makeText(MyCollectActivity.this, R.string.add_to_shopping_car_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                mShoppingCarDialog.show();
            }
        });

        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both preference values (the flag true, the index 1) are written before finish,
                // so they are already stored when this screen closes.
                SpManager.getInstance().putBoolean(SpManager.ISCHANGESETFRAGMENT, true);
                SpManager.getInstance().putInt(SpManager.MAINCURRENTINDEXL, 1);
                finish();
            }
        });

        topView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
            @Override
            public void onClickRight(View view) {
                // Edit mode can be entered only when there are rows, but it can always be left.
                // Each toggle clears every check and select-all, so no selection carries over from
                // one edit session to the next.
                if (list.size() > 0 || isEditModel) {
                    isEditModel = !isEditModel;
                    adapter.refreshEdit(list, isEditModel);
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).isChecked = false;
                    }
                    isSelectAll = false;
                    setEdit();
                }

            }
        });
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                ids = "";
                // Builds a comma-separated string of checked ware_ids and strips the trailing
                // comma: checked ids a and b give "a,b,", which is sent as "a,b". With nothing
                // checked, no request is made.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isChecked) {
                        ids = ids + list.get(i).ware_id + ",";
                    }
                }
                if (ids.length() > 0) {
                    delete(ids.substring(0, ids.length() - 1));
                }
            }
        });

        iv_is_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the flipped select-all state to every row, then redraws the list and the
                // icon.
                isSelectAll = !isSelectAll;
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isChecked = isSelectAll;
                }
                adapter.refresh(list);
                iv_is_select.setSelected(isSelectAll);
            }
        });
    }

    ImageView iv_is_select;
    boolean isEditModel = false;
    /**
     * True only while every row is checked; the check callback, the select-all button, the edit
     * toggle and a delete that empties the list keep it in step.
     */
    boolean isSelectAll = false;
    RelativeLayout ll_is_select_edit;

    /**
     * Matches the title-bar text, the select-all bar and its icon to isEditModel and isSelectAll.
     */
    private void setEdit() {
        if (isEditModel) {
            topView.setRightOneText(getResources().getString(R.string.finish));
            ll_is_select_edit.setVisibility(View.VISIBLE);
        } else {
            topView.setRightOneText(getResources().getString(R.string.edit_collect));
            ll_is_select_edit.setVisibility(View.GONE);
        }

        iv_is_select.setSelected(isSelectAll);
    }

    /**
     * Load-more cursor, overwritten from data.time after every successful getList of any type.
     */
    String refreshTime = "";

    /**
     * type 0 is the first load, 1 a pull-down refresh and 2 a pull-up load-more. Types 0 and 1
     * replace list and type 2 appends to it; time is sent to the server as the paging cursor.
     */
    public void getList(final String time, final int type) {
        showDialog();
        APIService.getList(new Observer<GetCollectListResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showTast(getResources().getString(R.string.net_not_work));
                if (type == 1) {
                    pullToRefresh.refreshFinish(1);
                } else if (type == 2) {
                    pullToRefresh.loadmoreFinish(1);
                }
            }

            @Override
            public void onNext(GetCollectListResponse collectListResponse) {
                dismissDialog();
                if (collectListResponse != null) {
                    if (collectListResponse.code == 200) {
                        refreshTime = collectListResponse.data.time;
                        if (type == 0) {
                            list.clear();
                            list.addAll(collectListResponse.data.wares);
                        } else if (type == 1) {
                            pullToRefresh.refreshFinish(0);
                            list.clear();
                            list.addAll(collectListResponse.data.wares);
                        } else if (type == 2) {
                            pullToRefresh.loadmoreFinish(0);
                            list.addAll(collectListResponse.data.wares);
                        }
                        adapter.refresh(list);
                        refreshView();
                    } else {
                        if (type == 1) {
                            pullToRefresh.refreshFinish(1);
                        } else if (type == 2) {
                            pullToRefresh.loadmoreFinish(1);
                        }
                        CodeUtil.getErrorCode(MyCollectActivity.this, collectListResponse);
                    }
                } else {
                    if (type == 1) {
                        pullToRefresh.refreshFinish(1);
                    } else if (type == 2) {
                        pullToRefresh.loadmoreFinish(1);
                    }
                    showTast(getResources().getString(R.string.net_not_work));
                }
            }
        }, time);
    }

    /**
     * Rows currently shown; the adapter, every selection handler and refreshView work on this
     * list.
     */
    List<CollectModel> list = new ArrayList<>();
    String ids = "";

    private void delete(String id) {

        showDialog();
        APIService.deleteCollect(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showTast(getResources().getString(R.string.net_not_work));
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null) {
                    if (baseModel.code == 200) {
                        // Removes checked rows in place, and i-- looks again at the index the next
                        // row has shifted into. For rows [x checked, y checked, z], removing x
                        // moves y to index 0, where it is checked again and removed, leaving [z].
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isChecked) {
                                list.remove(list.get(i));
                                i--;
                            }
                        }

                        // If nothing is left, edit mode is switched off and setEdit hides the
                        // select-all bar, because the empty list hides the edit action that would
                        // otherwise leave the mode.
                        if (list.size() == 0) {
                            isEditModel = false;
                            isSelectAll = false;
                            adapter.refreshEdit(list, isEditModel);
                            setEdit();
                        } else {
                            adapter.refresh(list);
                        }

                        refreshView();
                    } else {
                        CodeUtil.getErrorCode(MyCollectActivity.this, baseModel);
                    }
                } else {
                    showTast(getResources().getString(R.string.net_not_work));
                }
            }
        }, id);
    }

    /**
     * With an empty list, shows the empty layout and clears the title-bar action; otherwise
     * restores the action text and the select-all bar for the current mode, in the same way as
     * setEdit.
     */
    private void refreshView() {
        if (list.size() == 0) {
            ll_none_collect.setVisibility(View.VISIBLE);
            topView.setRightOneText("");
        } else {
            ll_none_collect.setVisibility(View.GONE);

            if (isEditModel) {
                topView.setRightOneText(getResources().getString(R.string.finish));
                ll_is_select_edit.setVisibility(View.VISIBLE);
            } else {
                topView.setRightOneText(getResources().getString(R.string.edit_collect));
                ll_is_select_edit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog and any open cart dialog so neither window outlives the
        // activity.
        dismissDialog();
        if (mShoppingCarDialog != null && mShoppingCarDialog.isShowing()) {
            mShoppingCarDialog.dismiss();
        }
    }

    private void showTast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
}
