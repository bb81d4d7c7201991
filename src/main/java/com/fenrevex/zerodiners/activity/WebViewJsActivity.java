/*
 * Hosts a JsBridge-enabled WebView that loads the "url" extra and lets the page call back into the
 * app. initData reads the url, then initView inflates the layout, sets an optional title and grabs
 * the settings. For a user signed in to IM, initView also marks every conversation read and clears
 * the launcher badge. initWidgetActions then configures the settings, back navigation, clients and
 * the two bridge handlers before loading the page, so it depends on both earlier steps. The
 * loading dialog is shown on each page start and dismissed on each finish.
 */
package com.fenrevex.zerodiners.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.CommodityActivityModel;
import com.fenrevex.zerodiners.bean.CommodityNormsModel;
import com.fenrevex.zerodiners.dialog.ShoppingCarDialog;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.im.AliKeyUtilHelper;
import com.fenrevex.zerodiners.view.TopView;

import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewJsActivity extends BaseBusinessActivity {
    private BridgeWebView webView;
    private String url = "";
    private WebSettings settings;
    private String title = "";
    private TopView topBar;
    private WebViewClient client2;
    private WebChromeClient client;
    Handler handler = new Handler();

    @Override
    protected void initData() {
        super.initData();
        // getStringExtra gives null when the sender passed no "url".
        url = getIntent().getStringExtra("url");
        LogUtil.e("=====url=====>" + url);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_webview);
        topBar = (TopView) findViewById(R.id.titleView);
        topBar.setLeftImage(1);
        // Without a "title" extra the title bar keeps whatever the layout gives it.
        if (getIntent().getStringExtra("title") != null) {
            topBar.setTitle(getIntent().getStringExtra("title"));
        }
        webView = (BridgeWebView) findViewById(R.id.webView);
        settings = webView.getSettings();
        // The IM core is touched only when an IM user id is present. All conversations are then
        // marked read and the unread count on the app icon is removed.
        if (!TextUtils.isEmpty(AliKeyUtilHelper.userID)) {
            IYWConversationService conversationService = AliKeyUtilHelper.getImcore().getConversationService();
            conversationService.markAllReaded();
            ShortcutBadger.removeCount(getApplicationContext());

        }

    }

    @Override
    protected void initWidgetActions() {
    	// Lets the user dismiss the loading dialog with back or an outside tap, so a slow page
    	// does not block the screen.
    	if(loadingDialog!=null){
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
		}
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用，视频全屏
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, kept in the app-private directory returned by
        // getDir("cache") just below.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = WebViewJsActivity.this.getDir("cache",
                Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // LOAD_DEFAULT uses a cached resource while it is still valid and otherwise fetches it
        // from the network.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置可以自适应屏幕，两者合用，视频全屏
        settings.setUseWideViewPort(true);
        // Title-bar back steps through page history first and closes the activity only when there
        // is nothing left to go back to.
        topBar.setTopBarLeftListener(new TopView.TopBarLeftListener() {

            @Override
            public void onClickLeft() {
                if (webView.canGoBack()) {
                    webView.goBack();
                    isShowClose();
                } else {
                    WebViewJsActivity.this.finish();
                }

            }
        });
        client = new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100, while Activity.setProgress expects 0 to
                // 10000, so 45 becomes 4500.
                WebViewJsActivity.this.setProgress(newProgress * 100);
            }
        };

        client2 = new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        WebViewJsActivity.this);
                builder.setMessage(getString(R.string.is_continue));
                builder.setPositiveButton(getString(R.string.continued),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 接受该网站的证书
                                handler.proceed();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 取消
                                handler.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };
        webView.setWebChromeClient(client);
        webView.setWebViewClient(client2);
        // Consumes only the key-down of back, and only while history exists. In every other case
        // it returns false, so the activity's own back handling runs.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean mIsOverride = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && webView.canGoBack()) {
                    webView.goBack();
                    isShowClose();
                    mIsOverride = true;
                }
                return mIsOverride;
            }
        });
        // This bridge-aware client routes URLs and drives the loading dialog for each page, and
        // JsBridge relies on its callbacks to carry messages between page and app.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // tel: links are handed to the dialer through ACTION_VIEW and are never loaded in
                // the WebView; a failure to start the dialer is ignored.
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                } else {
                    // Any other scheme is first offered to another app. It is then still passed to
                    // the bridge client, which is where JsBridge's own message URLs are
                    // recognised.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // super comes first so the bridge client keeps its own page-start handling.
                super.onPageStarted(view, url, favicon);
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bridge client's onPageFinished sets up the JavaScript side of the bridge, so
                // this super call has to stay.
                super.onPageFinished(view, url);
                isShowClose();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

        });
        // The page sends JSON carrying commodityId. Logged-in users (ISLOGIN flag, default false)
        // get the shopping-car dialog for that item and a toast on success, and everyone else is
        // sent to login. Any exception, including malformed JSON, is caught and dropped, and the
        // callback is never invoked, so the page gets no reply in either case.
        webView.registerHandler("addToShopcart", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.e("========data=======>" + data);
                try {
                    CommodityActivityModel model = new Gson().fromJson(data, CommodityActivityModel.class);
                    if(SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false)){
                        ShoppingCarDialog mShoppingCarDialog = new ShoppingCarDialog(WebViewJsActivity.this, model.commodityId);
                        mShoppingCarDialog.setOnShopSureListener(new ShoppingCarDialog.OnShopSureListener() {
                            @Override
                            public void onSureListener(CommodityNormsModel.CommodityNorms selectNorm, int buyCount, boolean success) {
                                if (success) {
                                    Toast.makeText(WebViewJsActivity.this, R.string.add_to_shopping_car_success, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        mShoppingCarDialog.show();
                    }else {
                        startActivityUpDown(new Intent(WebViewJsActivity.this, LoginActivity.class));
                    }

                } catch (Exception s) {
                }
            }
        });
        // Opens the product detail screen, passing the page's commodityId as the "ware_id" extra.
        // Malformed JSON or a failed start is caught and ignored.
        webView.registerHandler("jumpToGoodsDetail", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.e("========data=======>" + data);
                try {
                    CommodityActivityModel model = new Gson().fromJson(data, CommodityActivityModel.class);
                    Intent i = new Intent(WebViewJsActivity.this, CommodityDetailActivity.class);
                    i.putExtra("ware_id", model.commodityId);
                    startActivity(i);
                } catch (Exception s) {
                }
            }
        });
        // The header map is empty, so the page loads with no extra request headers.
        Map<String,String> map=new HashMap<>();
        webView.loadUrl(url,map);
    }


    /**
     * Checks whether the WebView has history to go back to. It is called after each back step and
     * each finished page.
     */
    public void isShowClose() {
        if (webView != null && webView.canGoBack()) {

        }
    }


}
