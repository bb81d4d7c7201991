/*
 * Lists the commodities of one category passed in through the fragment arguments, with paging, a
 * sub-category tag bar and sort choices. initView reads the category, takes its first sub-category
 * as the default filter and loads the first page. initWidgetActions then hooks up the sort
 * buttons, the sort popup and the tag bar. Every trigger leads into getCommodityList, which sends
 * the top-level category id along with the shared fields classifyIdTwo, sortBy and offset.
 * Changing a filter field and then calling with refreshType 0 restarts the list from the first
 * page under the new filter.
 */
package com.fenrevex.zerodiners.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.MainChirldenOtherListAdapter;
import com.fenrevex.zerodiners.base.BaseFragment;
import com.fenrevex.zerodiners.bean.GetClassesModel;
import com.fenrevex.zerodiners.bean.GetCommodityListRequestModel;
import com.fenrevex.zerodiners.bean.WareListInfosModel;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.CommodityTypePopupWindowN;
import com.fenrevex.zerodiners.view.MainTypeLayout;
import com.fenrevex.zerodiners.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class MainChirldenFragment extends BaseFragment {

    ListView elistview;
    PullToRefreshLayout pull_refresh;

    private RelativeLayout rl_all;
    /**
     * Sub-category filter sent with each request. An empty string means none is chosen, which is
     * also its value when the category has no sub-types.
     */
    String classifyIdTwo = "";
    /**
     * Paging cursor from the last 200 answer; a refresh resets it to "0" before the call.
     */
    String offset = "0";
    private CommodityTypePopupWindowN popupWindow;
    /**
     * Sort code sent to the server. It starts at "0", and only the click handlers below change it,
     * to values from "0" to "4".
     */
    private String sortBy = "0";
    private MainChirldenOtherListAdapter adapter;
    private TextView tv_xiaoliang;
    private TextView tv_xinpin;
    private MainTypeLayout search;
    /**
     * The category this page lists, read from the "type" argument. Its id is the first-level
     * filter of every request.
     */
    GetClassesModel classesModel;
    List<WareListInfosModel> list = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_page_childen_other, container, false);
    }

    @Override
    protected void initView(View view) {
        elistview = (ListView) view.findViewById(R.id.elistview);
        pull_refresh = (PullToRefreshLayout) view.findViewById(R.id.pull_refresh);
        rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
        pull_refresh.setPullDownEnable(true);
        pull_refresh.setPullUpEnable(true);
        adapter = new MainChirldenOtherListAdapter(mContext);
        elistview.setAdapter(adapter);
        tv_xinpin = (TextView) view.findViewById(R.id.tv_xinpin);
        tv_xiaoliang = (TextView) view.findViewById(R.id.tv_xiaoliang);
        search = (MainTypeLayout) view.findViewById(R.id.search);
        // The fragment must be created with arguments holding a GetClassesModel under "type",
        // because the lines below call methods on it directly.
        classesModel = (GetClassesModel) getArguments().getSerializable("type");
        LogUtil.e("======GetClassesModel====>" + new Gson().toJson(classesModel));
        // The tag bar is hidden when the category has no sub-types, and otherwise filled with
        // them.
        if (classesModel.getTypes() == null || classesModel.getTypes().size() == 0)
            search.setVisibility(View.GONE);
        else
            search.setHotSearch(classesModel.getTypes());

        // The first sub-type becomes the starting filter, so the opening load is already narrowed
        // to it. Example: sub-types [A, B] make the first request carry A's id.
        if (classesModel.getTypes() != null && classesModel.getTypes().size() > 0) {
            classifyIdTwo = classesModel.getTypes().get(0).getId();
        }
        getCommodityList(0, classesModel.getId());
        pull_refresh.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getCommodityList(0, classesModel.getId());
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getCommodityList(1, classesModel.getId());
            }
        });
    }

    /**
     * Each handler sets a filter field first and only then refreshes, because getCommodityList
     * reads the fields at call time.
     */
    @Override
    protected void initWidgetActions() {
        tv_xinpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy = "2";
                getCommodityList(0, classesModel.getId());
            }
        });
        tv_xiaoliang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy = "1";
                getCommodityList(0, classesModel.getId());
            }
        });

        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpWindow(v);
            }
        });
        // A null subType clears the sub-category filter, and any other tag becomes the filter.
        // Both cases reload from the first page.
        search.setOnTagClickListener(new MainTypeLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, GetClassesModel subType) {
                if (subType == null) {
                    classifyIdTwo = "";
                } else {
                    LogUtil.e("=====s==>" + subType.getName());
                    classifyIdTwo = subType.getId();
                }
                getCommodityList(0, classesModel.getId());
            }
        });
    }

    /**
     * Marks the anchor view as selected while the popup is open; the dismiss listener clears the
     * mark. The popup is built once and reused, and both listeners are set again on every show.
     */
    public void showPopUpWindow(final View view) {
        view.setSelected(true);
        if (popupWindow == null)
            popupWindow = new CommodityTypePopupWindowN(mContext);
        popupWindow.showWindow(view);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setSelected(false);
            }
        });
        popupWindow.setMainPopupWindowInterface(new CommodityTypePopupWindowN.MainPopupWindowInterface() {
            @Override
            public void onClick(String position, String firstName) {
                popupWindow.dismiss();
                // Popup positions map to sort codes: "1" gives "4", "2" gives "3", and any other
                // position, null included, gives "0".
                if ("1".equals(position)) {
                    sortBy = "4";
                } else if ("2".equals(position)) {
                    sortBy = "3";
                } else {
                    sortBy = "0";
                }
                getCommodityList(0, classesModel.getId());
            }
        });
    }

    /**
     * refreshType 0 reloads from offset "0" and replaces the shown items, while any other value
     * appends the next page. classifyIdOne comes from the caller; the sub-category, sort and
     * offset come from fields.
     */
    public void getCommodityList(final int refreshType, String classifyIdOne) {
        if (refreshType == 0) {
            //刷新
            offset = "0";
        }
        APIService.getCommodityList(new Observer<GetCommodityListRequestModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A transport error leaves the list and the offset as they were and only ends the
                // pull gesture as failed.
                if (refreshType == 0) {
                    pull_refresh.refreshFinish(1);
                } else {
                    pull_refresh.loadmoreFinish(1);
                }
                CodeUtil.getErrorCode(mContext, null);
            }

            @Override
            public void onNext(GetCommodityListRequestModel getCommodityListRequestModel) {
                if (getCommodityListRequestModel != null && getCommodityListRequestModel.code == 200) {
                    offset = getCommodityListRequestModel.data.offset;
                    // On a refresh the old items are cleared only once an answer has arrived, so a
                    // failed refresh keeps the previous page on screen.
                    if (refreshType == 0) {
                        pull_refresh.refreshFinish(0);
                        list.clear();
                    } else {
                        pull_refresh.loadmoreFinish(0);
                    }
                    // Both branches append, so after a refresh the cleared list holds just this
                    // page. Example: 10 shown items plus a load-more of 10 give 20, while a
                    // refresh returning 10 gives 10.
                    list.addAll(getCommodityListRequestModel.data.array);
                    adapter.refreshDate(list);
                } else {
                    CodeUtil.getErrorCode(mContext, getCommodityListRequestModel);
                    if (refreshType == 0) {
                        pull_refresh.refreshFinish(1);
                    } else {
                        pull_refresh.loadmoreFinish(1);
                    }
                }
            }
        }, classifyIdOne, classifyIdTwo, sortBy, offset);
    }

}
