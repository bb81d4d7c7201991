/*
 * Shows the message screen, which has a header list of the conversations whose user id is
 * ywcustomOrder or ywcustommNot and, when the launching intent says "havePayOrder", a Udesk
 * customer-service row with an unread dot. initView builds both lists, subscribes to the IM
 * conversation service and calls getDownList. The listener later reruns getDownList on the handler
 * after each conversation update, so the lists are rebuilt from the same mConversationList
 * reference. Taps on header rows mark the conversation read and open a screen chosen by id. A long
 * press on a row of the lower list offers to delete that conversation.
 */
package com.fenrevex.zerodiners.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;

import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.CustomerMsgListAdapter;
import com.fenrevex.zerodiners.adapter.PersonMsgListAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.PersonMsgListModel;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper;
import com.fenrevex.zerodiners.utils.im.ConversationSampleHelper;
import com.fenrevex.zerodiners.utils.im.UdeskUtils;
import com.fenrevex.zerodiners.view.ListViewScrollView;
import com.fenrevex.zerodiners.view.TopView;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PersonMsgActivity extends BaseBusinessActivity {
    CustomerMsgListAdapter adapter;
    PersonMsgListAdapter adapter_head;

    ListView listview;
    ListViewScrollView listview_head;

    TopView topView;


    private IYWConversationService mConversationService;
    /**
     * Update callbacks are posted to handler, so getDownList, which touches adapters and views,
     * runs on the thread that created the handler rather than the IM callback thread.
     */
    IYWConversationListener mConversationListener = new IYWConversationListener() {
        @Override
        public void onItemUpdated() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getDownList();
                }
            });
        }

    };

    List<YWConversation> conversationList;
    private List<YWConversation> conversation_list = new ArrayList<>();
    private List<YWConversation> mConversationList;
    private List<PersonMsgListModel> five_list = new ArrayList<>();
    private List<String> id_list = new ArrayList<>();
    /**
     * Created as a field during activity construction, so the no-argument constructor binds it to
     * the main looper; it is used only to post runnables.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgWhat = msg.what;
            switch (msgWhat) {
                default:
                    break;
            }
        }
    };

    boolean isHavePayOrder;
    public static final String ywcustomOrder = "lgsk_order_helper";
    public static final String ywcustommNot = "lgsk_notify";
    public static final String ywcustomFund = "ywcustomfund";

    ImageView iv_red;

    @Override
    protected void initData() {
        super.initData();
        // Defaults to false when the extra is absent, which leaves the customer-service header row
        // out of initView.
        isHavePayOrder = getIntent().getBooleanExtra("havePayOrder", false);
    }

    @Override
    protected void initView() {
        super.initView();
        // Ids of the two conversations shown in the header list.
        id_list.add(ywcustomOrder);
        id_list.add(ywcustommNot);
        setContentView(R.layout.activity_person_msg);
        topView = (TopView) findViewById(R.id.topView);
        listview = (ListView) findViewById(R.id.listview);

        topView.setTitle(getString(R.string.message));
        topView.setLeftImage(1);

        View view = View.inflate(this, R.layout.person_msg_head_view, null);
        listview_head = (ListViewScrollView) view.findViewById(R.id.listview_head);
        // Header views must be added before setAdapter on this ListView, so both addHeaderView
        // calls come ahead of listview.setAdapter below.
        listview.addHeaderView(view);


        View miyougoukefu = View.inflate(this, R.layout.person_msg_list, null);
        ImageView iv_icon = (ImageView) miyougoukefu.findViewById(R.id.iv_icon);
        iv_red = (ImageView) miyougoukefu.findViewById(R.id.iv_red);
        // Relies on initData having already set isHavePayOrder; otherwise the customer-service row
        // is never added.
        if (isHavePayOrder) {
            TextView tv_name = (TextView) miyougoukefu.findViewById(R.id.tv_name);
            TextView tv_introduce = (TextView) miyougoukefu.findViewById(R.id.tv_introduce);
            tv_name.setText(getString(R.string.customer));
            tv_introduce.setVisibility(View.GONE);
            iv_icon.setImageResource(R.drawable.person_msg_kefu);
            // The red dot shows whenever the Udesk unread count is non-zero; onResume repeats this
            // check so it stays current after returning from chat.
            if (UdeskUtils.onUnreadMesgCount() == 0) {
                iv_red.setVisibility(View.GONE);
            } else {
                iv_red.setVisibility(View.VISIBLE);
            }
            listview.addHeaderView(miyougoukefu);
            miyougoukefu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UdeskSDKManager.getInstance().entryChat(PersonMsgActivity.this);
                }
            });
        }
        adapter_head = new PersonMsgListAdapter(this);

        listview_head.setAdapter(adapter_head);
        adapter_head.refreshDate(five_list);
        //启动回话数据的监听
        try {
            mConversationService = AliKeyUtilHelper.getImcore().getConversationService();
            mConversationList = mConversationService.getConversationList();
            mConversationService.addConversationListener(mConversationListener);
        } catch (Exception e) {
            LogUtil.e("--------------------exception--->" + e);
        }
        // getDownList uses adapter through initFiveList, so the adapter must exist before that
        // call.
        adapter = new CustomerMsgListAdapter(this, conversation_list);
        getDownList();

        listview.setAdapter(adapter);
        initFiveList();

    }

    /**
     * Rebuilds five_list from scratch on each call. Only conversations whose user id equals
     * ywcustomOrder or ywcustommNot are kept, in list order. For example, conversations with ids
     * ywcustomOrder, another user and ywcustommNot produce two models. Each model stores the
     * latest content, the unread count and the latest time in milliseconds as a string.
     */
    public void getDownList() {
        five_list.clear();
        conversation_list.clear();

        if (mConversationList != null) {
            for (YWConversation conversation : mConversationList) {
                String retsult = ConversationSampleHelper.getUserIdFromConversation(conversation);

                LogUtil.e("========userIdFromConversation====>" + retsult);
                if (ywcustomOrder.equals(retsult)
                        || ywcustommNot.equals(retsult)

                        ) {
                    PersonMsgListModel model = new PersonMsgListModel();
                    model.setMsgid(retsult);
                    model.setMsg(conversation.getLatestContent());
                    model.setHaveUnread(conversation.getUnreadCount());
                    model.setHave(true);
                    model.setTime("" + conversation.getLatestTimeInMillisecond());
                    five_list.add(model);
                }
            }
        }

        initFiveList();
        // The header adapter is handed the rebuilt list so its rows match the current
        // conversations.
        adapter_head.refreshDate(five_list);
        LogUtil.e("=======five==>" + five_list.size() + "+=====>" + conversation_list.size());
    }


    /**
     * Hides the header list when five_list is empty, then sets the R.id.empty view from the item
     * counts of both adapters.
     */
    public void initFiveList() {
        if (five_list.size() == 0) {
            listview_head.setVisibility(View.GONE);
        } else {
            listview_head.setVisibility(View.VISIBLE);

        }
        findViewById(R.id.empty).setVisibility(adapter.getCount() > 0 || adapter_head.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Linear scan comparing each model's message id with id using equals; returns false for an
     * empty list.
     */
    public boolean isHaveData(String id) {
        for (int i = 0; i < five_list.size(); i++) {
            if (five_list.get(i).getMsgid().equals(id)) {
                return true;
            }

        }
        return false;
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        adapter_head.setOnMyClickListener(new PersonMsgListAdapter.onListViewItemClickListener() {
            @Override
            public void onclick(PersonMsgListModel conversation) {
                String id = conversation.getMsgid();

                //将此会话设为已读
                IYWConversationService conversationService = AliKeyUtilHelper.getImcore().getConversationService();
                conversationService.markReaded(ConversationSampleHelper.getConversation(id));
                // Clears the launcher icon badge count after the conversation has been marked
                // read.
                ShortcutBadger.removeCount(getApplicationContext());
                // Any id other than these two is marked read without opening a screen.
                if (ywcustomOrder.equals(id)) {
                    Intent intent = new Intent(PersonMsgActivity.this, OrderAssistantActivity.class);
                    startActivity(intent);
                } else if (ywcustommNot.equals(id)) {
                    Intent intent = new Intent(PersonMsgActivity.this, FriendNotifyActivity.class);
                    startActivity(intent);
                }


            }

        });
        adapter.setOnMyClickListener(new CustomerMsgListAdapter.onListViewItemClickListener() {
            @Override
            public void onclick(YWConversation conversation) {
                String id = ConversationSampleHelper.getUserIdFromConversation(conversation);
                LogUtil.e("=========id----->" + id);

            }

            @Override
            public void onLongClick(final YWConversation model) {
                final MyAlertDialog dialog = new MyAlertDialog(PersonMsgActivity.this, R.style.my_dialog);
                dialog.updateDialog(getString(R.string.confirm_delete_conversation), getString(R.string.confirm), getString(R.string.cancel), false, true);
                dialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {

                    @Override
                    public void onClick(int which) {
                        // The dialog is dismissed for either button; only which == 1, the confirm
                        // choice, deletes the conversation.
                        dialog.dismiss();
                        if (which == 1) {
                            IYWConversationService conversationService = AliKeyUtilHelper.getImcore().getConversationService();
                            conversationService.deleteConversation(model);
                        }
                    }
                });


            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where setup in initView failed and no listener was
        // registered.
        if (mConversationService != null)
            mConversationService.removeConversationListener(mConversationListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception is swallowed, including a null mConversationService when setup failed, so
        // the launcher badge reset is skipped without stopping the red-dot update.
        try {
            mConversationService.getAllUnreadCount();
            AliKeyUtilHelper.getKit().setShortcutBadger(0);
        } catch (Exception e) {

        }
        // iv_red is assigned in initView, which must have run before onResume.
        if (UdeskUtils.onUnreadMesgCount() == 0) {
            iv_red.setVisibility(View.GONE);
        } else {
            iv_red.setVisibility(View.VISIBLE);
        }
    }

    public void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();

    }
}
