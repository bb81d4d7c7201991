/*
 * Lets the user start a product search by typing a keyword or by tapping a tag in one of two
 * SearchAotuLayout views. `search` shows hot keywords, which are fetched from the server and
 * cached in SpManager under SearchHot, and `search_history` shows the user's past keywords.
 * initView restores both lists from their cached JSON and starts the network fetch, and each
 * search that records a keyword redraws the history through hasChange. Every search opens
 * SearchResultActivity with the keyword in the "searchKey" extra. The history is one in-memory
 * list of distinct strings, kept in insertion order and written back to SpManager as Gson JSON.
 */
package com.fenrevex.zerodiners.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.GetHotKeyModel;
import com.fenrevex.zerodiners.bean.GetHotKeyRequestModel;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.SearchAotuLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/*
* ## 搜索
*/

public class SearchCommodityActivity extends BaseBusinessActivity {


    SearchAotuLayout search;
    SearchAotuLayout search_history;
    EditText et_search;
    TextView tv_cancel;
    /**
     * Past keywords in the order they were first entered; a contains check before each add keeps
     * every entry unique. initView replaces it with the parsed list, and it is persisted as JSON
     * under SpManager.SearchHistory.
     */
    List<String> searchList = new ArrayList<String>();
    ImageView btn_clear;
    LinearLayout ll_has;
    View line;

