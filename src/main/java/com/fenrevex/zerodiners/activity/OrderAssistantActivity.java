/*
 * Shows order-helper messages from one IM conversation, the one with the account in targetId, as a
 * pull-to-refresh list. initData finds or creates the conversation. initView loads its latest 20
 * messages into mMessageList and registers mMessageListener. Each listener callback rebuilds the
 * rows on the main thread through refresData, which keeps only messages of sub type 66 whose
 * content wraps an OrderAssistantModel as JSON. Pull-to-refresh asks the loader for older
 * messages, but rows change only when the listener fires.
 */
package com.fenrevex.zerodiners.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.OrderListAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.CustomerContentModel;
import com.fenrevex.zerodiners.bean.OrderAssistantModel;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper;
import com.fenrevex.zerodiners.view.TopView;
import com.fenrevex.zerodiners.view.xListview.XListView;

import java.util.ArrayList;
import java.util.List;

public class OrderAssistantActivity extends BaseBusinessActivity {
    TopView topView;
    XListView listview;
    OrderListAdapter adapter;
    String targetId = "lgsk_order_helper";
    List<YWMessage> mMessageList;
    YWConversation mConversation;
    /**
     * Rows given to the adapter, rebuilt from scratch on each refresData.
     */
    private List<OrderAssistantModel> list = new ArrayList<OrderAssistantModel>();
    /**
     * lastListSize and isRefresh are set in onRefresh and read by the next onItemUpdated to keep
     * the user's place in the list.
     */
    int lastListSize = 0;
    boolean isRefresh = false;

    @Override
    protected void initData() {
        super.initData();
        // Looked up by targetId first; only when none exists is an app contact made and a
        // conversation created for it.
        mConversation = AliKeyUtilHelper.getImcore().getConversationService().getConversationByUserId(targetId, "YOUR_APP_KEY");
        if (mConversation == null) {
            IYWContact appContact = YWContactFactory.createAPPContact(targetId, "YOUR_APP_KEY");
            mConversation = AliKeyUtilHelper.getImcore().getConversationService().getConversationCreater().createConversationIfNotExist(appContact);
        }
    }

    public void getlist() {
        // refresData is not called here, so no rows show until the listener's first callback.
        // mMessageList is never reassigned after this line, and refresData reads only this list.
        mMessageList = mConversation.getMessageLoader().loadMessage(20, null);
        LogUtil.e("=====mssage==>" + new Gson().toJson(mMessageList));
        mConversation.getMessageLoader().addMessageListener(mMessageListener);
    }

    IYWMessageListener mMessageListener = new IYWMessageListener() {
        @Override
        public void onInputStatus(byte b) {

        }

        @Override
        public void onItemUpdated() {
            // The work is posted to handler, which was created with the activity on the main
            // thread, because refresData and setSelection change views.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //加载完聊天数据
                    refresData();
                    if (isRefresh) {
                        isRefresh = false;
                        // After a pull-to-refresh, the selection moves by the number of newly
                        // loaded entries. For example, 20 entries before and 35 after selects
                        // row 15.
                        listview.setSelection(list.size() - lastListSize);
                    } else {
                        // Otherwise the list jumps to the newest row, the last one. An empty list
                        // is skipped, since the index would be -1.
                        if (list.size() > 0)
                            listview.setSelection(list.size() - 1);
                    }
                }
            });
        }

        @Override
        public void onItemComing() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresData();
                    if (list.size() > 0)
                        listview.setSelection(list.size() - 1);
                }
            });

        }
    };

    /**
     * Only its post method is used in this class.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;

        }
    };

    /**
     * 加载聊天数据
     */
    public void refresData() {
        // Clearing first makes each call a full rebuild, so a message is never counted twice
        // across calls.
        list.clear();
        for (YWMessage model : mMessageList) {
            LogUtil.e("==model.content====>" + model.getContent());
            // 66: custom message sub type
            if (model.getSubType() == 66) {
                try {
                    // Two-stage parse: the message content is a CustomerContentModel whose
                    // customize string holds the OrderAssistantModel as JSON.
                    CustomerContentModel ordermodel = new Gson().fromJson(model.getContent(), CustomerContentModel.class);
                    OrderAssistantModel omodel = new Gson().fromJson(ordermodel.getCustomize(), OrderAssistantModel.class);
                    // A null result, as Gson gives for empty input, is skipped. Malformed outer
                    // or inner JSON is also dropped.
                    if (omodel != null) {
                        list.add(omodel);
                    }
                } catch (Exception e) {

                }


            }
        }
        // The adapter is handed the same list object on every refresh.
        adapter.refreshDate(list);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_person_order);
        topView = (TopView) findViewById(R.id.topView);
        listview = (XListView) findViewById(R.id.listview);
        topView.setTitle(R.string.order_access);
        topView.setLeftImage(1);
        adapter = new OrderListAdapter(this);
        listview.setAdapter(adapter);
        // Only pull-down refresh is on. Load-more at the bottom is off, which is why onLoadMore is
        // empty.
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // The row count is saved before loading, so the later onItemUpdated can work out
                // how many rows were added.
                lastListSize = list.size();
                loadmorel();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // Called after setAdapter, because the listener it adds leads to refresData, which uses
        // the adapter.
        getlist();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }


    /**
     * 加载最近的历史记录
     */
    public void loadmorel() {
        // Success and error both only stop the refresh spinner; the new rows arrive through the
        // message listener.
        mConversation.getMessageLoader().loadMoreMessage(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                listview.stopRefresh();
            }

            @Override
            public void onError(int code, String info) {
                listview.stopRefresh();
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }


    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in getlist, so no more callbacks post work for this finished
        // activity.
        mConversation.getMessageLoader().removeMessageListener(mMessageListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }
}
