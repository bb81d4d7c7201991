/*
 * Shows the messages of one fixed conversation as asset-manager cards. initData finds the
 * conversation for targetId and creates it if it is missing. initView builds the list and adapter,
 * then calls getlist, which loads the first batch into mMessageList and registers
 * mMessageListener. Each listener callback posts to handler, where refresData rebuilds list from
 * mMessageList and then scrolls. Pull-down calls loadmorel to fetch older messages, whose arrival
 * is reported through onItemUpdated. getlist relies on mConversation from initData and on adapter
 * being created first, and onDestroy removes the listener.
 */
package com.fenrevex.zerodiners.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.AssetManagerAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.AssisManagerModel;
import com.fenrevex.zerodiners.bean.CustomerContentModel;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper;
import com.fenrevex.zerodiners.view.TopView;
import com.fenrevex.zerodiners.view.xListview.XListView;

import java.util.ArrayList;
import java.util.List;

public class AssetManagerActivity extends BaseBusinessActivity {

    TopView topView;
    XListView listview;
    YWConversation mConversation;
    AssetManagerAdapter adapter;
    String targetId = "ywcustomfund";
    //历史消息
    List<YWMessage> mMessageList;
    List<AssisManagerModel> list = new ArrayList<>();
    /**
     * Holds the entry count at the moment a pull-refresh starts, and onItemUpdated reads it to
     * place the selection.
     */
    int lastListSize = 0;
    /**
     * Set by onRefresh and cleared by the next onItemUpdated, so only the first update after a
     * pull uses the refresh positioning.
     */
    boolean isRefresh = false;

    @Override
    protected void initData() {
        super.initData();
        //获取会话
        mConversation = AliKeyUtilHelper.getImcore().getConversationService().getConversationByUserId(targetId, "24621302");
        //若没有则创建
        if (mConversation == null) {
            IYWContact contact = YWContactFactory.createAPPContact(targetId, "24621302");
            mConversation = AliKeyUtilHelper.getImcore().getConversationService().getConversationCreater().createConversationIfNotExist(contact);
        }
    }

    public void getlist() {
        //请求历史消息数据
        mMessageList = mConversation.getMessageLoader().loadMessage(20, null);
        //添加监听新消息回调
        mConversation.getMessageLoader().addMessageListener(mMessageListener);
    }

    //新消息监听回调
    IYWMessageListener mMessageListener = new IYWMessageListener() {
        @Override
        public void onItemUpdated() {
            // The callback is posted to handler, a Handler built at field initialisation on the
            // thread that creates the activity, so list and view changes run there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresData();
                    // After a pull-refresh, the selection jumps to the number of entries gained
                    // since the refresh began. For example, 20 before and 35 after selects
                    // position 15.
                    if (isRefresh) {
                        isRefresh = false;
                        listview.setSelection(list.size() - lastListSize);
                    } else {
                        if (list.size() > 0) {
                            listview.setSelection(list.size() - 1);
                        }
                    }
                }
            });
        }

        @Override
        public void onItemComing() {
            // A new message rebuilds the list and always scrolls to the last entry, if there is
            // one.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresData();
                    if (list.size() > 0) {
                        listview.setSelection(list.size() - 1);
                    }
                }
            });
        }

        @Override
        public void onInputStatus(byte b) {

        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
        }
    };


    /**
     * Rebuilds list from scratch on every call. Only messages of subtype 66 count. If their
     * content or its customize payload fails to parse, or parses to null, that message is skipped.
     */
    public void refresData() {
        // Clearing first keeps repeated callbacks from adding the same messages twice.
        list.clear();
        for (YWMessage model : mMessageList) {
            LogUtil.e("==model.content====>" + model.getContent());
            if (model.getSubType() == 66) {
                try {
                    CustomerContentModel ordermodel = new Gson().fromJson(model.getContent(), CustomerContentModel.class);
                    AssisManagerModel omodel = new Gson().fromJson(ordermodel.getCustomize(), AssisManagerModel.class);
                    if (omodel != null) {
                        list.add(omodel);
                    }
                } catch (Exception e) {
                }
            }
        }
        // Needs adapter from initView. The listener is only registered after adapter exists,
        // because getlist runs at the end of initView.
        adapter.refreshDate(list);
    }


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_person_order);
        topView = (TopView) findViewById(R.id.topView);
        listview = (XListView) findViewById(R.id.listview);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Set before the load starts, so the update the load triggers is treated as a
                // refresh.
                isRefresh = true;
                // The size is recorded before loading, so onItemUpdated can work out how many
                // entries were added.
                lastListSize = list.size();
                loadmorel();

            }

            @Override
            public void onLoadMore() {

            }
        });
        topView.setTitle("资产管家");
        topView.setLeftImage(1);
        adapter = new AssetManagerAdapter(this);
        listview.setAdapter(adapter);
        // Binds the still-empty list so the view has content before the first callback.
        adapter.refreshDate(list);
        getlist();
    }


    public void loadmorel() {
        mConversation.getMessageLoader().loadMoreMessage(new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // On success and on error alike, only the pull indicator is stopped. Any loaded
                // messages reach the list through onItemUpdated.
                listview.stopRefresh();

            }

            @Override
            public void onError(int i, String s) {
                listview.stopRefresh();

            }

            @Override
            public void onProgress(int i) {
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
        // Removes the listener registered in getlist, so callbacks stop posting work for this
        // activity once it is destroyed.
        mConversation.getMessageLoader().removeMessageListener(mMessageListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
