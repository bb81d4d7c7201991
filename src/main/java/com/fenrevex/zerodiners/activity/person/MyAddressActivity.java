/*
 * Lists the user's saved addresses and, when started with type 1 in its extras, also works as a
 * picker that hands an address back to the caller through setResult. The list is fetched from the
 * server in every onResume, so changes made in AddAddressActivity appear on return. The shared
 * list field feeds the adapter, the back handler and setDefault. Row callbacks lead to setDefault,
 * the edit screen or a delete confirmation. After a successful delete, del reloads the whole list,
 * while setDefault only updates the local flags.
 */
package com.fenrevex.zerodiners.activity.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.adapter.person.MyAddressAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.AddressRequest;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.net.GetAddressResponse;
import com.fenrevex.zerodiners.dialog.MyAlertDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class MyAddressActivity extends BaseBusinessActivity {

    TopView topView;
    MyAlertDialog delDialog;
    LinearLayout ll_none_collect;
    ListView listView;
    MyAddressAdapter addressAdapter;
    /**
     * Mode read from the extras: 1 makes the screen return a chosen address as its result, and any
     * other value only browses and manages. It is also passed as the parameter of APIService.list.
     */
    int type = 0;
    /**
     * Id of the address the caller currently has selected, used in picker mode to decide what back
     * returns; getString yields null when the extra is absent, and then no entry's id equals it.
     */
    String addressId = "";

    @Override
    protected void initData() {
        super.initData();
        // Without extras the defaults stay: browse mode and an empty id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type");
            addressId = bundle.getString("addressId");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_my_address);
        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.my_address));
        // One confirmation dialog is reused for every delete; its text and listener are reset on
        // each delete tap.
        delDialog = new MyAlertDialog(this, R.style.my_dialog);
        ll_none_collect = (LinearLayout) findViewById(R.id.ll_none_acollect);
        listView = (ListView) findViewById(R.id.listView);
        addressAdapter = new MyAddressAdapter(this);
        listView.setAdapter(addressAdapter);
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        topView.setTopBarLeftListener(new TopView.TopBarLeftListener() {
            @Override
            public void onClickLeft() {
                // In picker mode back always sets a result: addressType 0 when the list is empty,
                // otherwise addressType 1 with an address.
                if (type == 1) {
                    if (list.size() == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("addressType", 0);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        // Prefer the address the caller passed in; if it is not in the current
                        // list, fall back to the first entry with isDefault 2; if neither matches,
                        // temp stays the freshly constructed AddressRequest.
                        AddressRequest temp = new AddressRequest();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).addressId.equals(addressId)) {
                                temp = list.get(i);
                                break;
                            }
                        }

                        if (TextUtils.isEmpty(temp.addressId)) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).isDefault == 2) {
                                    temp = list.get(i);
                                    break;
                                }
                            }
                        }

                        Intent intent = new Intent();
                        intent.putExtra("addressType", 1);
                        intent.putExtra("address", temp);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        addressAdapter.setOnMyClickListener(new MyAddressAdapter.onListViewItemClickListener() {
            @Override
            public void onclick(final AddressRequest model, int dotype) {
                // dotype picks the row action: 0 sets the default, 1 edits and 2 asks to delete.
                if (dotype == 0) {
                    setDefault(model.addressId);

                } else if (dotype == 1) {
                    //编辑
                    if (type == 0) {
                        Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", model);
                        intent.putExtras(bundle);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", model);
                        intent.putExtras(bundle);
                        intent.putExtra("type", 5);
                        startActivity(intent);
                    }

                } else if (dotype == 2) {
                    // Button 2 dismisses the dialog and deletes the captured row; button 1 only
                    // dismisses. The listener is replaced on every open, so it always refers to
                    // the row just tapped.
                    delDialog.updateDialog(getResources().getString(R.string.if_delete_address), getResources().getString(R.string.cancel),
                            getResources().getString(R.string.sure), false, false);
                    delDialog.setMyDialogInterface(new MyAlertDialog.MyDialogInterface() {
                        @Override
                        public void onClick(int which) {
                            if (which == 1) {
                                delDialog.dismiss();
                            } else if (which == 2) {
                                delDialog.dismiss();
                                del(model.addressId);
                            }
                        }
                    });
                }
            }

            @Override
            public void selectAddress(AddressRequest model) {
                // Tapping a row returns it only in picker mode; in browse mode nothing happens
                // here.
                if (type == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("addressType", 1);
                    intent.putExtra("address", model);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        findViewById(R.id.tv_add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add uses type 4 from picker mode and 0 otherwise, the same values the title-bar
                // add action uses in getAddressList.
                if (type == 1) {
                    Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than once in initView keeps the list current after the add or edit
        // screen closes.
        getAddressList();
    }

    /**
     * Addresses from the last successful load, replaced wholesale by getAddressList and changed in
     * place by setDefault before being passed to the adapter.
     */
    List<AddressRequest> list = new ArrayList<>();

    private void getAddressList() {

        showDialog();
        APIService.list(new Observer<GetAddressResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showTast(getResources().getString(R.string.net_not_work));
            }

            @Override
            public void onNext(GetAddressResponse getAddressResponse) {
                dismissDialog();
                if (getAddressResponse != null) {
                    // Only code 200 replaces the list; other codes go to CodeUtil.getErrorCode and
                    // leave the previous list and views as they were.
                    if (getAddressResponse.code == 200) {

                        list.clear();
                        list.addAll(getAddressResponse.data);

                        // The title-bar add action is offered only when at least one address
                        // exists. With none, its text is cleared, its listener is swapped for a
                        // no-op so an earlier handler cannot fire, and the empty layout replaces
                        // the list.
                        if (list.size() > 0) {
                            topView.setRightOneText(getResources().getString(R.string.add_address_tip));
                            topView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
                                @Override
                                public void onClickRight(View view) {
                                    if (type == 1) {
                                        Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
                                        intent.putExtra("type", 4);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
                                        intent.putExtra("type", 0);
                                        startActivity(intent);
                                    }
                                }
                            });
                            ll_none_collect.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            addressAdapter.refresh(list);
                        } else {
                            topView.setRightOneText("");
                            topView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
                                @Override
                                public void onClickRight(View view) {

                                }
                            });
                            ll_none_collect.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        CodeUtil.getErrorCode(MyAddressActivity.this, getAddressResponse);
                    }
                } else {
                    showTast(getResources().getString(R.string.net_not_work));
                }
            }
        }, type);
    }

    /**
     * Asks the server to make addressId the default. On code 200 it updates the flags locally
     * instead of reloading: the match gets isDefault 2 and every other entry 1. For example, with
     * ids a, b, c and b chosen, the flags become 1, 2, 1.
     */
    private void setDefault(final String addressId) {
        showDialog();
        APIService.setDefault(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null) {
                    if (baseModel.code == 200) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).addressId.equals(addressId)) {
                                list.get(i).isDefault = 2;
                            } else {
                                list.get(i).isDefault = 1;
                            }
                        }
                        addressAdapter.refresh(list);

                    } else {
                        CodeUtil.getErrorCode(MyAddressActivity.this, baseModel);
                    }
                } else {
                    showTast(getResources().getString(R.string.net_not_work));
                }
            }
        }, addressId);
    }

    /**
     * On code 200 the progress dialog is not dismissed here; getAddressList shows it again and its
     * own callbacks dismiss it, so it covers both the delete and the reload. Each failure path
     * dismisses it directly.
     */
    private void del(String addressId) {
        showDialog();
        APIService.del(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(BaseModel baseModel) {

                if (baseModel != null) {
                    if (baseModel.code == 200) {
                        getAddressList();
                    } else {
                        dismissDialog();
                        CodeUtil.getErrorCode(MyAddressActivity.this, baseModel);
                    }
                } else {
                    dismissDialog();
                    showTast(getResources().getString(R.string.net_not_work));
                }
            }
        }, addressId);
    }

    private void showTast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes both the progress dialog and a still-open delete confirmation so no dialog window
        // outlives the activity.
        dismissDialog();
        if (delDialog != null && delDialog.isShowing()) {
            delDialog.dismiss();
        }
    }
}
