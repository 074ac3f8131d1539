/*
 * Shows one product's detail page, for either a deal or a store item. initData reads the product
 * id and an optional placeholder product from the Intent, draws the placeholder at once, then
 * requests the full product. The result arrives through the EventBus ProductResponse handler. That
 * handler either re-requests the parent by refId, when the response carries a message, or hands
 * the product to bindProductData. The `product` field is the shared state read by every click
 * handler, and runByProductType uses it to choose deal or store analytics. Purchase and
 * add-to-cart take different paths by login, property and variants, and a chosen variant comes
 * back through an OperateEvent.
 */
package com.yahoo.hkdeals.ui.deals;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.ui.NavigationBar;
import cn.pelsanex.toolkit.Lg;
import cn.pelsanex.toolkit.Utils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.AppModel;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.request.CartItemRequest;
import com.yahoo.hkdeals.model.request.MerchantRequest;
import com.yahoo.hkdeals.model.request.ProductRequest;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.CartItemResponse;
import com.yahoo.hkdeals.model.response.LikesItem;
import com.yahoo.hkdeals.model.response.MerchantResponse;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.model.service.CartItemService;
import com.yahoo.hkdeals.model.service.ProductService;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.CommodityShoppingcartListActivity;
import com.yahoo.hkdeals.ui.store.StoreActivity;
import com.yahoo.hkdeals.ui.view.AnchorLayout;
import com.yahoo.hkdeals.ui.view.CountDownTextView;
import com.yahoo.hkdeals.ui.view.MyCountDownTimer;
import com.yahoo.hkdeals.ui.view.ScrollableLayout;
import com.yahoo.hkdeals.ui.view.SpecificationPopupWindow;
import com.yahoo.hkdeals.ui.widget.banner.LoopPagerAdapter;
import com.yahoo.hkdeals.ui.widget.banner.LoopViewPager;
import com.yahoo.hkdeals.ui.widget.photoView.ShowPhotoActivity;
import com.yahoo.hkdeals.ui.widget.referTab.ReferTabCompact;
import com.yahoo.hkdeals.ui.widget.slidtab.SlidTabChangeCompact;
import com.yahoo.hkdeals.utils.ArrayUtils;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.TimerUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the fixed buttons and the image-click listener for the banner. It
 * overrides initComp, initData and initListener from NActivity. initListener reads titleBar, which
 * only initComp creates, so initComp has to run before initListener.
 */
public class TreasureDetailChangeActivity extends NActivity implements View.OnClickListener, LoopPagerAdapter.OnImageClickListener {


    /**
     * Banner pager; its adapter and page listener are only set once bindProductData runs with a
     * loaded product.
     */
    @BindView(R.id.act_treasure_banner_lvp)
    LoopViewPager actTreasureBannerLvp;
    @BindView(R.id.act_banner_point_layout_ll)
    LinearLayout actBannerPointLayoutLl;

    @BindView(R.id.treasure_name_tv)
    TextView treasureNameTv;
    @BindView(R.id.treasure_attention_tv)
    TextView treasureAttentionTv;
    @BindView(R.id.treasure_content_tv)
    TextView treasureContentTv;
    @BindView(R.id.tag_last_day)
    TextView lastDayTv;

    /**
     * Measured once by the one-shot global layout listener and measured again each time the window
     * regains focus.
     */
    private int slidTabTop;//滑動TabY坐標
    /**
     * 優惠的View
     */
    @BindView(R.id.special_offers_ll)
    LinearLayout salesPromotionRl;

    @BindView(R.id.time_sold_rl)
    View timeSoldRl;
    @BindView(R.id.discount_ll)
    View disCountLl;
    @BindView(R.id.treasure_original_price_tv)
    TextView treasureOriginalPriceTv;
    @BindView(R.id.treasure_discount_tv)
    TextView treasureDiscountTv;
    @BindView(R.id.treasure_old_price_tv)
    TextView treasureOldPriceTv;
    @BindView(R.id.time_ll)
    LinearLayout timeLl;
    @BindView(R.id.treasure_already_sell_tv)
    TextView treasureAlreadySellTv;
    @BindView(R.id.act_slid_tab_fl)
    View slidTabFl;

    @BindView(R.id.act_refer_tab_fl)
    View referTabFl;
    /**
     * Scroll container. Its scroll listener toggles the back-to-top button, and a tab click
     * scrolls it to getTopHeight.
     */
    @BindView(R.id.treasure_sl)
    ScrollableLayout treasureDetailSv;
    @BindView(R.id.treasure_collect_cb)
    CheckBox treasureCollectCb;

    @BindView(R.id.button_purchase_ll)
    View buttomLl;
    /**
     * Countdown shown while the product is PREANNOUNCE. It is replaced on every bind and cancelled
     * in onDestroy.
     */
    @BindView(R.id.button_purchase_tv)
    CountDownTextView buttomCountDownTv;

    @BindView(R.id.button_purchase_bt)
    Button buttonPurchaseBt;
    @BindView(R.id.button_add_bt)
    Button buttonAddCartBt;

    @BindView(R.id.button_fl)
    View buttonFl;

    @BindView(R.id.button_layout_rl)
    View buttonRl;
    /**
     * Its tag holds a Boolean that tracks whether the button is shown. initComp sets the tag to
     * false, because show/hide cast the tag straight to boolean.
     */
    @BindView(R.id.fab_back_to_tod_iv)
    ImageView backToTopIv;
    @BindView(R.id.act_treasure_sold_out_tv)
    TextView soldOutTv;
    @BindView(R.id.time_tv)
    TextView timeTv;

    @BindView(R.id.product_tag_ll)
    View tagLl;

    @BindView(R.id.tag_paperless)
    TextView paperLessTv;
    @BindView(R.id.m_limit_tv)
    TextView mLimitTv;
    @BindView(R.id.m_limit_discount_tv)
    TextView mLimitDiscountTv;
    /**
     * Dimmed layer shown behind the specification popup; the popup's dismiss listener fades it out
     * and then hides it.
     */
    @BindView(R.id.shape_layout)
    View shadeLayout;
    @BindView(R.id.treasure_divider_line)
    View dividerLine;
    /**
     * Hidden for preannounced, closed and sold-out products.
     */
    @BindView(R.id.left)
    View countDownView;

    /**
     * 是否應該回到頂部
     */
    private boolean shouldScrollToTop = true;

    /**
     * Starts as the Intent's product_id. When a response carries a message, its old value moves to
     * variantId and it is replaced by the response's refId.
     */
    private String productId;

    /**
     * 已選擇的規格商品
     */
    private BaseProduct selectedProduct;

