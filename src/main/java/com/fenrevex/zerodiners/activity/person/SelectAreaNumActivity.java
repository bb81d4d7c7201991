/*
 * Lets the user pick a country or region dialling code and returns it to the calling activity.
 * readAreaJson loads a raw JSON object that maps area names to codes, wraps each pair with the
 * first character PinyinUtil gives for the name, and sorts by that character. initView then shows
 * this list. Typing filters it into searchList by substring of the area name, and clearing the box
 * shows the full list again. Tapping a row sets RESULT_OK with "num" and "area" extras and
 * finishes.
 */
package com.fenrevex.zerodiners.activity.person;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.person.SelectAreaNumAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.AreaAndPhone;
import com.fenrevex.zerodiners.utils.LanguageUtil;
import com.fenrevex.zerodiners.utils.PinyinUtil;
import com.fenrevex.zerodiners.utils.ResourceUtil;
import com.fenrevex.zerodiners.view.TopView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

// 请选择 国家地区
public class SelectAreaNumActivity extends BaseBusinessActivity {
    TopView topView;
    ListView listView;
    SelectAreaNumAdapter adapter;
    private EditText searchEdit;
    /**
     * The full list is filled once in initData and must be ready before initView hands it to the
     * adapter; searchList is reused for each filter.
     */
    ArrayList<AreaAndPhone> list = new ArrayList<>();
    ArrayList<AreaAndPhone> searchList = new ArrayList<>();
    String searchStr = "";


    @Override
    protected void initData() {
        super.initData();
        readAreaJson();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.select_area_code);
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.country_and_area));
        listView = (ListView) findViewById(R.id.listView);
        adapter = new SelectAreaNumAdapter(SelectAreaNumActivity.this);
        listView.setAdapter(adapter);
        adapter.refresh(list);
        searchEdit = (EditText) findViewById(R.id.edit);
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The filter is rebuilt from the full list on every edit, so deleting characters
                // widens the results again.
                searchStr = searchEdit.getText().toString();
                if (searchStr.length() > 0) {
                    getSearchList(searchStr);
                    adapter.refresh(searchList);
                } else {
                    adapter.refresh(list);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row data comes from the view tag the adapter set. A row without a holder or data
                // is ignored, and the activity stays open.
                SelectAreaNumAdapter.ViewHolder holder = (SelectAreaNumAdapter.ViewHolder) view.getTag();
                if (null != holder && null != holder.data) {
                    Intent intent = new Intent();
                    intent.putExtra("num", holder.data.getNum());
                    intent.putExtra("area", holder.data.getArea());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 搜索查询区号
     *
     * @param str 搜索字符串
     */
    private void getSearchList(String str) {
        // The match is a plain case-sensitive String.contains on the area name. A query with no
        // match leaves searchList empty, and the list shows no rows.
        searchList.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getArea().contains(str)) {
                searchList.add(list.get(i));
            }
        }
    }


    // 读取国家地区和区号
    private void readAreaJson() {
        ResourceUtil resourceUtil = ResourceUtil.getInstance(this);
        String areaNumber;
        if (LanguageUtil.MachineLanguageIsCH(this)) {
            areaNumber = resourceUtil.readTextFileFromRawResourceId(this, R.raw.area_num_ch);
        } else {
            areaNumber = resourceUtil.readTextFileFromRawResourceId(this, R.raw.area_num_ch);
        }
        Gson gson = new Gson();
        // The keys are area names and the values are their codes, per how the pairs are used
        // below.
        Map<String, String> areaNumberMap = gson.fromJson(areaNumber, new TypeToken<Map<String, String>>() {
        }.getType());
        Iterator iter = areaNumberMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            // This first character is the sort key used below.
            String val = PinyinUtil.getInstance().getFirstChar(key);
            AreaAndPhone areaAndPhone = new AreaAndPhone(areaNumberMap.get(key), key, val);
            list.add(areaAndPhone);
        }

        // Collections.sort is stable, so areas sharing a first character keep the map's iteration
        // order; keys are compared lexicographically.
        Collections.sort(list, new Comparator<AreaAndPhone>() {
            @Override
            public int compare(AreaAndPhone lhs, AreaAndPhone rhs) {
                return lhs.getFirst().compareTo(rhs.getFirst());  // 升正序
            }
        });
    }
}
