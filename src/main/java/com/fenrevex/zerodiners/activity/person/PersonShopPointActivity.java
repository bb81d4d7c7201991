/*
 * Shows a user's shopping-credit statement one calendar month at a time, with the balance handed
 * in by the caller shown in a list header. The current month, or one picked in the month dialog,
 * goes through getTimeParam, which turns it into a first-day and last-day date range. getRecord
 * then fetches that range from the statement endpoint with OkHttp off the main thread. setData
 * flattens each record's remarks JSON into rows in the shared list and sorts the list newest
 * first. The network callback then posts messages to handler, which ends the pull-to-refresh
 * animation and redraws the adapter on the main thread. A month load replaces the list, while a
 * pull-down requests the next page and appends it.
 */
package com.fenrevex.zerodiners.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.person.PersonJifenAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.CreditItemModel;
import com.fenrevex.zerodiners.bean.net.CreditStateItem;
import com.fenrevex.zerodiners.bean.net.CreditStateModel;
import com.fenrevex.zerodiners.dialog.SelectPersonPointDialog;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.view.TopView;
import com.fenrevex.zerodiners.view.pulltorefresh.PullToRefreshLayout;
import com.fenrevex.zerodiners.view.pulltorefresh.PullableListView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

// 个人中心购物积分
public class PersonShopPointActivity extends BaseBusinessActivity {
    TopView topView;
    /**
     * Rows shown by the adapter: a month load (type 0) clears it first, a pull-down (type 1)
     * appends to it, and setData re-sorts the whole list each time.
     */
    List<CreditItemModel> list = new ArrayList<>();
    SelectPersonPointDialog dialog;
    /**
     * Last month picked in the dialog, as a "yyyy-MM" string that dateFormat parses; it is handed
     * back to each new dialog's constructor.
     */
    String selectTime="";
    /**
     * dateFormat parses a month string into the first day of that month; sdf formats the range
     * bounds as yyyy-MM-dd for the query.
     */
    SimpleDateFormat dateFormat;
    SimpleDateFormat sdf;
    /**
     * Inclusive date bounds sent as transaction_date_from/to; set only by getTimeParam, and read
     * when getRecord builds its URL.
     */
    String startTimeString="";
    String endTimeString="";
    PullToRefreshLayout pull_to_refresh;
    PullableListView listView;
    PersonJifenAdapter adapter;
    /**
     * One-based page number sent with every request; limit is the page size.
     */
    int page=1;
    int limit=25;
    /**
     * Scratch rows for one response; cleared at the start of each setData before being appended to
     * list.
     */
    List<CreditItemModel> tempList=new ArrayList<>();
    TextView tv_no_record_tip;
    TextView tv_money;
    View headView;
    /**
     * Balance text from the "userPoint" extra, shown unchanged in the header; it stays null when
     * the intent has no extras.
     */
    String userPoint;
    /**
     * Sign prefix and refund label for the record setData is handling; both are reset per record.
     */
    String fuhao="";
    String tuikuan="";
    @Override
    protected void initData() {
        super.initData();
        Bundle bundle=this.getIntent().getExtras();
        if(bundle!=null){
            // initView shows this value in the header, so it must be read here before initView
            // runs.
            userPoint=bundle.getString("userPoint");
        }

    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_person_jifen);
        tv_no_record_tip=(TextView) findViewById(R.id.tv_no_record_tip);
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setRightOneText(getResources().getString(R.string.select_record_by_time));
        topView.setTitle(getResources().getString(R.string.shop_record));
        pull_to_refresh=(PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        pull_to_refresh.setPullDownEnable(true);
        pull_to_refresh.setPullUpEnable(false);
        listView=(PullableListView) findViewById(R.id.listView);
        headView=LayoutInflater.from(PersonShopPointActivity.this).inflate(R.layout.header_shop_point,null);
        tv_money=(TextView) headView.findViewById(R.id.tv_money);
        tv_money.setText(userPoint);
        // The header is added before setAdapter, an order older ListView versions require.
        listView.addHeaderView(headView);
        adapter=new PersonJifenAdapter(PersonShopPointActivity.this);
        listView.setAdapter(adapter);

        sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. For month 3 the string ends in "-3", which
        // dateFormat parses as midnight on the 1st of that month.
        int month = calendar.get(Calendar.MONTH) + 1;
        try {
            // If parsing throws, the exception is ignored and no first load is requested.
            getTimeParam(dateFormat.parse(year + "-" + month));
        } catch (Exception e) {
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        adapter.setOnMyClickListener(new PersonJifenAdapter.onListViewItemClickListener() {
            @Override
            public void onclick(CreditItemModel data) {
                // The detail screen receives the row's time, name and money; name may hold several
                // "||"-joined parts that it splits.
                Intent intent=new Intent(PersonShopPointActivity.this,ShopPointActivity.class);
                intent.putExtra("time",data.time);
                intent.putExtra("name",data.name);
                intent.putExtra("money",data.money);
                startActivity(intent);
            }
        });

        pull_to_refresh.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down asks for the next page and appends it. onFailure gives the page
                // back, so a failed pull retries the same page.
                page++;
                getRecord(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        topView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
            @Override
            public void onClickRight(View tv) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                // The picker opens only when the device clock is at or past the year and month
                // tested here; an earlier clock shows the invalid-time toast.
                if (year - 2017 >= 0) {
                    if (year == 2017 && month < 11) {
                        toast("时间不合法");
                    } else {
                        // Kept in a field so onDestroy can dismiss it if it is still showing.
                        dialog = new SelectPersonPointDialog(PersonShopPointActivity.this, R.style.my_dialog, selectTime);
                        dialog.setOnSetReminListener(new SelectPersonPointDialog.OnSetRemindListener() {
                            @Override
                            public void onClick(String time) {
                                selectTime = time;
                                try {
                                    // Picking a month restarts paging at 1; getTimeParam then
                                    // makes a type 0 load, which replaces the list.
                                    page=1;
                                    getTimeParam(dateFormat.parse(selectTime));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }else{
                    toast("时间不合法");
                }
            }
        });
    }

    /**
     * The range starts at the given Date and ends one month later minus 1 ms, the last millisecond
     * of that month. For the 1st of a 30-day month at midnight, endTime falls at 23:59:59.999 on
     * the 30th, so the strings are "-01" and "-30". It always ends with a replacing load.
     */
    public void getTimeParam(Date date){
        long startTime = date.getTime();
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        ca.add(Calendar.MONTH, 1);
        Date lastDate = ca.getTime();
        long endTime = lastDate.getTime() - 1;
        LogUtil.e(sdf.format(startTime) + " >>>>>>>>   " + sdf.format(endTime));
        startTimeString = sdf.format(startTime);
        endTimeString = sdf.format(endTime);
        getRecord(0);
    }

    /**
     * type 0 replaces the list and type 1 appends to it. The base URL comes from SpManager with a
     * built-in default, and the query uses the range and page fields as they stand at call time.
     * OkHttp runs the callbacks on a background thread, so every UI update goes through handler.
     */
    private void getRecord(final int type) {
        // The progress dialog is dismissed only in handler case 2, which every success and failure
        // path reaches.
        showDialog();
        String url = SpManager.getInstance().getString("COINRECORDURL", "https://api.credits-service.example/v1/credits/statement") + "?transaction_date_from=" + startTimeString + "&transaction_date_to=" + endTimeString+"&page="+page+"&limit="+limit;
        LogUtil.e("url >>>> " + url);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + SpManager.getInstance().getString(SpManager.TOKEN, ""))
                .addHeader("Accept", "application/json")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed pull-down also has to end the refresh animation (message 0) and gives
                // its page back, so the next pull asks for it again. A month load only needs
                // message 2.
                if(type==1){
                    page--;
                    handler.sendEmptyMessage(0);
                }else {
                    handler.sendEmptyMessage(2);
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // A response body can be read only once, so the string is kept in data.
                    String data=response.body().string();
                    CreditStateModel dataModel=new Gson().fromJson(data,CreditStateModel.class);
                    LogUtil.e("data >>>>>>"+new Gson().toJson(dataModel));
                    // A month load posts 2 directly. A pull-down posts 1, which ends the refresh
                    // animation and then posts 2.
                    if(type==0){
                        list.clear();
                        setData(dataModel.data);
                        handler.sendEmptyMessage(2);
                    }else{
                        setData(dataModel.data);
                        handler.sendEmptyMessage(1);
                    }
                }else{
                    // An error status (an expired token, a server error) ends the load as a
                    // failure does.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * debit above zero marks spending, shown with "- ". Anything else is a refund, shown with "+ "
     * and the refund label before the name. Each element of the remarks JSON array becomes one
     * row: its wareName is itself a JSON string with "ch" and "en" names, and its credits field
     * becomes the amount. For example, debit "12.5" with an element whose credits are "3" gives
     * money "- 3.00".
     */
    private void setData(List<CreditStateItem> data) {
        tempList.clear();
        for (int i = 0; i < data.size(); i++) {
            LogUtil.e(i+">>> "+new Gson().toJson(data.get(i).attributes));
            tuikuan="";
            if(Double.parseDouble(data.get(i).attributes.debit)>0) {
                fuhao="- ";
            }else{
                fuhao="+ ";
                tuikuan=getResources().getString(R.string.tui_kuan)+" ";
            }
            // A record with null or empty remarks adds no rows.
            if(data.get(i).attributes.remarks!=null && !"".equals(data.get(i).attributes.remarks)) {
                try {
                    JSONArray jsonArary = new JSONArray(data.get(i).attributes.remarks);
                    for (int j = 0; j < jsonArary.length(); j++) {
                        CreditItemModel model = new CreditItemModel();
                        String wareName = jsonArary.getJSONObject(j).getString("wareName");
                        JSONObject jsonObject =new JSONObject(wareName);
                        model.name =tuikuan +jsonObject.getString("ch");
                        model.name_en =tuikuan +jsonObject.getString("en");
                        String moneyString = jsonArary.getJSONObject(j).getString("credits");
                        // Amounts always show two decimals, so 5 becomes "5.00".
                        DecimalFormat df = new DecimalFormat("0.00");
                        model.money=fuhao+df.format(Double.parseDouble(moneyString));
                        model.time = data.get(i).attributes.created_at;
                        model.orderId = data.get(i).attributes.order_no;
                        // Rows are inserted at the front of tempList, which reverses their order;
                        // the sort below sets the final order anyway.
                        tempList.add(0,model);
                    }
                } catch (Exception e) {
                    LogUtil.e(">>>>>>> "+e.getMessage());
                    e.printStackTrace();
                }
            }
        }
         list.addAll(tempList);

        // created_at is parsed with this pattern in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        // 按时间倒序排列，null 排在最后
        Collections.sort(list,new Comparator<CreditItemModel>() {
            @Override
            public int compare(CreditItemModel o1, CreditItemModel o2) {
                int result = 0;
                if (o1 != null && o2 != null) {
                    long timeDiffer = 0;
                    try {
                        // Subtracting o1 from o2 puts newer times first. If either time fails to
                        // parse, the difference stays 0 and the pair counts as equal.
                        timeDiffer = simpleDateFormat.parse(o2.time).getTime() - simpleDateFormat.parse(o1.time).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (timeDiffer > 0) {
                        result = 1;
                    } else if (timeDiffer < 0) {
                        result = -1;
                    }
                } else if (o1 == null && o2 != null) {
                    result = 1;
                } else if (o1 != null && o2 == null) {
                    result = -1;
                } else {
                    result = 0;
                }
                return result;
            }
        });
    }
    /**
     * The no-argument Handler binds to the thread that creates it; since this field is set up with
     * the activity on the main thread, handleMessage runs there. Case 0 follows a failed pull and
     * case 1 a successful one; both pass a status to refreshFinish and then chain into case 2.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    pull_to_refresh.refreshFinish(1);
                    handler.sendEmptyMessage(2);
                    break;
                case 1:
                    pull_to_refresh.refreshFinish(0);
                    handler.sendEmptyMessage(2);
                    break;
                case 2:
                    dismissDialog();
                    // The empty-record tip shows only when list ends up empty after the load.
                    if(list.size()==0){
                        tv_no_record_tip.setVisibility(View.VISIBLE);
                    }else{
                        tv_no_record_tip.setVisibility(View.GONE);
                    }
                    adapter.refresh(list);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the month dialog and the progress dialog are dismissed so neither outlives the
        // activity window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dismissDialog();
    }
}