    /**
     * Stays empty until a variant is selected or a redirect by refId happens. While it is empty,
     * ProductResponse prices use the store or deal price getters. Once set, the formatted current
     * price is shown instead.
     */
    private String variantId;
    /**
     * Latest successful product response. It is null until the first success, and runByProductType
     * does nothing while it is null.
     */
    private ProductResponse product;
    /**
     * startCountDown cancels the previous timer before creating a new one, so at most one instance
     * runs.
     */
    private CountDownTimer countDownTimer;
    private SlidTabChangeCompact slidTabCompact;
    private ReferTabCompact referTabCompact;
    private NavigationBar titleBar;
    private CardView cardView;
    /**
     * Created lazily on first use. Later calls only change its type, so the data and selection it
     * got at creation remain.
     */
    private SpecificationPopupWindow specificationPopup;
    /**
     * Receives coupon codes copied from promotion rows.
     */
    private ClipboardManager clipboardManager;
    private LoopPagerAdapter bannerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hides the base navigation bar, because this screen inflates its own NavigationBar from a
        // ViewStub in initComp.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure_detail_change);
        navigationBar.hidden();
    }

    @Override
    protected void initComp() {
        // Binding must happen before any @BindView field is read, including slidTabFl and
        // treasureDetailSv just below.
        ButterKnife.bind(this);
        clipboardManager = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
        slidTabCompact = new SlidTabChangeCompact(getActivity(), slidTabFl);
        slidTabCompact.setScrollableLayout(treasureDetailSv);
        // This own title bar supplies the back, share and cart buttons and the cart count badge.
        titleBar = new NavigationBar(this, (ViewStub) findViewById(R.id.title_stub));
        titleBar.leftBtn.setOnClickListener(v -> onBackPressed());
        titleBar.setTitle("");
        titleBar.setRightIcon(getResources().getDrawable(R.mipmap.ic_appbar_share_white), null, null, null);
        // Cart icon handler. It logs deal or store analytics first, which does nothing if the
        // product has not loaded yet. It then asks a logged-out user to sign in. A logged-in user
        // is sent to HomeActivity with show_home_fragment 3, and this screen is popped.
        titleBar.setShoppingCarClickListener(view ->
        {
                     runByProductType(() ->
                             {
                                 I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445234L);
                                 I13nUtil.logForAnalytics(builder.setEventName("deals_shoppingcart_click")
                                         .setParam("screen_name", "item_deals")
                                         .build());
                             }
                             ,
                             () ->
                             {
                                 I13nUtil.I13nPayloadBuilder builder1 = new I13nUtil.I13nPayloadBuilder(964445233L);
                                 I13nUtil.logForAnalytics(builder1.setEventName("item_shoppingcart_click")
                                         .setParam("screen_name", "item_store")
                                         .build());
                             }
                     );
                     Lg.print("testlog", "点击购物车");
                if (!accountManager.isLogin()) {
                    accountManager.signIn(this);
                    return;
                }
            pushActivity(new Intent(getActivity(), HomeActivity.class).putExtra("show_home_fragment", 3));
            popActivity();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        });
        // Gives the back-to-top tag a starting value, so the boolean casts in show/hide never
        // unbox null.
        backToTopIv.setTag(false);

    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getStringExtra("product_id");
            // A placeholder product passed by the caller lets title, price and counts appear
            // before the network reply arrives.
            BaseProduct baseProduct = (BaseProduct) intent.getSerializableExtra("placeholder_product_item");
            if (baseProduct != null) {
                bindBasicInfo(baseProduct);
            }
        }

        // When offline, the screen shows a toast and closes right away instead of requesting
        // anything.
        if (Utils.isNetworkAvailable(getActivity())) {
            requestProductDetail();
        } else {
            toast(R.string.message_not_net);
            popActivity();
        }
    }

    @Override
    protected void initListener() {
        treasureCollectCb.setOnClickListener(this);
        buttonPurchaseBt.setOnClickListener(this);
        buttonAddCartBt.setOnClickListener(this);
        treasureNameTv.setOnClickListener(this);
        backToTopIv.setOnClickListener(this);
        // Share is ignored until a product has loaded. The title, current price, id and deal flag
        // all come from the loaded response.
        titleBar.rightBtn.setOnClickListener(view ->
        {
            if (product == null) {
                return;
            }
            runByProductType(() ->
                    {
                        I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445234L);
                        I13nUtil.logForAnalytics(builder.setEventName("deals_share_click").setParam("screen_name", "item_deals").build());
                    },
                    () ->
                    {
                        I13nUtil.I13nPayloadBuilder builder1 = new I13nUtil.I13nPayloadBuilder(964445233L);
                        I13nUtil.logForAnalytics(builder1.setEventName("item_share_click").setParam("screen_name", "item_store").build());
                    }
            );
            BaseProduct baseProduct = product;
            displayShareView(baseProduct.title, baseProduct.currentPrice, baseProduct.id, baseProduct.isDeals());
        });

        // One-shot listener: it records the tab row's top after the first layout pass, then
        // removes itself so it does not run on every later layout.
        slidTabFl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                slidTabTop = slidTabFl.getTop();
                Lg.print(TAG, "slidTop:" + slidTabTop);
                slidTabFl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        treasureDetailSv.setOnScrollListener((currentY, maxY) -> {
            // Only exact equality counts as the bottom. For example, with maxY 800, a scroll to
            // 800 shows back-to-top and a scroll to 799 hides it.
            if (currentY == maxY) {
                //隱藏或者顯示回到頂部
                shouldScrollToTop = false;
                showBackToTopButton();
            } else {
                shouldScrollToTop = true;
                hideBackToTopButton();
            }
        });
        slidTabCompact.setTabClickListener(new AnchorLayout.TabItemClickListener() {
            @Override
            public void onTabItemClick(View view, final int position) {
                // The position indexes the slid_tab_title array, so the array's order has to match
                // the order of the tabs.
                final String title = getResources().getStringArray(R.array.slid_tab_title)[position];

                runByProductType(
                        () ->
                        {
                            // getTabLinkName turns the localized tab title back into a fixed
                            // analytics name, or "" for a title it does not know.
                            String linkName = getTabLinkName(title);
                            I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445234L);
                            I13nUtil.logForAnalytics(builder.setEventName("deals_info_click")
                                    .setParam("screen_name", "item_deals")
                                    .setParam("link_name", linkName)
                                    .build());
                        },
                        () ->
                        {
                            String linkName = getTabLinkName(title);
                            I13nUtil.I13nPayloadBuilder builder1 = new I13nUtil.I13nPayloadBuilder(964445233L);
                            I13nUtil.logForAnalytics(builder1.setEventName("item_info_click")
                                    .setParam("screen_name", "item_store")
                                    .setParam("link_name", linkName)
                                    .build());
                        }
                );


                // Scrolls the tab strip to the tapped tab before the page itself is scrolled.
                slidTabCompact.setSmoothTo(view);

                // The first tap after the flag is reset jumps the page to the header height,
                // bringing the tabs to the top. The flag then blocks repeat jumps until the scroll
                // listener sets it back to true.
                if (shouldScrollToTop) {
                    shouldScrollToTop = false;
                    treasureDetailSv.scrollTo(0, treasureDetailSv.getTopHeight());
                }

            }

            @Override
            public void onClick(View view) {

            }
        });
    }


    @Override
    public boolean logScreen() {
        runByProductType(
                () ->
                {
                    if (!StringUtils.isEmpty(product.promotionText)) {

                        I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445234L);
                        I13nUtil.logForAnalytics(builder.setEventName("item_info_display")
                                .setParam("screen_name", "item_deals")
                                .setParam("link_name", "promote_code")
                                .build());
                    }

                }
                ,
                () ->
                {
                    if (!StringUtils.isEmpty(product.promotionText)) {

                        I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445233L);
                        I13nUtil.logForAnalytics(builder.setEventName("deals_info_display")
                                .setParam("screen_name", "item_deals")
                                .setParam("link_name", "promote_code")
                                .build());
                    }

                }
        );
        // The view event carries the product id, title and merchant id, plus the builder's own
        // number repeated as space_id.
        return runByProductType(
                () ->
                {

                        I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445234L);
                        I13nUtil.logForAnalytics(builder.setEventName("deals_view_classic")
                                .setParam("screen_name", "item_deals")
                                .setParam("space_id", Long.valueOf(964445234L))
                                .setParam("content_id", ((BaseProduct) product).id)
                                .setParam("content_name", product.title)
                                .setParam("content_seller", product.merchantId)
                                .build());


                }
                ,
                () ->
                {
                    I13nUtil.I13nPayloadBuilder builder1 = new I13nUtil.I13nPayloadBuilder(964445233L);
                    I13nUtil.logForAnalytics(builder1.setEventName("item_view_classic")
                            .setParam("screen_name", "item_store")
                            .setParam("space_id", Long.valueOf(964445233L))
                            .setParam("content_id", ((BaseProduct) product).id)
                            .setParam("content_name", product.title)
                            .setParam("content_seller", product.merchantId)
                            .build());
                }
        );
    }

    @Override
    public void onClick(View v) {
        // The ids here match the listeners registered in initListener; the share and cart buttons
        // use their own lambdas instead.
        switch (v.getId()) {
            // Add to cart requires login. For a deal with variants it opens
            // PreferentialSelectActivity, and for a store item with variants it opens the
            // specification popup. A product without variants is posted straight to the cart, and
            // the progress bar is hidden in the callback.
            case R.id.button_add_bt:
                if (!accountManager.isLogin()) {
                    accountManager.signIn(this);
                    return;
                }
                runByProductType(() ->
                        {
                            I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445234L);
                            I13nUtil.logForAnalytics(builder.setEventName("deals_addtocart_click")
                                    .setParam("target_id", ((BaseProduct) product).id)
                                    .setParam("target_name", product.title)
                                    .setParam("content_seller", product.merchantId)
                                    .setParam("screen_name", "item_deals")
                                    .build());
                        }
                        ,
                        () ->
                        {
                            I13nUtil.I13nPayloadBuilder builder1 = new I13nUtil.I13nPayloadBuilder(964445233L);
                            I13nUtil.logForAnalytics(builder1.setEventName("item_addtocart_click")
                                    .setParam("target_id", ((BaseProduct) product).id)
                                    .setParam("target_name", product.title)
                                    .setParam("content_seller", product.merchantId)
                                    .setParam("screen_name", "item_store")
                                    .build());
                        }
                );
                // The analytics call above already does nothing when product is null; this check
                // stops the cart flow itself.
                if (product == null) {
                    return;
                }
                if (product.isDeals()) {


                    if (product.isVariants()) {
                        openPreferentialSelect(ADD_TO_SHOPPING_CART, product);
                    } else {
                        displayProgressBar();
                        addToCart((isSuccess, data) -> hiddenProgressBar());
                    }

                    return;
                }

                if (product.isVariants()) {

                    showSpecificationPopup(product, ADD_TO_SHOPPING_CART);

                } else {
                    displayProgressBar();
                    addToCart((isSuccess, data) -> hiddenProgressBar());
                }
                break;
            // Buy now also requires login. A STORE product with variants opens the popup in
            // CLOSING_ACCOUNT mode, and without variants it is added to the cart and the cart
            // opens. Any other product with variants opens preferential select. Without variants
            // it opens delivery choice when isSupportLocate is true, and the goods-info page
            // otherwise.
            case R.id.button_purchase_bt:
                if (!accountManager.isLogin()) {
                    accountManager.signIn(this);
                    return;
                }
                runByProductType(() ->
                        {
                            I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445234L);
                            I13nUtil.logForAnalytics(builder.setEventName("deals_buynow_click")
                                    .setParam("target_id", ((BaseProduct) product).id)
                                    .setParam("target_name", product.title)
                                    .setParam("content_seller", product.merchantId)
                                    .setParam("screen_name", "item_deals")
                                    .build());
                        }
                        ,
                        () ->
                        {
                            I13nUtil.I13nPayloadBuilder builder1 = new I13nUtil.I13nPayloadBuilder(964445233L);
                            I13nUtil.logForAnalytics(builder1.setEventName("item_buynow_click")
                                    .setParam("target_id", ((BaseProduct) product).id)
                                    .setParam("target_name", product.title)
                                    .setParam("content_seller", product.merchantId)
                                    .setParam("screen_name", "item_store")
                                    .build());
                        }
                );

                if (product != null) {
                    if ("STORE".equals(product.property)) {
                        if (product.isVariants()) {
                            showSpecificationPopup(product, CLOSING_ACCOUNT);
                        } else {
                            openShoppingCart();
                        }
                        return;
                    }
                    if (product.isVariants()) { //有規格

                        openPreferentialSelect(CLOSING_ACCOUNT, product);
                    } else if (product.isSupportLocate()) {//無規格,支持配送

                        openDeliveryChoice(product);

                    } else {//無規格,不支持配送
                        openGoodsInfo(product);
                    }
                }
                break;
            // The checkbox has already toggled when its click listener runs. A logged-out user is
            // sent to sign in and the box is forced back to unchecked. With no product loaded, the
            // toggle is undone.
            case R.id.treasure_collect_cb:
                if (!AccountManager.getInstance().isLogin()) {
                    AccountManager.getInstance().signIn(getActivity());
                    treasureCollectCb.setChecked(false);
                    break;
                }
                if (product == null) {
                    treasureCollectCb.setChecked(!treasureCollectCb.isChecked());
                    break;
                }
                // The count shown is worked out from the loaded count and product.isLiked, which
                // this handler never changes. For example, loaded as 10 and not liked, checking
                // shows 11 and unchecking shows 10. Loaded as 10 and liked, unchecking shows 9 and
                // checking shows 10.
                if (product.getAttentionNum() != null) {
                    treasureAttentionTv.setVisibility(View.VISIBLE);
                    // The attention count has to be a plain integer string, or parseInt throws
                    // NumberFormatException.
                    int num = Integer.parseInt(product.getAttentionNum());
                    String showNum;
                    if (treasureCollectCb.isChecked()) {
                        animateCollectCheckBox();
                        // No listener is passed, so the outcome of the like request is not handled
                        // here. The toast offset is the bottom bar's height plus 1dp.
                        likeProduct(null);
                        /**
                         * 點讚
                         */
                        if (!product.isLiked) {
                            num++;
                            showNum = num + "";
                        } else {
                            showNum = num + "";
                        }
                        runByProductType(() ->
                                {
                                    I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445234L);
                                    I13nUtil.logForAnalytics(builder.setEventName("deals_follow_click")
                                            .setParam("content_id", ((BaseProduct) product).id)
                                            .setParam("content_name", product.title)
                                            .setParam("content_status", "add")
                                            .setParam("screen_name", "item_deals")
                                            .build());
                                }
                                ,
                                () ->
                                {
                                    I13nUtil.I13nPayloadBuilder builder1 = new I13nUtil.I13nPayloadBuilder(964445233L);
                                    I13nUtil.logForAnalytics(builder1.setEventName("item_follow_click")
                                            .setParam("content_id", ((BaseProduct) product).id)
                                            .setParam("content_name", product.title)
                                            .setParam("content_status", "add")
                                            .setParam("screen_name", "item_store")
                                            .build());
                                }
                        );


                        treasureAttentionTv.setText(showNum);
                        // The liked color here and the unliked color below match the colors
                        // bindProductContent picks from the checkbox state.
                        treasureAttentionTv.setTextColor(Color.parseColor("#fc8400"));
                    } else {
                        unlikeProduct(null);

                        /**
                         * 删除数量
                         */
                        if (product.isLiked) {
                            num--;
                            showNum = num + "";
                        } else {
                            showNum = num + "";
                        }

                        runByProductType(() ->
                                {
                                    I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445234L);
                                    I13nUtil.logForAnalytics(builder.setEventName("deals_follow_click")
                                            .setParam("content_id", ((BaseProduct) product).id)
                                            .setParam("content_name", product.title)
                                            .setParam("content_status", "remove")
                                            .setParam("screen_name", "item_deals")
                                            .build());
                                }
                                ,
                                () ->
                                {
                                    I13nUtil.I13nPayloadBuilder builder1 = new I13nUtil.I13nPayloadBuilder(964445233L);
                                    I13nUtil.logForAnalytics(builder1.setEventName("item_follow_click")
                                            .setParam("content_id", ((BaseProduct) product).id)
                                            .setParam("content_name", product.title)
                                            .setParam("content_status", "remove")
                                            .setParam("screen_name", "item_store")
                                            .build());
                                }
                        );

                        treasureAttentionTv.setText(showNum);
                        treasureAttentionTv.setTextColor(Color.parseColor("#b9bdc5"));
                    }


                } else {
                    // With no count to show, the label is hidden and only the like or unlike
                    // request is sent.
                    treasureAttentionTv.setVisibility(View.GONE);
                    if (treasureCollectCb.isChecked()) {
                        animateCollectCheckBox();
                        likeProduct(null);
                    } else {
                        unlikeProduct(null);

                    }
                }
                break;
            case R.id.fab_back_to_tod_iv:
                // Reaching the top changes the scroll position, so the scroll listener then sets
                // the flag and hides this button.
                treasureDetailSv.scrollToTop();
                break;

            // The merchant name in the analytics event prefers the first merchant from
            // loadMerchant and falls back to product.mername. A deal opens
            // BusinessIntroduceActivity and a store item opens StoreActivity, both with
            // merchant_id.
            case R.id.treasure_name_tv:

                if (product == null) return;
                Intent intent = new Intent();
                runByProductType(
                        () ->
                        {
                            I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445234L);
                            I13nUtil.logForAnalytics(builder.setEventName("deals_seller_click")
                                    .setParam("target_id", product.merchantId)
                                    .setParam("target_name", merchantResponse != null && merchantResponse.merchants.size() > 0 ? merchantResponse.merchants.get(0).name : product.mername)
                                    .setParam("screen_name", "item_deals")
                                    .build());
                        },
                        () ->
                        {
                            I13nUtil.I13nPayloadBuilder builder1 = new I13nUtil.I13nPayloadBuilder(964445233L);
                            I13nUtil.logForAnalytics(builder1.setEventName("item_seller_click")
                                    .setParam("target_id", product.merchantId)
                                    .setParam("target_name", merchantResponse != null && merchantResponse.merchants.size() > 0 ? merchantResponse.merchants.get(0).name : product.mername)
                                    .setParam("screen_name", "item_store")
                                    .build());
                        }
                );
                if (!product.isDeals()) {
                    intent.setClass(this, StoreActivity.class);
                    intent.putExtra("merchant_id", product.merchantId);
                } else {
                    intent.setClass(this, BusinessIntroduceActivity.class);
                    intent.putExtra("merchant_id", product.merchantId);
                }

                pushActivity(intent);
                break;
        }
    }

    /**
     * 获取宝贝详情
     */
    private void requestProductDetail() {
        // Asks for locations, variants and shipping info. The reply comes back through
        // onEventMainThread(ProductResponse), which hides the progress bar shown here. Replies can
        // be flagged isFromAppCache.
        ProductRequest request = new ProductRequest();
        request.id = productId;
        request.fields = "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";
        displayProgressBar();
        requestDataCacheAndNet(this, request, new ProductService(RequestType.GET));
    }

    /**
     * 顯示返回頂部按鈕
     */
    private void showBackToTopButton() {
        // The tag guard changes visibility only on a real state change, so repeated scroll events
        // at the bottom do nothing extra.
        if (!((boolean) backToTopIv.getTag())) {
            Lg.print(TAG, "顯示返回按鈕");
            backToTopIv.setTag(true);
            backToTopIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隱藏返回頂部按鈕
     */
    private void hideBackToTopButton() {
        if ((boolean) backToTopIv.getTag()) {
            Lg.print(TAG, "隱藏返回按鈕");
            backToTopIv.setTag(false);
            backToTopIv.setVisibility(View.GONE);
        }
    }

    public View getShadeView() {
        if (shadeLayout != null) {
            return shadeLayout;
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart badge each time the screen returns, so changes made on other screens
        // show up.
        refreshShopCartNum();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Measures the tab row again, because its position can change after the first layout
            // as content is bound.
            slidTabTop = slidTabFl.getTop();
        }
    }

    private void hideTimeSoldView() {
        timeSoldRl.setVisibility(View.GONE);
    }

    private void hideTimeLayout() {
        timeLl.setVisibility(View.GONE);
    }

    /**
     * Mode values shared with SpecificationPopupWindow and openPreferentialSelect.
     * openPreferentialSelect passes isaddtocart as true only for ADD_TO_SHOPPING_CART.
     */
    public static final int ADD_TO_SHOPPING_CART = 1;
    public static final int CLOSING_ACCOUNT = 2;

    /**
     * Full bind for a loaded product. The order matters: the status handling builds
     * referTabCompact before the refer-tab setup at the end, and the checkbox is set before
     * bindProductContent reads it.
     */
    private void bindProductData(ProductResponse product) {

        if (salesPromotionRl == null) {
            return;
        }

        // Loads the merchant separately; when that succeeds, the name view shows the merchant
        // name.
        loadMerchant(product.merchantId);

        // Image of every value of the first option is appended to product.images, so the banner
        // shows product photos first and option photos after them.
        if (CollectionUtils.isNotEmpty(product.options)) {
            final List<ProductResponse.Value> values = product.options.get(0).values;
            if (CollectionUtils.isNotEmpty(values)) {
                for (ProductResponse.Value value : values) {
                    if (value.image != null) {
                        product.images.add(value.image);
                    }
                }
            }
        }

        bannerAdapter = new LoopPagerAdapter<>(getActivity(), product.images);
        bannerAdapter.setOnImageClickListener(this);

        // Rows are cleared before being added, so binding again (cache reply, then network reply)
        // does not duplicate promotions.
        if (product.activityTexts != null) {
            Lg.print("webber", "activityTexts:" + product.activityTexts.length);

            salesPromotionRl.setVisibility(View.VISIBLE);
            salesPromotionRl.removeAllViews();
            for (String text : product.activityTexts) {
                salesPromotionRl.addView(createPromotionView(text));
            }

        }

        if (actTreasureBannerLvp != null) {
            // Auto-scroll is turned off; the dots are drawn into the point layout.
            actTreasureBannerLvp.setAutoable(false);
            actTreasureBannerLvp.setAdapter(bannerAdapter);
            actTreasureBannerLvp.setDotParent((ViewGroup) findViewById(R.id.act_banner_point_layout_ll));
            actTreasureBannerLvp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                // Starts at 0, the first page.
                int lastPosition;

                @Override
                public void onPageSelected(int position) {
                    // Only forward swipes are logged: a higher position, or a wrap from the last
                    // index to 0. For example, with 4 images, 3→0 and 1→2 are logged but 2→1 is
                    // not.
                    if ((lastPosition < position) || (lastPosition == (bannerAdapter.getList().size() - 1) && position == 0)) {
                        runByProductType(
                                () ->
                                {
                                    I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445234L);
                                    I13nUtil.logForAnalytics(builder.setParam("screen_name", "item_deals")
                                            .setEventName("deals_pictures_swipe")
                                            .build());
                                },
                                () ->
                                {
                                    I13nUtil.I13nPayloadBuilder builder1 = new I13nUtil.I13nPayloadBuilder(964445233L);
                                    I13nUtil.logForAnalytics(builder1.setParam("screen_name", "item_store")
                                            .setEventName("item_pictures_swipe")
                                            .build());
                                }
                        );
                    }
                    lastPosition = position;
                }
            });
        }

        // PREANNOUNCE disables both buttons and shows the bottom countdown until sale time. CLOSED
        // shows the sold-out label with recommendations. SOLDOUT shows the sold-out label only.
        // Any other status leaves the buttons enabled.
        if ("PREANNOUNCE".equals(product.status)) {
            countDownView.setVisibility(View.GONE);
            hideTimeLayout();
            buttonPurchaseBt.setEnabled(false);
            buttonAddCartBt.setEnabled(false);
            buttonRl.setVisibility(View.GONE);
            buttomLl.setVisibility(View.VISIBLE);
            Lg.print("webber", "即將開賣時間:" + product.getNearlySell());
            // A running countdown from an earlier bind is cancelled before a new timer replaces
            // it.
            if (buttomCountDownTv.isStart()) {
                buttomCountDownTv.toCancel();
            }
            buttomCountDownTv.setCountDownTimer(new MyCountDownTimer(product.getNearlySell(), 1000) {
                @Override
                public void onFinish() {
                    // When the timer finishes, the normal buttons are shown and enabled again. The
                    // null checks cover a finish after the views are unbound.
                    if (buttomLl != null && buttonRl != null) {
                        buttomLl.setVisibility(View.GONE);
                        buttonRl.setVisibility(View.VISIBLE);
                        buttonPurchaseBt.setEnabled(true);
                        buttonAddCartBt.setEnabled(true);
                    }
                }

                @Override
                public void onTick(long millis) {
                    if (buttomCountDownTv != null) {
                        buttomCountDownTv.setText(TimerUtils.transformToNearlyTime(millis));
                    }
                }
            });
            buttomCountDownTv.toStart();
        } else if ("CLOSED".equals(product.status)) {
            showSoldOutWithRefer(product);

        } else if ("SOLDOUT".equals(product.status)) {
            showSoldOutState(product);
        }


        // Has to come before bindProductContent, which picks the attention count's color from the
        // checkbox state.
        treasureCollectCb.setChecked(product.isLiked);

        // Store items have no sale period or sold count, so those views and their divider are
        // hidden.
        if (product.property.equals("STORE")) {
            hideTimeSoldView();
            treasureAlreadySellTv.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }

        Lg.print(TAG, "varaintId:" + variantId);

        bindProductContent(product);

        // Store items with a purchase limit show the limit text. If discount is empty or parses to
        // 0 (for example "0.0"), mLimitTv is used; otherwise mLimitDiscountTv is used.
        if (!product.isDeals() && product.isLimitExist()) {
            if (StringUtils.isEmpty(product.discount) || Double.parseDouble(product.discount) == 0) {
                mLimitTv.setVisibility(View.VISIBLE);
                mLimitTv.setText(StringUtils.combineLimitStr(product.productMaxPurchaseQuantity));
            } else {
                mLimitDiscountTv.setVisibility(View.VISIBLE);
                mLimitDiscountTv.setText(StringUtils.combineLimitStr(product.productMaxPurchaseQuantity));
            }
        }


        // Analytics for both tab strips use the deal or store numbers. referTabCompact exists only
        // if showSoldOutWithRefer created it earlier, on this or an earlier bind.
        slidTabCompact.setData(product);
        if (product.isDeals()) {
            slidTabCompact.seti13nParams(product, 964445234L, "item_deals");
        } else {
            slidTabCompact.seti13nParams(product, 964445233L, "item_store");
        }
        if(referTabCompact != null) {
            if (product.isDeals()) {
                referTabCompact.seti13nParams(964445234L, "item_deals");
            } else {
                referTabCompact.seti13nParams(964445233L, "item_store");
            }
            referTabCompact.setCurrentItem(product);
        }
        Lg.print("testlog", "商品詳情數據請求成功");
    }

    /**
     * Draws title, tags, price, discount, sold count and follow count, like bindBasicInfo. It also
     * makes the time row visible and starts the end countdown for a deal on sale.
     */
    private void bindProductContent(BaseProduct product) {

        if (treasureContentTv == null) {
            return;
        }
        if (product.isDeals()) {
            tagLl.setVisibility(View.VISIBLE);
            if (product.isPaperless) {
                paperLessTv.setVisibility(View.VISIBLE);
            }
            if (product.isLastDay()) {
                lastDayTv.setVisibility(View.VISIBLE);
            }
        }

        // The type getters are used only when no variant id is set and the object is a full
        // ProductResponse. A placeholder BaseProduct or a selected variant uses
        // getFormatCurrentPrice.
        if (StringUtils.isEmpty(variantId) && product instanceof ProductResponse) {
            if (product.property.equals("STORE")) {
                treasureOriginalPriceTv.setText(((ProductResponse) product).getCurrentStorePrice());
            } else {
                treasureOriginalPriceTv.setText(((ProductResponse) product).getCurrentDealsPrice());
            }

        } else {
            treasureOriginalPriceTv.setText(product.getFormatCurrentPrice());
        }


        // The discount row appears only when discount is non-empty and parses to a non-zero
        // number, so "0" keeps it hidden. A non-numeric discount makes parseDouble throw.
        if (!StringUtils.isEmpty(product.discount) && Double.parseDouble(product.discount) != 0) {
            disCountLl.setVisibility(View.VISIBLE);
            treasureDiscountTv.setText(product.getDisCount());
            treasureOldPriceTv.setText(product.getOldPrice());
            treasureOldPriceTv.getPaint().setAntiAlias(true);
            // Setting the flags replaces any earlier paint flags with anti-aliasing plus
            // strike-through.
            treasureOldPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        }

        treasureContentTv.setText(product.title.trim());

        treasureAlreadySellTv.setText(product.getSoldNum());

        if (product.getAttentionNum() != null) {
            treasureAttentionTv.setVisibility(View.VISIBLE);
            treasureAttentionTv.setText(product.getAttentionNum());
            if (treasureCollectCb.isChecked()) {
                treasureAttentionTv.setTextColor(Color.parseColor("#fc8400"));
            } else {
                treasureAttentionTv.setTextColor(Color.parseColor("#b9bdc5"));
            }
        } else {
            treasureAttentionTv.setVisibility(View.GONE);
        }

        timeLl.setVisibility(View.VISIBLE);
        // getEndLongTime is taken as the remaining duration. A value of 0 or less shows the ended
        // label right away.
        if (product.isDeals() && product.isSelling()) {
            startCountDown(timeTv, product.getEndLongTime());
        }

    }

    /**
     * The label text depends first on isSoldOut, then on deal versus store. Both buttons are
     * disabled and greyed, and the time row and countdown are hidden.
     */
    private void showSoldOutState(ProductResponse product) {
        soldOutTv.setVisibility(View.VISIBLE);
        if (product.isSoldOut()) {
            soldOutTv.setText(R.string.label_deals_item_close);
        } else {
            if (product.isDeals()) {
                soldOutTv.setText(R.string.label_deals_item_sold_out);
            } else {
                soldOutTv.setText(R.string.label_store_item_sold_out);
            }
        }
        countDownView.setVisibility(View.GONE);
        hideTimeLayout();
        buttonAddCartBt.setEnabled(false);
        buttonAddCartBt.setTextColor(Color.parseColor("#b9bdc5"));
        buttonPurchaseBt.setEnabled(false);
        buttonPurchaseBt.setTextColor(Color.parseColor("#b9bdc5"));
    }

    /**
     * The ifs are independent, so the last matching title wins, and a title that matches none
     * gives "".
     */
    private String getTabLinkName(String title) {
        String linkName = "";
        if (getResources().getString(R.string.slid_tab_good_introduce).equals(title)) {
            linkName = "details";
        }
        if (getResources().getString(R.string.slid_tab_pay_method).equals(title)) {
            linkName = "shipping";
        }
        if (getResources().getString(R.string.slid_tab_treasure_rule).equals(title)) {
            linkName = "rules";
        }
        return linkName;
    }

    /**
     * Same sold-out handling as showSoldOutState, plus a horizontal recommendations strip whose
     * items are at most 150dp wide. It reads the field this.product, not the parameter, and hides
     * the strip when there are no recommendations.
     */
    private void showSoldOutWithRefer(ProductResponse product) {
        soldOutTv.setVisibility(View.VISIBLE);
        if (product.isSoldOut()) {
            soldOutTv.setText(R.string.label_deals_item_close);
        } else {
            if (product.isDeals()) {
                soldOutTv.setText(R.string.label_deals_item_sold_out);
            } else {
                soldOutTv.setText(R.string.label_store_item_sold_out);
            }
        }
        countDownView.setVisibility(View.GONE);
        hideTimeLayout();
        buttonAddCartBt.setEnabled(false);
        buttonAddCartBt.setTextColor(Color.parseColor("#b9bdc5"));
        buttonPurchaseBt.setEnabled(false);
        buttonPurchaseBt.setTextColor(Color.parseColor("#b9bdc5"));
        referTabFl.setVisibility(View.VISIBLE);
        if (referTabCompact == null) {
            // Created only once. Later calls reuse it but still give it a new layout manager each
            // time.
            referTabCompact = new ReferTabCompact(getActivity(), referTabFl);
        }
        referTabCompact.setMaxWidth(dip2px(150));
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        referTabCompact.setLayoutManage(manager);
        if (CollectionUtils.isNotEmpty(this.product.recommendationProducts)) {
            referTabCompact.setReferData(this.product.recommendationProducts);
        } else {
            referTabFl.setVisibility(View.GONE);
        }

    }

    /**
     * Draws the placeholder passed in the Intent before the network reply arrives. It does the
     * same as bindProductContent but starts no countdown.
     */
    private void bindBasicInfo(BaseProduct product) {

        if (treasureContentTv == null) {
            return;
        }
        if (product.isDeals()) {
            tagLl.setVisibility(View.VISIBLE);
            if (product.isPaperless) {
                paperLessTv.setVisibility(View.VISIBLE);
            }
            if (product.isLastDay()) {
                lastDayTv.setVisibility(View.VISIBLE);
            }
        }

        if (StringUtils.isEmpty(variantId) && product instanceof ProductResponse) {
            if (product.property.equals("STORE")) {
                treasureOriginalPriceTv.setText(((ProductResponse) product).getCurrentStorePrice());
            } else {
                treasureOriginalPriceTv.setText(((ProductResponse) product).getCurrentDealsPrice());
            }

        } else {
            treasureOriginalPriceTv.setText(product.getFormatCurrentPrice());
        }


        if (!StringUtils.isEmpty(product.discount) && Double.parseDouble(product.discount) != 0) {
            disCountLl.setVisibility(View.VISIBLE);
            treasureDiscountTv.setText(product.getDisCount());
            treasureOldPriceTv.setText(product.getOldPrice());
            treasureOldPriceTv.getPaint().setAntiAlias(true);
            treasureOldPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        }

        treasureContentTv.setText(product.title.trim());

        treasureAlreadySellTv.setText(product.getSoldNum());

        if (product.getAttentionNum() != null) {
            treasureAttentionTv.setVisibility(View.VISIBLE);
            treasureAttentionTv.setText(product.getAttentionNum());
            if (treasureCollectCb.isChecked()) {
                treasureAttentionTv.setTextColor(Color.parseColor("#fc8400"));
            } else {
                treasureAttentionTv.setTextColor(Color.parseColor("#b9bdc5"));
            }
        } else {
            treasureAttentionTv.setVisibility(View.GONE);
        }

    }

    /**
     * 根據活動獲取優惠View
     */
    private View createPromotionView(String promotionText) {

        // Inflated without a parent; the caller adds the row to the promotion layout.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layouyt_favorable, null);


        // Each <em> becomes a highlighted font tag for Html.fromHtml. Text without a code is
        // rendered from the raw HTML instead.
        String fomartStr = promotionText.replace("<em>", "<font color=\"#ff8b12\">").replace("</em>", "</font>");
        Lg.print("webber", "fomartStr:" + fomartStr);
        String couponCode = extractEmphasisText(promotionText);

        // The tag carries the coupon code to CouponCodeClickListener; only rows with a code get
        // the listener.
        view.findViewById(R.id.favorable_tv).setTag(couponCode);
        if (!StringUtils.isEmpty(couponCode)) {
            view.findViewById(R.id.favorable_tv).setOnClickListener(new CouponCodeClickListener());
            ((TextView) view.findViewById(R.id.favorable_tv)).setText(Html.fromHtml(fomartStr));
        } else {
            ((TextView) view.findViewById(R.id.favorable_tv)).setText(Html.fromHtml(promotionText));
        }


        return view;
    }

    @Nullable
    private String extractEmphasisText(String promotionText) {
        if (StringUtils.isEmpty(promotionText)) return null;
        if (!promotionText.contains("<em>") || !promotionText.contains("</em>")) return null;
        int start = promotionText.indexOf("<em>") + "<em>".length();
        int end = promotionText.indexOf("</em>");
        return promotionText.substring(start, end);
    }

    /**
     * Copies the code stored in the row's tag to the clipboard as plain text. It then shows a
     * custom toast placed the bottom bar's height plus 1dp up.
     */
    private class CouponCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                String couponCode = (String) ((TextView) v).getTag();
                if (!StringUtils.isEmpty(couponCode)) {
                    Lg.print(TAG, "couponCode:" + couponCode);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, couponCode));
                    showCustomToast("複製成功，結帳即享優惠", buttonFl.getHeight() + dip2px(1));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only clears the card view reference; timers keep running until onDestroy.
        if (cardView != null) {
            cardView = null;
        }

    }

    /**
     * 開啟倒計時
     *
     * @param countDownTextView 计时器文本框
     * @param longTime          倒計時時長
     */
    private void startCountDown(TextView countDownTextView, Long longTime) {

        Lg.print(TAG, "開始倒計時");

        if (longTime > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            countDownTimer = new CountDownTimer(longTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timeTv.setText(TimerUtils.transformToTime(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    timeTv.setText(R.string.label_already_end);
                }
            };
            countDownTimer.start();
        } else {
            timeTv.setText(R.string.label_already_end);
        }
    }

    /**
     * 停止倒計時
     */
    private void stopTimerTask() {
        // Cancels and clears the timer, so calling it twice is harmless.
        if (countDownTimer != null) {
            Lg.print(TAG, "結束倒計時");
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 刷新購物車數字角標
     */
    private void refreshShopCartNum() {
        // A logged-in user gets only resultsTotal requested for the badge; a logged-out user sees
        // "0".
        if (AccountManager.getInstance().isLogin()) {
            CartItemRequest cartItemRequest = new CartItemRequest();
            cartItemRequest.fields = "resultsTotal";
            requestData(cartItemRequest, new CartItemService(RequestType.GET), (state, out) -> {
                if (state) {
                    CartItemResponse carItemResponse = (CartItemResponse) out;
                    titleBar.setShopCarNum(carItemResponse.resultsTotal);
                }
            });
        } else {
            titleBar.setShopCarNum("0");
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ProductResponse response) {
        ProductRequest request = (ProductRequest) response.getPristineRequestData();

        hiddenProgressBar();
        if (!response.isSuccess) {
            if (product == null && !response.isFromAppCache()) {
                toast("此商品不存在");
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
            return;
        }

        // Responses to other screens' product requests arrive as the same event type, so only
        // requests made by this instance are handled.
        if (request.isCalledFromThis(this)) {

            if (!isHttpSuccess(response.resCode, RequestType.GET)) {
                toast("server有問題");
                popActivity();

            } else {
                product = response;
                // A non-empty message means the id was a variant. That id becomes variantId, and
                // the parent is fetched again by refId before anything is bound.
                if (!StringUtils.isEmpty(product.message)) {
                    variantId = productId;
                    productId = product.refId;
                    requestProductDetail();
                } else {
                    bindProductData(product);
                }
            }
            // The page view is logged only for network replies, so a cache reply followed by a
            // network reply counts once.
            if (!response.isFromAppCache()) {
                logScreen();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels both countdowns. It also removes the sticky ProductResponse that
        // openPreferentialSelect posted, so later subscribers do not receive this product.
        stopTimerTask();
        cancelToast();
        if (buttomCountDownTv != null) {
            buttomCountDownTv.toCancel();
        }
        Lg.print("webber", "销毁");
        EventBus.getDefault().removeStickyEvent(ProductResponse.class);
        super.onDestroy();
    }

    /**
     * 選擇規格彈窗
     */
    private void showSpecificationPopup(ProductResponse product, int type) {

        if (specificationPopup == null) {
            specificationPopup = new SpecificationPopupWindow(this, type);
            specificationPopup.setData(product);
            if (selectedProduct != null) {
                Lg.print("webber", "selectProduct:" + selectedProduct.id);
                specificationPopup.setSelectProduct(selectedProduct);
            }

        }
        specificationPopup.setType(type);

        specificationPopup.setAnimationStyle(R.style.p_anim_style);
        specificationPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                com.nineoldandroids.animation.ObjectAnimator objectAnimator = com.nineoldandroids.animation.ObjectAnimator.ofInt(shadeLayout, "backgroundColor", 0x6526282A, 0);
                objectAnimator.setDuration(500);
                // ArgbEvaluator blends each color channel on its own; plain int interpolation
                // would pass through unrelated colors.
                objectAnimator.setEvaluator(new ArgbEvaluator());
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        shadeLayout.setVisibility(View.GONE);
                    }
                });
                objectAnimator.start();
            }
        });

        specificationPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        specificationPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        specificationPopup.showAtLocation(treasureDetailSv, Gravity.BOTTOM, 0, 0);

    }


    /**
     * 打開配送選擇頁
     */
    private void openDeliveryChoice(ProductResponse product) {
        // Sets the passed product's quantity from the loaded product's minimum purchase quantity,
        // which has to be an integer string.
        product.quantity = Integer.parseInt(this.product.minPurchaseQuantity);
        pushActivitySingleTop(new DeliveryChoseActivityIntentBuilder(product).build(this));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }


    /**
     * 打開優惠選擇頁
     *
     * @param product
     * @param tag     加入購物車或記賬標誌 1. ADD_TO_SHOPPING_CART = 加入購物車 2.CLOSING_ACCOUNT = 記賬
     */
    private void openPreferentialSelect(int tag, ProductResponse product) {
        // The product goes to the next screen as a sticky EventBus post rather than an Intent
        // extra, together with the current variantId.
        Intent intent = new Intent(this, PreferentialSelectActivity.class);
        intent.putExtra("isaddtocart", tag == ADD_TO_SHOPPING_CART);
        intent.putExtra("select_item_id", variantId);
        EventBus.getDefault().postSticky(product);
        pushActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 加入購物車後打開購物車
     */
    private void openShoppingCart() {
        // Adds the product with the limit flag. Only on success does it open the cart list,
        // passing the item id, merchant id, displayed name and, when loaded, the first merchant's
        // contact email.
        addToCartWithLimit((isSuccess, data) ->
        {
            if (isSuccess) {
                Intent intent = new Intent(getActivity(), CommodityShoppingcartListActivity.class);
                intent.putExtra("cart_variants_item_id", ((BaseProduct) product).id);
                intent.putExtra("cart_variants_item_shop_id",product.merchantId);
                intent.putExtra("cart_variants_item_mername",treasureNameTv.getText().toString());
                // Because of the merchant checks, the email extra is simply left out if the
                // merchant has not loaded or the list is empty.
                if (merchantResponse != null && !ArrayUtils.isEmpty(merchantResponse.merchants)) {
                    if (merchantResponse.merchants.get(0) != null) {
                        intent.putExtra("merchant_email", merchantResponse.merchants.get(0).contactEmail);
                    }
                }
                pushActivitySingleTop(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * 打開商品詳情頁
     */
    private void openGoodsInfo(ProductResponse product) {
        // The goods-info page opens only after the limited add-to-cart succeeds.
        addToCartWithLimit((isSuccess, data) ->
        {
            if (isSuccess) {
                pushActivitySingleTop(new DealsGoodsInfoActivityIntentBuilder(product).build(this));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    /**
     * 商品添加至購物車(無選規格)
     */
    private void addToCart(NetWorkListener l) {
        List<CartItem> cartItems = new ArrayList<>();
        // A minimum of "0" is sent as "1"; any other value is sent as given. For example, "3"
        // stays "3".
        String quantity = product.minPurchaseQuantity.equals("0") ? "1" : product.minPurchaseQuantity;

        cartItems.add(new CartItem(((BaseProduct) product).id, quantity));
        operateCartItem(cartItems, RequestType.POST, l);
    }

    /**
     * 點讚
     */
    private void likeProduct(NetWorkListener l) {
        // Sends one LikesItem of type PRODUCT with POST; unlikeProduct sends the same body with
        // DELETE.
        List<LikesItem> likesItems = new ArrayList<>();
        LikesItem likesItem = new LikesItem(((BaseProduct) product).id);
        likesItem.targetType = "PRODUCT";
        likesItems.add(likesItem);
        operateLikes(likesItems, RequestType.POST, l, "products", buttonFl.getHeight() + dip2px(1));
    }

    /**
     * 取消點讚
     */
    private void unlikeProduct(NetWorkListener l) {
        List<LikesItem> likesItems = new ArrayList<>();
        LikesItem likesItem = new LikesItem(((BaseProduct) product).id);
        likesItem.targetType = "PRODUCT";
        likesItems.add(likesItem);
        operateLikes(likesItems, RequestType.DELETE, l, "products", buttonFl.getHeight() + dip2px(1));
    }

    @Override
    @Subscribe
    public void onEventMainThread(OperateEvent event) {
        Lg.print(TAG, "Treasure接收到訂閱事件");
        // Cart success with POST adds the int in obj2 to the badge. With GET it sets the total
        // from a String and stores it in AppModel. EVENT_SELECT_ITEM records the chosen variant
        // for later popups and for preferential select.
        switch (event.getEventId()) {
            case OperateEvent.EVENT_CART_OPERATE_SUCCEED:
                RequestType type = (RequestType) event.getObj1();
                if (type == RequestType.POST) {
                    int shopCartNum = (int) event.getObj2();
                    titleBar.addShopCartNum(shopCartNum);
                } else if (type == RequestType.GET) {
                    String carTotalNum = (String) event.getObj2();
                    titleBar.setShopCarNum(carTotalNum);
                    AppModel.getInstance().shopCartNum = carTotalNum;
                }
                break;
            case OperateEvent.EVENT_SELECT_ITEM:

                BaseProduct product = (BaseProduct) event.getObj1();
                variantId = product.id;
                selectedProduct = product;
                break;
        }
    }

    /**
     * 商品添加至購物車（直接購買時使用）
     *
     * @param l
     */
    private void addToCartWithLimit(NetWorkListener l) {
        // Same quantity rule as addToCart, but it passes true as the extra operateCartItem
        // argument used by the buy-now paths.
        List<CartItem> cartItems = new ArrayList<>();
        String quantity = product.minPurchaseQuantity.equals("0") ? "1" : product.minPurchaseQuantity;

        cartItems.add(new CartItem(((BaseProduct) product).id, quantity));
        operateCartItem(cartItems, RequestType.POST, true, l);
    }

    /**
     * 動畫
     */
    private void animateCollectCheckBox() {
        // All four animators start together over 200ms, each pair driving the same scale property
        // in opposite directions.
        ObjectAnimator.ofFloat(treasureCollectCb, "scaleX", 1.0F, 1.3F).setDuration(200).start();
        ObjectAnimator.ofFloat(treasureCollectCb, "scaleY", 1.0F, 1.3F).setDuration(200).start();
        ObjectAnimator.ofFloat(treasureCollectCb, "scaleY", 1.3F, 1.0F).setDuration(200).start();
        ObjectAnimator.ofFloat(treasureCollectCb, "scaleX", 1.3F, 1.0F).setDuration(200).start();
    }

    /**
     * Null until loadMerchant succeeds; only its first merchant is ever read.
     */
    private MerchantResponse merchantResponse;

    /**
     * 加載商店
     */
    private void loadMerchant(String id) {

        // Requests the merchant by id. On success it stores the response and shows the first
        // merchant's name, if any, in the name view.
        MerchantRequest request = new MerchantRequest();
        request.ids = id;
        request.fields = "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";
        displayProgressBar();
        requestMerchant(request, (isSuccess, data) -> {
            hiddenProgressBar();
            if (isSuccess) {
                merchantResponse = (MerchantResponse) data;
                if (merchantResponse.merchants != null && merchantResponse.merchants.size() > 0 && treasureNameTv != null) {

                    Lg.print(TAG, "店鋪名：" + merchantResponse.merchants.get(0).name);
                    treasureNameTv.setText(merchantResponse.merchants.get(0).name);
                }
            }
        });

    }

    @Override
    public void onImageClick(int position) {
        runByProductType(
                () ->
                {
                    I13nUtil.I13nPayloadBuilder builder = new I13nUtil.I13nPayloadBuilder(964445234L);
                    I13nUtil.logForAnalytics(builder.setEventName("deals_pictures_click")
                            .setParam("screen_name", "item_deals")
                            .build());
                },
                () ->
                {
                    I13nUtil.I13nPayloadBuilder builder1 = new I13nUtil.I13nPayloadBuilder(964445233L);
                    I13nUtil.logForAnalytics(builder1.setEventName("item_pictures_click")
                            .setParam("screen_name", "item_store")
                            .build());
                }
        );
        Intent intent = new Intent(getActivity(), ShowPhotoActivity.class);
        intent.putExtra("list", (ArrayList) bannerAdapter.getList());
        intent.putExtra("select_pos", actTreasureBannerLvp.getCurrentItem());
        pushActivity(intent);
    }

    /**
     * 依商品類型執行對應的回調，商品為空時返回false
     */
    private boolean runByProductType(Runnable dealsRunnable, Runnable storeRunnable) {
        // A property of exactly "DEALS" runs the deal callback. Any other value, null included,
        // runs the store callback.
        BaseProduct baseProduct = product;
        if (baseProduct != null) {
            if ("DEALS".equals(baseProduct.property)) {
                dealsRunnable.run();
            } else {
                storeRunnable.run();
            }
            return true;
        }
        return false;
    }
}
