/*
 * Shows a list of countries for the user to pick from, and returns the chosen country's en and ch
 * values to the caller as an activity result. The list comes from the JSON cached in SpManager
 * under KEY_COUNTRY_LIST. If that cache is empty, it comes from the intent extra and is then
 * cached. initView shows the list unsorted, then sortData sorts it on a worker thread, puts the
 * currently stored country first and builds a first-letter index. Both go to the adapter and the
 * SideBar on the UI thread, and the SideBar uses that index to scroll the list to the first row of
 * a letter.
 */
package com.fenrevex.zerodiners.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.SelectLocationAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.GetHomeModel;
import com.fenrevex.zerodiners.utils.LanguageUtil;
import com.fenrevex.zerodiners.utils.PinyinUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.view.SideBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectLocationActivity extends BaseBusinessActivity {


    /**
     * Intent extra key for the serializable country list, used when nothing is cached.
     */
    public static final String KEY_COUNTRIES = "COUNTRIES";
    private ListView mListView;
    private SideBar mSideBar;
    private List<GetHomeModel.Country> mData;
    private SelectLocationAdapter mAdapter;
    /**
     * Letters in the order they first appear in the sorted list; built in sortData and handed to
     * the SideBar.
     */
    private List<String> mIndexList = new ArrayList<String>();
    /**
     * Maps each letter to the row where it first appears; read by the SideBar listener to scroll.
     */
    private Map<String, Integer> mIndexMap = new HashMap<String, Integer>();

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_select_location);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSideBar = (SideBar)findViewById(R.id.sidebar);
        mSideBar.setOnSelectIndexItemListener(new SideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // The letters come from mIndexList, so each one has an entry in the map; the
                // chosen row is scrolled to the top over 200 ms.
                mListView.smoothScrollToPositionFromTop(mIndexMap.get(index), 0, 200);
            }

            private int mLastPosition ;
        });
        mListView = (ListView)findViewById(R.id.list);
        String cl = SpManager.getInstance().getString(SpManager.KEY_COUNTRY_LIST, "");
        Gson gson = new Gson();
        // An empty or missing cache gives a null or empty array, and the code falls through to the
        // intent extra.
        GetHomeModel.Country [] countries =  gson.fromJson(cl, GetHomeModel.Country [].class);
        if (countries != null && countries.length > 0) {
            // Arrays.asList wraps the array in a fixed-size list, and sorting it in place is
            // allowed.
            mData = Arrays.asList(countries);
        } else {
            mData  = (ArrayList<GetHomeModel.Country>)getIntent().getSerializableExtra(KEY_COUNTRIES);
            // The list is cached so later opens read it from SpManager instead of the intent.
            SpManager.getInstance().putString(SpManager.KEY_COUNTRY_LIST, new Gson().toJson(mData));
        }
        mAdapter = new SelectLocationAdapter(SelectLocationActivity.this,null);
        mAdapter.refreshData(mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // mData is the same list that sortData sorts in place, so position indexes the
                // sorted order.
                intent.putExtra(SpManager.KEY_COUNTRY,mData.get(position).en);
                intent.putExtra(SpManager.KEY_COUNTRY_CH,mData.get(position).ch);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // A null list is left unsorted and the index stays empty.
        if(mData !=null) sortData(mData);
    }

    private void sortData( final List<GetHomeModel.Country> data) {
        // The progress dialog stays up until the UI-thread step at the end of the worker dismisses
        // it.
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Collections.sort(data, new Comparator<GetHomeModel.Country>() {
                    @Override
                    public int compare(GetHomeModel.Country obj1, GetHomeModel.Country obj2) {
                        // A null first item compares equal, while a non-null first item against a
                        // null second one keeps -1 and goes first.
                        int ret = -1;
                        if (obj1 == null ) {
                            ret = 0;
                        } else if (obj2 != null) {
                            if(LanguageUtil.MachineLanguageIsCH()) {
                                // An item counts as the stored country when its en equals
                                // KEY_COUNTRY (default "China"), when the pinyin of its ch equals
                                // that same value, or when its ch equals KEY_COUNTRY_CH. If the
                                // second item matches, the result is 1, so it moves ahead of the
                                // first.
                                if(obj2.en.equals(SpManager.getInstance().getString(SpManager.KEY_COUNTRY,"China"))
                                        || PinyinUtil.getInstance().getPinYin(obj2.ch).equals(SpManager.getInstance().getString(SpManager.KEY_COUNTRY,"China"))
                                        ||obj2.ch.equals(SpManager.getInstance().getString(SpManager.KEY_COUNTRY_CH,"中国大陆"))) {
                                    ret = 1;
                                } else if (obj1.en.equals(SpManager.getInstance().getString(SpManager.KEY_COUNTRY,"China"))
                                        || PinyinUtil.getInstance().getPinYin(obj1.ch).equals(SpManager.getInstance().getString(SpManager.KEY_COUNTRY,"China"))
                                        ||obj1.ch.equals(SpManager.getInstance().getString(SpManager.KEY_COUNTRY_CH,"中国大陆"))){
                                    // the selected country keeps ret = -1 and goes first
                                } else {
                                    if (LanguageUtil.MachineLanguageIsCH()) {
                                        // The pinyin field is filled here, as a side effect of
                                        // comparing, so the index loop can read it later; in
                                        // Chinese mode it holds the pinyin of ch.
                                        obj1.pinyin = PinyinUtil.getInstance().getPinYin(obj1.ch);
                                        obj2.pinyin = PinyinUtil.getInstance().getPinYin(obj2.ch);
                                        ret = PinyinUtil.getInstance().getPinYin(obj1.ch).compareTo(PinyinUtil.getInstance().getPinYin(obj2.ch));
                                    } else {
                                        ret = obj1.en.compareTo(obj2.en);

                                    }
                                }
                            } else {
                                if(obj2.en.equals(SpManager.getInstance().getString(SpManager.KEY_COUNTRY,"China"))
                                        || PinyinUtil.getInstance().getPinYin(obj2.ch).equals(SpManager.getInstance().getString(SpManager.KEY_COUNTRY,"China"))
                                        ||obj2.ch.equals(SpManager.getInstance().getString(SpManager.KEY_COUNTRY_CH,"中国大陆"))) {
                                    ret = 1;
                                } else if (obj1.en.equals(SpManager.getInstance().getString(SpManager.KEY_COUNTRY,"China"))
                                        || PinyinUtil.getInstance().getPinYin(obj1.ch).equals(SpManager.getInstance().getString(SpManager.KEY_COUNTRY,"China"))
                                        ||obj1.ch.equals(SpManager.getInstance().getString(SpManager.KEY_COUNTRY_CH,"中国大陆"))){
                                    // the selected country keeps ret = -1 and goes first
                                } else {
                                    // Outside Chinese mode, the en name serves as both the index
                                    // key and the sort key.
                                    obj1.pinyin = obj1.en;
                                    obj2.pinyin = obj2.en;
                                    ret = obj1.en.compareTo(obj2.en);
                                }
                            }
                        }
                        return ret;
                    }
                });
                mData = data;

                // The list is already sorted, so the first row with each leading letter becomes
                // that letter's target. For example, in English mode with none stored, Albania,
                // Algeria and Brazil give letters A and B at rows 0 and 2. Items with an empty
                // pinyin are skipped, and the comparator never assigns one to an item matched as
                // the stored country.
                for (int i = 0; i < data.size(); i++) {
                    GetHomeModel.Country country = data.get(i);
                    String pingyin = country.pinyin;
                    if (!TextUtils.isEmpty(pingyin) && !(mIndexMap.containsKey(Character.toString(pingyin.charAt(0))))) {
                        mIndexList.add(Character.toString(pingyin.charAt(0)));
                        mIndexMap.put(Character.toString(pingyin.charAt(0)), i);
                    }
                }

                // The adapter and the SideBar are view objects, so they are updated back on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.refreshData(data);
                        mSideBar.setIndexItems(mIndexList.toArray(new String[mIndexList.size()]));
                        dismissDialog();
                    }
                });
            }
        }).start();
    }

}