    /**
     * Main-thread handler used only to delay the history save after a hot-tag tap.
     */
    Handler handler = new Handler();

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_search_commody);

        search = (SearchAotuLayout) findViewById(R.id.search);
        search_history = (SearchAotuLayout) findViewById(R.id.search_history);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        btn_clear = (ImageView) findViewById(R.id.btn_clear);
        ll_has = (LinearLayout) findViewById(R.id.ll_has);
        line = findViewById(R.id.line);

        // The request is asynchronous, so the cached hot keywords restored below can fill the tags
        // until onNext replaces them with the server's list.
        getHotSearchKey();

        String sear = SpManager.getInstance().getString(SpManager.SearchHistory, "");
        LogUtil.e("sear=====>"+sear);
        try {
            // With nothing saved yet, searchList keeps its empty initial list.
            if (!TextUtils.isEmpty(sear)) {
                searchList = new Gson().fromJson(sear, new TypeToken<List<String>>() {
                }.getType());
            }
        } catch (Exception e) {
            // Stored text that Gson can't parse is wiped so later starts skip it, and searchList
            // keeps its empty initial value.
            SpManager.getInstance().putString(SpManager.SearchHistory, "");
        }


        String searhot = SpManager.getInstance().getString(SpManager.SearchHot, "");
        LogUtil.e("searhot=====>"+searhot);
        try {
            if (!TextUtils.isEmpty(searhot)) {
                List<GetHotKeyModel> list = new Gson().fromJson(searhot, new TypeToken<List<GetHotKeyModel>>() {
                }.getType());
                // An empty cached list leaves the hot tags untouched.
                if (list.size() > 0) {
                    search.setHotSearch(list);
                }
            }
        } catch (Exception e) {
            // Unparseable cached hot keywords are wiped in the same way as the history.
            SpManager.getInstance().putString(SpManager.SearchHot, "");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing here picks up changes made while another screen was on top; it needs the views
        // found in initView.
        hasChange();
    }

    // 搜索记录是否显示更改
    public void hasChange() {
        // The whole history block ll_has is hidden while the list is empty and shown otherwise,
        // and the tags are rebuilt from the full list on each call.
        if (searchList.size() < 1) {
            ll_has.setVisibility(View.GONE);
        } else {
            ll_has.setVisibility(View.VISIBLE);
        }

        search_history.setHotSearchString(searchList);

    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();


        // Tapping a history tag only searches again; it changes neither the order nor the content
        // of the history.
        search_history.setOnTagClickListener(new SearchAotuLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, GetHotKeyModel bean) {
                Intent intent = new Intent(SearchCommodityActivity.this, SearchResultActivity.class);
                intent.putExtra("searchKey",bean.name);
                startActivity(intent);
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyAlertDialog dialog = new MyAlertDialog(SearchCommodityActivity.this, R.style.my_dialog);
                dialog.updateDialog(getResources().getString(R.string.confirm_clear_search), getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), false, true);
                dialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                    @Override
                    public void onClick(int TYPE) {
                        // 2: confirm button
                        if (TYPE == 2) {

                            // The in-memory list, the stored JSON and the view are cleared
                            // together so they stay in step; without the put, the old history
                            // would come back on the next start.
                            searchList.clear();
                            SpManager.getInstance().putString(SpManager.SearchHistory, "");
                            hasChange();

                        }
                        // The dialog is dismissed whichever button was pressed.
                        dialog.dismiss();
                    }
                });
            }
        });

        search.setOnTagClickListener(new SearchAotuLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, GetHotKeyModel bean) {
                // A hot keyword joins the in-memory history at once, so tapping the same tag again
                // adds nothing.
                if (!searchList.contains(bean.name)) {
                    searchList.add(bean.name);
                }

                Intent intent = new Intent(SearchCommodityActivity.this, SearchResultActivity.class);
                intent.putExtra("searchKey",bean.name);
                startActivity(intent);

                // Saving and redrawing run one second later on the main thread, after the results
                // screen has been started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SpManager.getInstance().putString(SpManager.SearchHistory, new Gson().toJson(searchList));
                        hasChange();
                    }
                }, 1000);

            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The text is used as typed. An empty field records and searches nothing.
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    return false;
                }
                // The exact text, spaces and case included, is the key, so the same keyword typed
                // twice stays one entry.
                if (!searchList.contains(et_search.getText().toString())) {
                    searchList.add(et_search.getText().toString());
                }

                // Unlike the hot-tag path, the save and redraw happen right away, before the
                // results screen opens.
                SpManager.getInstance().putString(SpManager.SearchHistory, new Gson().toJson(searchList));
                hasChange();

                Intent intent = new Intent(SearchCommodityActivity.this, SearchResultActivity.class);
                intent.putExtra("searchKey",et_search.getText().toString());
                startActivity(intent);

                // Returning false reports the action as not consumed, so the editor's default
                // handling still runs.
                return false;
            }

        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This button runs the same record-and-search steps as the editor action, and an
                // empty field does nothing.
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    return;
                }
                if (!searchList.contains(et_search.getText().toString())) {
                    searchList.add(et_search.getText().toString());
                }

                SpManager.getInstance().putString(SpManager.SearchHistory, new Gson().toJson(searchList));
                hasChange();


                Intent intent = new Intent(SearchCommodityActivity.this, SearchResultActivity.class);
                intent.putExtra("searchKey",et_search.getText().toString());
                startActivity(intent);

            }
        });

    }


    // 获取热门搜索
    public void getHotSearchKey() {

        // The results arrive later through the Observer callbacks below.
        APIService.getHotKey(new Observer<GetHotKeyRequestModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request passes null to the shared error handler, and the hot tags
                // already shown stay as they are.
                CodeUtil.getErrorCode(SearchCommodityActivity.this, null);
            }

            @Override
            public void onNext(GetHotKeyRequestModel getHotKeyRequestModel) {
                // Only code 200 counts as success. The fresh list is then cached as JSON for the
                // next start and replaces the tags now.
                if (getHotKeyRequestModel != null && getHotKeyRequestModel.code == 200) {

                    List<GetHotKeyModel> data = getHotKeyRequestModel.data;
                    SpManager.getInstance().putString(SpManager.SearchHot, new Gson().toJson(data));
                    search.setHotSearch(data);

                } else {
                    // A null or non-200 response goes to the same handler together with the
                    // response itself.
                    CodeUtil.getErrorCode(SearchCommodityActivity.this, getHotKeyRequestModel);
                }
            }
        });

    }

}
