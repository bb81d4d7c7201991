/*
 * Shows notification entries carried by the IM conversation with the fixed user id in targetId.
 * initData finds or creates that conversation; initView builds the list, then getlist loads recent
 * messages and registers mMessageListener, so getlist needs mConversation to be set first. Each
 * listener callback is posted to the main thread, where refresData rebuilds list from mMessageList
 * and the view then scrolls. Pull-to-refresh asks for older messages and uses isRefresh and
 * lastListSize to keep the scroll position. Tapping an entry opens WebViewJsActivity with that
 * entry's url and title.
 */
package com.fenrevex.zerodiners.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.FriendNotifyAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.CustomerContentModel;
import com.fenrevex.zerodiners.bean.NotyfyModel;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper;
import com.fenrevex.zerodiners.view.TopView;
import com.fenrevex.zerodiners.view.xListview.XListView;

import java.util.ArrayList;
import java.util.List;

public class FriendNotifyActivity extends BaseBusinessActivity {

    TopView topView;
    /**
     * User id of the conversation that holds the notifications; used both for lookup and for
     * creating the contact.
     */
    String targetId = "lgsk_notify";
    YWConversation mConversation;
    List<NotyfyModel> list = new ArrayList<>();

    XListView listview;
    FriendNotifyAdapter adapter;

    /**
     * Size of list when a pull-to-refresh started; onItemUpdated subtracts it to find where the
     * previously shown entries now sit.
     */
    int lastListSize = 0;

    @Override
    protected void initData() {
        super.initData();
        // Look up an existing conversation first; only if none is found is an app contact built
        // from the same id and a conversation created for it.
        mConversation = AliKeyUtilHelper.getImcore().getConversationService().getConversationByUserId(targetId, "YOUR_IM_APP_KEY");
        if (mConversation == null) {

            IYWContact contact = YWContactFactory.createAPPContact(targetId, "YOUR_IM_APP_KEY");
            mConversation = AliKeyUtilHelper.getImcore().getConversationService().getConversationCreater().createConversationIfNotExist(contact);

        }

    }

    /**
     * Source for refresData, which rebuilds the displayed list from this list on every listener
     * callback.
     */
    List<YWMessage> mMessageList;

    public void getlist() {

        // Loads at most 20 messages. The listener is added after the initial load so later
        // arrivals and updates trigger a rebuild; onDestroy removes it again.
        mMessageList = mConversation.getMessageLoader().loadMessage(20, null);
        mConversation.getMessageLoader().addMessageListener(mMessageListener);

    }

    Handler handler = new Handler();
    IYWMessageListener mMessageListener = new IYWMessageListener() {
        @Override
        public void onInputStatus(byte b) {

        }

        @Override
        public void onItemUpdated() {
            // Posted to the Handler created with the activity on the main thread, because the list
            // view and adapter are touched here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresData();
                    if (isRefresh) {
                        isRefresh = false;
                        // After a pull-to-refresh the count of new entries becomes the selection,
                        // e.g. 10 entries before and 25 after selects index 15, the entry that was
                        // first before if the older messages land at the front.
                        listview.setSelection(list.size() - lastListSize);
                    } else {
                        // Outside a refresh, jump to the newest entry; the size check avoids
                        // selecting index -1 on an empty list.
                        if (list.size() > 0) {
                            listview.setSelection(list.size() - 1);
                        }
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
                    if (list.size() > 0) {
                        listview.setSelection(list.size() - 1);
                    }
                }
            });
        }
    };


    /**
     * Clears and refills list from mMessageList, keeping only messages of sub-type 66. Their
     * content is JSON whose customize field is itself JSON for a NotyfyModel, so it is parsed
     * twice. A message that fails to parse or yields null is skipped. The rebuilt list then goes
     * to the adapter.
     */
    public void refresData() {
        list.clear();
        for (YWMessage model : mMessageList
                ) {
            // custom notification messages
            if (model.getSubType() == 66) {
                try {
                    CustomerContentModel ordermodel = new Gson().fromJson(model.getContent(), CustomerContentModel.class);
                    NotyfyModel omodel = new Gson().fromJson(ordermodel.getCustomize(), NotyfyModel.class);
                    if (omodel != null) {
                        list.add(omodel);
                    }

                } catch (Exception e) {

                }

            }
        }
        LogUtil.e("list>>>>>>>  " + new Gson().toJson(list));
        adapter.refreshDate(list);
    }

    /**
     * Set by onRefresh and cleared by the next onItemUpdated, which is how that callback tells a
     * refresh apart from other updates.
     */
    boolean isRefresh = false;

    public void loadmorel() {
        // Both outcomes only stop the refresh indicator; the loaded messages reach the screen
        // through mMessageListener's onItemUpdated.
        mConversation.getMessageLoader().loadMoreMessage(new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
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
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_person_order);
        topView = (TopView) findViewById(R.id.topView);
        listview = (XListView) findViewById(R.id.listview);

        topView.setTitle(getString(R.string.announcement));
        topView.setLeftImage(1);

        adapter = new FriendNotifyAdapter(FriendNotifyActivity.this);
        listview.setPullRefreshEnable(true);
        // Only pull-down is enabled, so onLoadMore below is never needed.
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // Remember the size before loading so the post-refresh selection can be computed.
                lastListSize = list.size();
                loadmorel();
            }

            @Override
            public void onLoadMore() {

            }
        });
        listview.setAdapter(adapter);
        // Show the empty list before any messages are loaded, then load them.
        adapter.refreshDate(list);
        LogUtil.e("list>>>>>" + new Gson().toJson(list));
        getlist();
        IYWConversationService conversationService = AliKeyUtilHelper.getImcore().getConversationService();
        conversationService.markAllReaded();
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        adapter.setOnMyClickListener(new FriendNotifyAdapter.onListViewItemClickListener() {
            @Override
            public void onclick(NotyfyModel model) {
                Intent intent = new Intent(FriendNotifyActivity.this, WebViewJsActivity.class);
                intent.putExtra("url", model.getUrl());
                // Falls back to the generic detail string when the notification title is null or
                // empty.
                intent.putExtra("title",
                        TextUtils.isEmpty(model.getNotifyTitle()) ? getString(R.string.detail) : model.getNotifyTitle());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detach the listener so its posted refreshes stop once the activity is gone.
        mConversation.getMessageLoader().removeMessageListener(mMessageListener);
    }
}
