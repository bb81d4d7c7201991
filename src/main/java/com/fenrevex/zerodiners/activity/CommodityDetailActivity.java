/*
 * Shows one product's detail page. It reads the product id from the launching intent, asks the
 * server for the detail and, once a successful response arrives, builds one scrolling ListView.
 * That list is made of stacked header views (product, optional latest comment, detail tabs), the
 * detail image rows and a recommendation footer. Four title tabs stay in sync with the list both
 * ways: tapping a tab scrolls to its section, and user scrolling highlights the tab of the section
 * at the top. The fetched model is the shared state that the builders and click handlers read.
 * Collect, add-to-cart and buy-now require login, and the cart badge is also adjusted by a
 * broadcast receiver registered for the activity's lifetime.
 */
package com.fenrevex.zerodiners.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.order.ConfirmOrderActivity;
import com.fenrevex.zerodiners.adapter.DetailImagesAdapter;
import com.fenrevex.zerodiners.adapter.ImageSwitcherAdapter;
import com.fenrevex.zerodiners.adapter.RecommendAdapter;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.CommodityDetailModel;
import com.fenrevex.zerodiners.bean.CommodityNormsModel;
import com.fenrevex.zerodiners.bean.ShopCarModel;
import com.fenrevex.zerodiners.bean.TypeUrl;
import com.fenrevex.zerodiners.dialog.ShoppingCarDialog;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.DateUtil;
import com.fenrevex.zerodiners.utils.LanguageUtil;
import com.fenrevex.zerodiners.utils.MyTextUtils;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.CountDownView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class CommodityDetailActivity extends BaseBusinessActivity {
    private static final String TAG = "CommodityDetailActivity";

    /**
     * Intent extra key holding the product id; when the extra is missing or empty no request is
     * made at start.
     */
    public static final String KEY_ID = "ware_id";

    private View mTitleCommodity;
    private View mTitleComment;
    private View mTitleDetail;
    private View mTitleRecommend;
    /**
     * Title tab currently highlighted; each selectTitle helper clears it before marking its own
     * tab, so at most one tab is selected at a time.
     */
    private View mLastSelectView;
    private DetailImagesAdapter mDetailImagesAdapter;
    private ListView mListView;
    private String mWareId;
    /**
     * Detail (introduction) and rule image URLs; both lists feed the same adapter, and the detail
     * tabs switch between them.
     */
    private List<String> mDetailImageUrls = new ArrayList<>();
    private List<String> mRuleImageUrls = new ArrayList<>();
    /**
     * Number of introduction image rows, captured when the list is built; the scroll listener uses
     * it to find where the recommendation footer starts.
     */
    private int mDetailImagesCount;
    private View mEmptyView;
    private TextView mCollectView;
    /**
     * Fetched detail payload, null until a successful response; setWidgetValue builds the page
     * only when it is set.
     */
    private CommodityDetailModel.CommodityDetailData mCommodityDetailModel;
    private ShoppingCarDialog mShoppingCarDialog;
    private ShoppingCarDialog mBuyNowDialog;
    private TextView mShoppingCarNumber;
    /**
     * Norm and quantity last confirmed in either dialog; both dialogs write them and are preset
     * from them when reopened, so a choice made in one carries over to the other.
     */
    private CommodityNormsModel.CommodityNorms mSelectNorm;
    private int mBuyCount;

    @Override
    protected void initData() {
        // The loading dialog shown here is dismissed by the detail request's callbacks, on success
        // or error.
        super.initData();
        showDialog();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_commodity_detail);
        mWareId = getIntent().getStringExtra(KEY_ID);
        Log.d(TAG, "wareId:" + mWareId);
        // An empty id skips the request, leaving only the empty-state wiring until the user taps
        // reload.
        if (!TextUtils.isEmpty(mWareId)) {
            getCommodityDetail(mWareId);
        }
        // On this first call the model is still null, so only the empty view and reload button are
        // bound; the full page is built again from the response callback.
        setWidgetValue();

        // Cart count broadcasts are received from here until onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter("intent.action.ACTION_SHOPPING_CAR_CHANGE");
        registerReceiver(mReceiver, filter);
    }

    private void setWidgetValue() {
        mEmptyView = findViewById(R.id.ll_no_net);
        findViewById(R.id.tv_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-runs the request; a successful response calls setWidgetValue again, which
                // then builds the page.
                getCommodityDetail(mWareId);
            }
        });

        if (mCommodityDetailModel != null) {
            // Any exception in this block, such as a non-numeric comment count, abandons the rest
            // of the setup and is only logged.
            try {
                // 初始化标题
                mTitleCommodity = findViewById(R.id.title_text_commodity);
                mTitleComment = findViewById(R.id.title_text_comment);
                mTitleDetail = findViewById(R.id.title_text_detail);
                mTitleRecommend = findViewById(R.id.title_text_recommend);

                // 初始化ListView，商品详情页使用ListView作为滚动列表
                mListView = (ListView) findViewById(R.id.list_view_detail_images);
                // 设置商品布局
                View commodityLayout = LayoutInflater.from(this).inflate(R.layout.header_commodity_activity_commodity_detail, null);
                initCommodityLayout(commodityLayout);
                // Header order fixes list positions: product at 0, the comment header (when shown)
                // at 1, then the detail header; the scroll listener, selectTitleComment and
                // selectTitleDetail all rely on this order.
                mListView.addHeaderView(commodityLayout);

                // 评论人数大于0，显示评论布局
                if (mCommodityDetailModel != null && mCommodityDetailModel.comments != null && Integer.parseInt(mCommodityDetailModel.comments.count) > 0) {
                    View commentLayout = LayoutInflater.from(this).inflate(R.layout.header_comment_activity_commodity_detail, null);
                    // 填充布局内容
                    initCommentLayout(commentLayout);
                    mListView.addHeaderView(commentLayout);
                    mTitleComment.setVisibility(View.VISIBLE);
                } else {
                    mTitleComment.setVisibility(View.GONE);
                }

                // 初始化图片列表
                if (mCommodityDetailModel.detail != null && mCommodityDetailModel.detail.detail_images != null) {
                    for (TypeUrl typeUrl : mCommodityDetailModel.detail.detail_images) {
                        if (typeUrl != null) {
                            mDetailImageUrls.add(typeUrl.url);
                        }
                    }
                }

                // 初始化售卖规则
                if (mCommodityDetailModel.detail != null && mCommodityDetailModel.detail.rule_images != null) {
                    for (TypeUrl typeUrl : mCommodityDetailModel.detail.rule_images) {
                        if (typeUrl != null) {
                            mRuleImageUrls.add(typeUrl.url);
                        }
                    }
                }

                // 设置商品详情布局
                View detailLayout = LayoutInflater.from(this).inflate(R.layout.header_detail_activity_commodity_detail, null);
                initDetailLayout(detailLayout);
                mListView.addHeaderView(detailLayout);

                // 设置商品详情中的图片
                mDetailImagesCount = mDetailImageUrls.size();
                mDetailImagesAdapter = new DetailImagesAdapter(this);
                mDetailImagesAdapter.refreshData(mDetailImageUrls);
                mListView.setAdapter(mDetailImagesAdapter);

                // 设置同类推荐布局
                View recommendLayout = LayoutInflater.from(this).inflate(R.layout.footer_recommend_activity_commodity_detail, null);
                initRecommendLayout(recommendLayout);
                // The footer follows the last image row; the scroll listener treats every position
                // past the detail section as this footer.
                mListView.addFooterView(recommendLayout);

                // 设置滚动监听
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // Latest scroll state; onScroll changes tabs only while this is not idle, so a
                    // jump made by setSelection while idle leaves the tapped tab highlighted.
                    private int mScrollState;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        mScrollState = scrollState;
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Maps the first visible position to a title. With comments and 3 detail
                        // images, 0 is product, 1 is comment, 2 to 5 are detail, and 6 and above
                        // are recommend. Without comments every boundary moves down by one.
                        Log.d(TAG, "firstVisibleItem:" + firstVisibleItem + ", visibleItemCount:" + visibleItemCount + ", totalItemCount:" + totalItemCount +
                                ", mScrollState:" + mScrollState + ", mDetailImagesCount:" + mDetailImagesCount);

                        // 仅在滚动时起作用
                        if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // 如果有评论，第二个标题是评论
                            if (mCommodityDetailModel != null && mCommodityDetailModel.comments != null && Integer.parseInt(mCommodityDetailModel.comments.count) > 0) {
                                // 如果顶部能看到商品布局，第一个标题是商品
                                if (firstVisibleItem == 0) {
                                    selectTitleCommodity(false);
                                    // 如果顶部能看到评论布局，第二个标题是评论
                                } else if (firstVisibleItem == 1) {
                                    selectTitleComment(false, false);
                                    // 如果顶部能看到商品详情布局或图片内容，第三个标题是商品详情
                                } else if (firstVisibleItem >= 2 && firstVisibleItem < mDetailImagesCount + 3) {
                                    selectTitleDetail(false);
                                    // 否则第四个标题是同类推荐
                                } else {
                                    selectTitleRecommend(false);
                                }
                            } else {
                                // 如果顶部能看到商品布局，第一个标题是商品
                                if (firstVisibleItem == 0) {
                                    selectTitleCommodity(false);
                                    // 如果顶部能看到商品详情布局或图片内容，第二个标题是商品详情
                                } else if (firstVisibleItem >= 1 && firstVisibleItem < mDetailImagesCount + 2) {
                                    selectTitleDetail(false);
                                    // 否则第三个标题是同类推荐
                                } else {
                                    selectTitleRecommend(false);
                                }
                            }
                        }
                    }
                });

                // 选择第一个标题
                selectTitleCommodity(true);

                mShoppingCarNumber = (TextView) findViewById(R.id.shopping_car_number);
                // Badge starts from the server's cart count; the receiver later adds deltas to
                // whatever the badge shows.
                setCartNumber(mCommodityDetailModel.wareInfo.cartCount);

                // 设置收藏
                mCollectView = (TextView) findViewById(R.id.collect);
                // An isCollect of "1" marks the product as collected; any other value, including
                // null, shows the uncollected label.
                mCollectView.setSelected("1".equals(mCommodityDetailModel.wareInfo.isCollect));
                mCollectView.setText(mCollectView.isSelected() ? R.string.collected : R.string.collect);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the recommendation footer with a nested ListView over the model's recommand list, with
     * its section title shown selected.
     */
    private void initRecommendLayout(View recommendLayout) {
        // 标题默认选中
        recommendLayout.findViewById(R.id.title_recommend).setSelected(true);
        ListView listViewRecommend = (ListView) recommendLayout.findViewById(R.id.list_view_recommend);
        RecommendAdapter recommendAdapter = new RecommendAdapter(this, mCommodityDetailModel.recommand);
        listViewRecommend.setAdapter(recommendAdapter);
    }

    /**
     * Builds the detail header with two tabs, introduction and sale rules; the introduction tab
     * starts selected, matching the adapter's initial introduction rows.
     */
    private void initDetailLayout(View detailLayout) {
        View detailTitle = detailLayout.findViewById(R.id.title_detail);
        // 标题默认选中
        detailTitle.setSelected(true);
        // 商品介绍和售卖规则
        final View introduce = detailLayout.findViewById(R.id.tv_introduce);
        introduce.setSelected(true);
        final View saleRule = detailLayout.findViewById(R.id.tv_sale_rule);
        saleRule.setSelected(false);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection follows the clicked id, so tapping the active tab again just reloads
                // the same list into the adapter.
                introduce.setSelected(v.getId() == R.id.tv_introduce);
                saleRule.setSelected(v.getId() == R.id.tv_sale_rule);
                // Example: tapping the rule tab selects it, deselects introduce and swaps the
                // image rows to mRuleImageUrls.
                onDetailSummarySelected(v.getId() == R.id.tv_introduce);
            }
        };

        introduce.setOnClickListener(onClickListener);
        saleRule.setOnClickListener(onClickListener);

        // 若无售卖规则，则隐藏该布局
        View introduceRulesLayout = detailLayout.findViewById(R.id.introduce_rules_layout);
        // The tabs show only when at least one rule image exists; the divider takes the opposite
        // visibility, so exactly one of the two is visible.
        introduceRulesLayout.setVisibility(mRuleImageUrls != null && mRuleImageUrls.size() > 0 ? View.VISIBLE : View.GONE);
        View divider = detailLayout.findViewById(R.id.divider);
        // 详情下有售卖规则的时候，不需要divider
        divider.setVisibility(mRuleImageUrls != null && mRuleImageUrls.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Both lists go through the same adapter, so the rows below the detail header are replaced in
     * place rather than added.
     */
    private void onDetailSummarySelected(boolean isIntroduce) {
        if (isIntroduce) {
            mDetailImagesAdapter.refreshData(mDetailImageUrls);
        } else {
            mDetailImagesAdapter.refreshData(mRuleImageUrls);
        }
    }

    /**
     * Fills the comment header with the latest comment: title with the total count, user icon,
     * name, date, a two-line preview and its norm, while images, reply and the separate norm and
     * time fields are hidden.
     */
    private void initCommentLayout(View commentLayout) {
        // 设置标题
        commentLayout.findViewById(R.id.title_comment).setSelected(true);
        ((TextView) commentLayout.findViewById(R.id.title_comment_count)).setText(getString(R.string.title_comment_count, mCommodityDetailModel.comments.count));
        // 设置评论头像
        ImageView userIcon = (ImageView) commentLayout.findViewById(R.id.icon);
        // Glide loads the icon into the view with a cross-fade, showing the default image while
        // loading.
        Glide.with(this).load(mCommodityDetailModel.comments.last_user_icon).crossFade().placeholder(R.drawable.icon_default_image).into(userIcon);
        // 姓名
        ((TextView) commentLayout.findViewById(R.id.name)).setText(mCommodityDetailModel.comments.last_user);
        // 时间
        TextView date = (TextView) commentLayout.findViewById(R.id.date);
        try {
            // The comment date is parsed as a long timestamp; a null or non-numeric value falls
            // back to formatting 0.
            date.setText(DateUtil.getFormatTime(Long.parseLong(mCommodityDetailModel.comments.date)));
        } catch (Exception e) {
            e.printStackTrace();
            date.setText(DateUtil.getFormatTime(0L));
        }
        // 规格和时间都隐藏
        ((TextView) commentLayout.findViewById(R.id.norm)).setVisibility(View.GONE);
        ((TextView) commentLayout.findViewById(R.id.time)).setVisibility(View.GONE);
        // 评论内容
        TextView comment = (TextView) commentLayout.findViewById(R.id.comment);
        comment.setText(mCommodityDetailModel.comments.content);
        // Preview is capped at two lines; the full comments open in a separate screen through the
        // more_comments click.
        comment.setMaxLines(2);
        // 行为动态中的规格
        TextView norm = (TextView) commentLayout.findViewById(R.id.norm_in_activity);
        // The norm text is the localized label followed directly by the comment's display_name.
        norm.setText(getString(R.string.gui_ge) + mCommodityDetailModel.comments.display_name);
        // 图片和回复都隐藏
        commentLayout.findViewById(R.id.comment_images_layout).setVisibility(View.GONE);
        commentLayout.findViewById(R.id.comment_reply).setVisibility(View.GONE);
    }

    /**
     * Builds the product header: a cover image pager with one indicator dot per image, then name,
     * price, optional countdown, sales, location, points, shipping and tax rows, and it enables
     * the two purchase buttons by product status.
     */
    private void initCommodityLayout(View commodityLayout) {
        // initialize image switcher
        final ViewPager viewPager = (ViewPager) commodityLayout.findViewById(R.id.viewpager);
        final ViewGroup indicatorLayout = (ViewGroup) commodityLayout.findViewById(R.id.image_switch_indicator_layout);
        List<String> imageUrls = new ArrayList<>();
        final List<View> indicators = new ArrayList<>();
        // Null cover entries are skipped, so pages and dots are counted from the same filtered
        // list.
        if (mCommodityDetailModel != null && mCommodityDetailModel.wareInfo != null && mCommodityDetailModel.wareInfo.cover_urls != null) {
            for (TypeUrl typeUrl : mCommodityDetailModel.wareInfo.cover_urls) {
                if (typeUrl != null) {
                    imageUrls.add(typeUrl.url);
                }
            }
        }
        viewPager.setAdapter(new ImageSwitcherAdapter(this, imageUrls));
        int imageCount = imageUrls.size();
        // One dot per cover image, all unselected at first; the first one is selected below.
        for (int index = 0; index < imageCount; index++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_viewpager_activity_commodity_detail_indicator, null);
            view.setSelected(false);
            indicators.add(view);
            indicatorLayout.addView(view);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Index of the highlighted dot; it starts at 0 to match the dot selected after this
            // listener is added.
            private int mPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example with three covers: swiping to page 2 unselects dot 0, selects dot 2 and
                // stores 2.
                if (position != mPosition) {
                    indicators.get(mPosition).setSelected(false);
                    indicators.get(position).setSelected(true);
                    mPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // With no covers there are no dots, so nothing is selected and the pager stays empty.
        if (indicators.size() > 0) {
            indicators.get(0).setSelected(true);
            viewPager.setCurrentItem(0);
        }

        if (mCommodityDetailModel != null && mCommodityDetailModel.wareInfo != null) {
            // 商品名称
            TextView name = (TextView) commodityLayout.findViewById(R.id.commodity_detail_name);
            name.setText(mCommodityDetailModel.wareInfo.title);
            // 商品价格
            TextView price = (TextView) commodityLayout.findViewById(R.id.price);
            String priceString = "¥";
            // An empty or null price shows "¥0.0"; otherwise the price string is formatted by
            // MyTextUtils.getTwoDecimalMoney after the currency sign.
            if (TextUtils.isEmpty(mCommodityDetailModel.wareInfo.price)) {
                priceString += "0.0";
            } else {
                priceString += MyTextUtils.getTwoDecimalMoney(mCommodityDetailModel.wareInfo.price);
            }
            price.setText(priceString);

            // 倒计时
            CountDownView downView = (CountDownView) commodityLayout.findViewById(R.id.count_down_view);
            downView.setLayoutId(R.layout.commodity_detail_count_down_view);
            // The countdown shows only when sale_type is "1" and status is "40"; a non-numeric
            // time_to_end throws out to setWidgetValue's catch and stops the rest of the page
            // setup.
            if ("1".equals(mCommodityDetailModel.wareInfo.sale_type) && "40".equals(mCommodityDetailModel.wareInfo.status)) {
                downView.setVisibility(View.VISIBLE);
                downView.setTime(Long.parseLong(mCommodityDetailModel.wareInfo.time_to_end));
            } else {
                // INVISIBLE rather than GONE keeps the countdown's space in the layout.
                downView.setVisibility(View.INVISIBLE);
            }
            // 销量
            TextView count = (TextView) commodityLayout.findViewById(R.id.count);
            count.setText(getString(R.string.has_sell_count, mCommodityDetailModel.wareInfo.sold_now));
            // 所在地
            TextView location = (TextView) commodityLayout.findViewById(R.id.location);
            location.setText(mCommodityDetailModel.wareInfo.location);

            TextView addToShoppingCar = (TextView) findViewById(R.id.add_to_shopping_car);
            TextView buyNow = (TextView) findViewById(R.id.buy_now);
            // 状态为40则可以进行下单操作
            if ("40".equals(mCommodityDetailModel.wareInfo.status)) {
                addToShoppingCar.setEnabled(true);
                buyNow.setEnabled(true);
            } else {
                addToShoppingCar.setEnabled(false);
                buyNow.setEnabled(false);
            }

            // 积分
            TextView pointsEnable = (TextView) commodityLayout.findViewById(R.id.points_enable);
            TextView pointsNumber = (TextView) commodityLayout.findViewById(R.id.points_number);
            try {
                // Example: maxCredits "12.5" shows the points row with the formatted value; "0",
                // empty or non-numeric shows the plain points label instead.
                if (!TextUtils.isEmpty(mCommodityDetailModel.maxCredits) && Double.parseDouble(mCommodityDetailModel.maxCredits) > 0) {
                    pointsEnable.setVisibility(View.GONE);
                    pointsNumber.setVisibility(View.VISIBLE);
                    pointsNumber.setText(getString(R.string.points_number, MyTextUtils.getTwoDecimalMoney(mCommodityDetailModel.maxCredits)));
                } else {
                    pointsEnable.setVisibility(View.VISIBLE);
                    pointsNumber.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                pointsEnable.setVisibility(View.VISIBLE);
                pointsNumber.setVisibility(View.GONE);
            }

            TextView sendToLocation = (TextView) commodityLayout.findViewById(R.id.send_to_location);
            TextView sendToLocationText = (TextView) commodityLayout.findViewById(R.id.send_to_location_text);
            TextView taxation = (TextView) commodityLayout.findViewById(R.id.taxation);
            TextView taxationNumber = (TextView) commodityLayout.findViewById(R.id.taxation_number);
            View dividerTaxation = commodityLayout.findViewById(R.id.divider_taxation);
            // The tax divider starts hidden and is shown only in the logged-in branch when a
            // positive tax exists.
            dividerTaxation.setVisibility(View.GONE);
            // 登录了就显示发货地到收货地
            if (SpManager.getInstance().getBoolean(SpManager.ISLOGIN, false)) {
                String country;
                if (LanguageUtil.MachineLanguageIsCH()) {
                    // The stored country is read in the device's language, with a default name
                    // when none is stored.
                    country = SpManager.getInstance().getString(SpManager.KEY_COUNTRY_CH, "中国大陆");
                } else {
                    country = SpManager.getInstance().getString(SpManager.KEY_COUNTRY, "China");
                }
                // 如果不支持配送，则使用send_to_location文案
                if (!"1".equals(mCommodityDetailModel.isSupportDelivery)) {
                    country = getString(R.string.send_to_location, country);
                }
                sendToLocation.setText(country);
                // 显示关税
                try {
                    // Dividing by 100 does not change the sign, so any positive wareTax shows the
                    // row; e.g. "350" shows the formatted 350, while "0" or non-numeric hides it.
                    if (!TextUtils.isEmpty(mCommodityDetailModel.wareTax) && Double.parseDouble(mCommodityDetailModel.wareTax) / 100 > 0) {
                        dividerTaxation.setVisibility(View.VISIBLE);
                        taxation.setVisibility(View.VISIBLE);
                        taxationNumber.setVisibility(View.VISIBLE);
                        taxationNumber.setText(getString(R.string.estimate) + ":￥" + MyTextUtils.getTwoDecimalMoney(mCommodityDetailModel.wareTax));
                    } else {
                        taxation.setVisibility(View.GONE);
                        taxationNumber.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    taxation.setVisibility(View.GONE);
                    taxationNumber.setVisibility(View.GONE);
                }
            } else {
                // Logged-out users get no shipping row but always see the tax row, filled with a
                // login prompt instead of an amount.
                sendToLocation.setVisibility(View.GONE);
                sendToLocationText.setVisibility(View.GONE);
                // 未登录不显示从哪儿发货到哪儿
                taxation.setVisibility(View.VISIBLE);
                taxationNumber.setVisibility(View.VISIBLE);
                taxationNumber.setText(R.string.estimate_unlogin);
            }
        }
    }

    /**
     * Handles taps for the title bar, tabs, collect, cart and purchase buttons and more_comments;
     * other ids fall through without action.
     */
    public void onClick(View view) {
        // 为防止快速点击
        view.setEnabled(false);
        switch (view.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.title_text_commodity:
                selectTitleCommodity(true);
                break;
            case R.id.title_text_comment:
                selectTitleComment(true, false);
                break;
            case R.id.title_text_detail:
                selectTitleDetail(true);
                break;
            case R.id.title_text_recommend:
                selectTitleRecommend(true);
                break;
            case R.id.title_right_image:
                // Login-gated branches re-enable the view before returning, because the early
                // return skips the final re-enable.
                if (!SpManager.checkLoginState(this)) {
                    view.setEnabled(true);
                    return;
                }
                Intent intent = new Intent(this, ShoppingCarActivity.class);
                startActivity(intent);
                break;
            case R.id.collect:
                if (!SpManager.checkLoginState(this)) {
                    view.setEnabled(true);
                    return;
                }
                // Decides the request from the view's selected state, which addCollect and
                // deleteCollect keep in step with the model.
                boolean isCollect = view.isSelected();
                if (isCollect) {
                    deleteCollect(mCollectView, mWareId);
                } else {
                    addCollect(mCollectView, mWareId);
                }
                break;
            case R.id.add_to_shopping_car:
                if (!SpManager.checkLoginState(this)) {
                    view.setEnabled(true);
                    return;
                }
                // 加入购物车
                if (mShoppingCarDialog == null) {
                    mShoppingCarDialog = new ShoppingCarDialog(this, mWareId);
                    mShoppingCarDialog.setAnimationEndView(mShoppingCarNumber);
                    mShoppingCarDialog.setOnShopSureListener(new ShoppingCarDialog.OnShopSureListener() {
                        @Override
                        public void onSureListener(CommodityNormsModel.CommodityNorms selectNorm, int buyCount, boolean success) {
                            mSelectNorm = selectNorm;
                            mBuyCount = buyCount;
                            // 加入购物车成功
                            if (success) {
                                Toast.makeText(getApplicationContext(), R.string.add_to_shopping_car_success, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    mShoppingCarDialog.setSelect(mSelectNorm, mBuyCount);
                }
                mShoppingCarDialog.show();
                break;
            case R.id.buy_now:
                if (!SpManager.checkLoginState(this)) {
                    view.setEnabled(true);
                    return;
                }
                // 立即购买
                if (mBuyNowDialog == null) {
                    // The third argument makes this a separate buy-now dialog, whose confirmation
                    // goes to the order screen instead of only showing a toast.
                    mBuyNowDialog = new ShoppingCarDialog(this, mWareId, false);
                    mBuyNowDialog.setAnimationEndView(mShoppingCarNumber);
                    mBuyNowDialog.setOnShopSureListener(new ShoppingCarDialog.OnShopSureListener() {
                        @Override
                        public void onSureListener(CommodityNormsModel.CommodityNorms selectNorm, int buyCount, boolean success) {
                            mSelectNorm = selectNorm;
                            mBuyCount = buyCount;
                            if (success) {
                                try {
                                    // 打开确认订单界面
                                    Intent intent = new Intent(CommodityDetailActivity.this, ConfirmOrderActivity.class);
                                    // Builds a one-item order from the selected norm, the
                                    // confirmed count and the product title, and passes it as the
                                    // "confirmOrders" extra.
                                    ArrayList<ShopCarModel> models = new ArrayList<>();
                                    ShopCarModel carModel = new ShopCarModel(mWareId);
                                    carModel.icon = mSelectNorm.icon;
                                    carModel.joinCount = Integer.toString(buyCount);
                                    carModel.norms = mSelectNorm.name;
                                    carModel.price = mSelectNorm.price;
                                    carModel.skuId = mSelectNorm.skuId;
                                    carModel.wareName = mCommodityDetailModel.wareInfo.title;
                                    carModel.stock = mSelectNorm.stock;
                                    carModel.attrJson = mSelectNorm.attrJson;
                                    models.add(carModel);
                                    intent.putExtra("confirmOrders", models);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    // Any failure while building the order, such as no selected
                                    // norm, shows the network error toast instead of opening the
                                    // order screen.
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else {
                    mBuyNowDialog.setSelect(mSelectNorm, mBuyCount);
                }
                mBuyNowDialog.show();
                break;
            case R.id.more_comments:
                selectTitleComment(false, true);
                break;
        }

        // 为防止快速点击
        view.setEnabled(true);
    }

    @Override
    protected void onPause() {
        // Dismisses the add-to-cart dialog when the screen leaves the foreground.
        super.onPause();
        if (mShoppingCarDialog != null) {
            mShoppingCarDialog.dismiss();
        }
    }

    /**
     * Marks the recommendation tab; with scroll, jumps to the header count plus the total item
     * count, a position at or past the list's end, which brings the footer into view.
     */
    private void selectTitleRecommend(boolean scroll) {
        try {
            if (mLastSelectView != null) {
                mLastSelectView.setSelected(false);
            }
            mTitleRecommend.setSelected(true);
            mLastSelectView = mTitleRecommend;
            // 设置ListView的焦点
            if (scroll) {
                mListView.setSelection(mListView.getHeaderViewsCount() + mListView.getCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the comment tab; skipTo opens the full comment screen instead of scrolling, and
     * otherwise scroll jumps to position 1, where the comment header sits.
     */
    private void selectTitleComment(boolean scroll, boolean skipTo) {
        try {
            if (mLastSelectView != null) {
                mLastSelectView.setSelected(false);
            }
            mTitleComment.setSelected(true);
            mLastSelectView = mTitleComment;
            // 跳转到评论详情界面
            if (skipTo) {
                Intent intent = new Intent(this, CommodityDetailCommentActivity.class);
                intent.putExtra("KEY_ID", mWareId);
                // KEY_COLLECT carries any collect change made on this screen, because addCollect
                // and deleteCollect update the model as well as the view.
                intent.putExtra("KEY_WARE_NAME", mCommodityDetailModel.wareInfo.title);
                intent.putExtra("KEY_COLLECT", mCommodityDetailModel.wareInfo.isCollect);
                startActivity(intent);
            } else {
                // 设置focus的索引为第二个，即评论
                if (scroll) {
                    mListView.setSelection(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the detail tab; with scroll, jumps to the detail header, at 2 when the comment header
     * exists and at 1 otherwise.
     */
    private void selectTitleDetail(boolean scroll) {
        try {
            if (mLastSelectView != null) {
                mLastSelectView.setSelected(false);
            }
            mTitleDetail.setSelected(true);
            mLastSelectView = mTitleDetail;
            // 滚动到商品详情位置
            if (scroll) {
                if (mCommodityDetailModel != null && mCommodityDetailModel.comments != null && Integer.parseInt(mCommodityDetailModel.comments.count) > 0) {
                    mListView.setSelection(2);
                } else {
                    mListView.setSelection(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the product tab; with scroll, jumps to position 0, the product header.
     */
    private void selectTitleCommodity(boolean scroll) {
        try {
            if (mLastSelectView != null) {
                mLastSelectView.setSelected(false);
            }
            mTitleCommodity.setSelected(true);
            mLastSelectView = mTitleCommodity;
            // 滚动到最上边
            if (scroll) {
                mListView.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the detail for the given id; on success it stores the model and builds the page, and
     * on failure it shows the empty view and reports through CodeUtil.
     */
    private void getCommodityDetail(String id) {
        APIService.getCommodityDetail(new Observer<CommodityDetailModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Every callback path dismisses the loading dialog first, since initData, not this
                // method, shows it.
                dismissDialog();
                // 展示缺省页
                mEmptyView.setVisibility(View.VISIBLE);
                // 获取错误信息
                CodeUtil.getErrorCode(CommodityDetailActivity.this, null);
            }

            @Override
            public void onNext(CommodityDetailModel commodityDetailModel) {
                dismissDialog();
                // Success needs both code 200 and non-null data; anything else goes to CodeUtil
                // with the returned model.
                if (commodityDetailModel.code == 200 & commodityDetailModel.data != null) {
                    // 请求成功
                    mCommodityDetailModel = commodityDetailModel.data;
                    setWidgetValue();
                } else {
                    // 出现错误
                    CodeUtil.getErrorCode(CommodityDetailActivity.this, commodityDetailModel);
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        }, id);
    }

    /**
     * Sends the add-collect request; on code 200 it marks the view collected, sets the model's
     * isCollect to "1" and shows a toast, otherwise it reports the error through CodeUtil.
     */
    private void addCollect(final TextView view, String id) {
        showDialog();
        APIService.addCollect(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                // 获取错误信息
                CodeUtil.getErrorCode(CommodityDetailActivity.this, null);
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null && baseModel.code == 200) {
                    view.setSelected(true);
                    view.setText(R.string.collected);
                    // Keeping the model in step lets the comment screen receive the current
                    // collect state.
                    mCommodityDetailModel.wareInfo.isCollect = "1";
                    Toast.makeText(getApplicationContext(), R.string.collect_success, Toast.LENGTH_SHORT).show();
                } else {
                    // 获取错误信息
                    CodeUtil.getErrorCode(CommodityDetailActivity.this, baseModel);
                }
            }
        }, id);
    }

    /**
     * Mirror of addCollect: on code 200 it clears the selection, restores the collect label and
     * sets isCollect to "0".
     */
    private void deleteCollect(final TextView view, String id) {
        showDialog();
        APIService.deleteCollect(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                // 获取错误信息
                CodeUtil.getErrorCode(CommodityDetailActivity.this, null);
            }

            @Override
            public void onNext(BaseModel baseModel) {
                dismissDialog();
                if (baseModel != null && baseModel.code == 200) {
                    view.setSelected(false);
                    view.setText(R.string.collect);
                    mCommodityDetailModel.wareInfo.isCollect = "0";
                    Toast.makeText(getApplicationContext(), R.string.uncollect_success, Toast.LENGTH_SHORT).show();
                } else {
                    // 获取错误信息
                    CodeUtil.getErrorCode(CommodityDetailActivity.this, baseModel);
                }
            }
        }, id);
    }

    /**
     * Adds each broadcast's count delta to the number shown on the cart badge.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("intent.action.ACTION_SHOPPING_CAR_CHANGE".equals(intent.getAction())) {
                // Example: a badge showing "3" and an extra of 2 give "5"; an empty or non-numeric
                // badge counts as 0, and a missing extra adds 0.
                int countAdd = intent.getIntExtra("KEY_SHOPPING_CAR_COUNT", 0);
                String count = mShoppingCarNumber.getText().toString();
                int countNumber = 0;
                try {
                    if (!TextUtils.isEmpty(count)) {
                        countNumber = Integer.parseInt(count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    countNumber = 0;
                }
                countNumber += countAdd;
                setCartNumber(Integer.toString(countNumber));
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Hides the badge for null, empty or "0", and otherwise shows the given text as is.
     */
    public void setCartNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            if ("0".equals(number)) {
                mShoppingCarNumber.setVisibility(View.GONE);
            } else {
                mShoppingCarNumber.setVisibility(View.VISIBLE);
                mShoppingCarNumber.setText(number);
            }
        } else {
            mShoppingCarNumber.setVisibility(View.GONE);
        }
    }
}
