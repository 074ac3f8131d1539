/*
 * Product detail fragment that gathers the description, buying points, payment and shipping, rules
 * and recommended products into one InnerScrollView. initComp binds the views and builds the
 * helper comps, and initData records the screen size. initListener maps the scroll position to one
 * of three anchor sections and reports it to the AnchorLayout given by setAnchorLayout. setData
 * fills the sections from a ProductResponse and does nothing until initComp has found the
 * introduce WebView. onPause and onResume keep that WebView in step with the fragment lifecycle.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yahoo.hkdeals.ApplicationContextProvider;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.model.response.ReferProduct;
import com.yahoo.hkdeals.model.response.ShipInfo;
import com.yahoo.hkdeals.ui.deals.comp.ChoseAreaComp;
import com.yahoo.hkdeals.ui.deals.comp.PayMethodComp;
import com.yahoo.hkdeals.ui.deals.comp.ShipRuleComp;
import com.yahoo.hkdeals.ui.view.AnchorLayout;
import com.yahoo.hkdeals.ui.view.CustomWebView;
import com.yahoo.hkdeals.ui.widget.referTab.ReferTabCompact;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GatherFragment extends ScrollableFragment {

  /**
   * These fields are set by ButterKnife.bind in initComp from the root view v and are null before
   * that.
   */
  @BindView(R.id.slid_introduce_wv) CustomWebView slidIntroduceWv;
  @BindView(R.id.slid_buy_point_wv) CustomWebView slidBuyPointWv;
  @BindView(R.id.pay_method_fl) FrameLayout payMethodFl;
  @BindView(R.id.ship_rule_fl) FrameLayout shipRuleFl;
  @BindView(R.id.chose_area_fl) FrameLayout choseAreaFl;
  @BindView(R.id.treasure_rule_wv) CustomWebView treasureRuleWv;
  @BindView(R.id.act_refer_tab_fl) FrameLayout actReferTabFl;
  @BindView(R.id.buy_point_ll) FrameLayout buyPointLl;
  /**
   * Bound to the scroll_id view; its top marks where anchor section 1 begins.
   */
  @BindView(R.id.scroll_id) View payMethodLl;
  @BindView(R.id.treasure_rule_ll) LinearLayout treasureRuleLl;
  @BindView(R.id.slid_gather_isv) InnerScrollView innerScrollView;
  private PayMethodComp payMethodComp;
  private ShipRuleComp shipRuleComp;
  private ChoseAreaComp areaComp;
  private ReferTabCompact referTabComp;
  /**
   * Same view as slidIntroduceWv, looked up again by id; setData and the pause and resume hooks
   * test this field for null.
   */
  private CustomWebView mSlidIntroduceWv;
  /**
   * Stays null when the window service is unavailable.
   */
  private Point screenSize;
  private AnchorLayout anchorLayout;
  private InnerScrollView.OnScrollChangeListener listener;

  @Override protected int create() {
    return R.layout.fragment_treasure_introduce;
  }

  @Override protected void initComp() {
    // Binding runs first because most comps below receive bound containers such as choseAreaFl.
    ButterKnife.bind(this, v);
    areaComp = new ChoseAreaComp(activity, choseAreaFl);
    areaComp.setSelectable(false);
    areaComp.setDescribe(R.string.label_location);
    areaComp.setIsAllowLoad(true);
    payMethodComp =
        new PayMethodComp(activity, findViewById(R.id.pay_method_fl));
    payMethodComp.setDescribe(R.string.label_pay_style);
    payMethodComp.setPayRuleEnable(false);
    shipRuleComp = new ShipRuleComp(activity, shipRuleFl);
    shipRuleComp.setCardElevation(0);
    referTabComp = new ReferTabCompact(activity, actReferTabFl);
    mSlidIntroduceWv = (CustomWebView) findViewById(R.id.slid_introduce_wv);
    // The introduce WebView may run JavaScript but may not read local files or let file pages
    // reach other origins. Content reaches it only as markup through loadWebUrl.
    WebSettings ws = mSlidIntroduceWv.getSettings();
    ws.setAllowFileAccess(false);
    ws.setAllowFileAccessFromFileURLs(false);
    ws.setAllowUniversalAccessFromFileURLs(false);
    ws.setJavaScriptEnabled(true);
    ws.setUseWideViewPort(true);
    ws.setSupportZoom(true);
    ws.setLoadWithOverviewMode(true);
    ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
  }

  @Override protected void initData() {
    WindowManager manager = (WindowManager) ApplicationContextProvider.getContext().getSystemService(Context.WINDOW_SERVICE);
    // getSystemService can return null, in which case screenSize is left unset.
    if (null != manager) {
      screenSize = new Point();
      Display d = manager.getDefaultDisplay(); //为获取屏幕宽、高
      d.getSize(screenSize);
    }
  }

  @Override protected void initListener() {
    // 根据滚动位置切换当前锚点
    innerScrollView.setOnScrollChangeListener((scrollY, oldScrollY) -> {
      if (scrollY >= getBuyPointView().getTop() &&
          scrollY < getPayMethodView().getTop()) {
        setCurrentSlid(0, scrollY, getPayMethodView().getTop());
      } else if (scrollY >= getPayMethodView().getTop() &&
          scrollY < getRuleView().getTop()) {
        setCurrentSlid(1, scrollY - getPayMethodView().getTop(),
            getRuleView().getTop() - getPayMethodView().getTop());
      } else if (scrollY >= getRuleView().getTop()) {
        setCurrentSlid(2, scrollY - getRuleView().getTop(),
            innerScrollView.getHeight() - getRuleView().getTop());
      }
    });
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  public View getIntroduceView() {
    return slidIntroduceWv;
  }

  public View getRuleView() {
    return treasureRuleLl;
  }

  public View getBuyPointView() {
    return buyPointLl;
  }

  public View getPayMethodView() {
    return payMethodLl;
  }

  public View getReferModuleView() {
    return actReferTabFl;
  }

  /**
   * Page template with one %s slot that String.format fills with body HTML; product.css resolves
   * against the asset base URL set in loadWebUrl.
   */
  String webSell = "<html><head><body><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\">\n" +
      "<meta name=\"format-detection\" content=\"telephone=no\" />\n" +
      "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />\n" +
      "<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">\n" +
      "<meta " + "http-equiv=\"pragma\" content=\"no-cache\" /><meta http-equiv" + "=\"Content-Type\" " + "content=\"text/html charset=utf-8\" " + "/>" + "<link " + "href=\"product.css\" " +
      "type=\"text/css\" rel=\"stylesheet\"/></head>" + "" +
      "<div class=\"mobile-html\">%s</div></body></html>";

  /**
   * Wraps webData in webSell and loads it with the asset folder as base, so relative links in the
   * template resolve there.
   */
  private void loadWebUrl(String url, CustomWebView webView, String webData) {
    webView.loadDataWithBaseURL("file:///android_asset/", String.format(webSell, webData), "text/html", "UTF-8",
        null);
  }

  /**
   * Nothing is reported until setAnchorLayout has supplied a layout.
   */
  private void setCurrentSlid(int position, int scrollY, int scrollTotal) {
    if (anchorLayout != null) anchorLayout.setCurrentPosition(position, scrollY, scrollTotal);
  }

  @Override
  public ScrollView getScrollableView() {
    return innerScrollView;
  }

  /**
   * From HONEYCOMB on, the WebView's own onPause is called. Older versions pause timers and call
   * onPause by name through reflection.
   */
  @Override public void onPause() {
    super.onPause();
    if (null != mSlidIntroduceWv) {
      if (Utils.getAndroidSDKVersion() < Build.VERSION_CODES.HONEYCOMB) {
        mSlidIntroduceWv.pauseTimers();
        callHiddenWebViewMethod("onPause");
      } else
        mSlidIntroduceWv.onPause();
    }
  }

  @Override public void onResume() {
    super.onResume();
    if (null != mSlidIntroduceWv) {
      if (Utils.getAndroidSDKVersion() < Build.VERSION_CODES.HONEYCOMB) {
        callHiddenWebViewMethod("onResume");
      } else
        mSlidIntroduceWv.onResume();
    }
  }

  /**
   * Looks up a public no-argument WebView method by name and invokes it on the introduce WebView.
   * Any lookup or call failure only prints a stack trace.
   */
  private void callHiddenWebViewMethod(String name){
    if(mSlidIntroduceWv != null){
      try {
        Method method = WebView.class.getMethod(name);
        method.invoke(mSlidIntroduceWv);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  protected boolean openWithWevView(String url) {
    return url.startsWith("http:") || url.startsWith("https:");
  }

  private void setIntroduceData(String url) {
    loadWebUrl("file:///android_asset/", mSlidIntroduceWv, url);
  }

  private void setBuyPointData(String url) {
    // When the url is empty, the whole buy point block is hidden instead of loading an empty page.
    if (StringUtils.isEmpty(url)) {
      buyPointLl.setVisibility(View.GONE);
      return;
    }
    loadWebUrl(null, slidBuyPointWv, url);
  }

  private void setPayStyleData(ProductResponse product) {
    // With locations present, the area comp gets the list and its count (3 locations gives
    // setAreaNum(3)); otherwise the area view is hidden.
    if (CollectionUtils.isNotEmpty(product.locations)) {
      areaComp.setSelectable(false);
      areaComp.setDatas(product.locations);
      areaComp.setAreaNum(product.locations.size());
    } else
      areaComp.hideView();

    String[] payments = product.paymentMethods;
    // A null payment array leaves the pay method comp unchanged.
    if (payments != null) payMethodComp.setPayMethodData(payments);

    // Deals products take the delivery text. Other products use the shipping info list, and
    // nothing is set when that list is null.
    if (product.isDeals()) {
      shipRuleComp.setDelasShipRuleData(product.deliveryText);
    } else {
      ArrayList<ShipInfo> shipInfos = product.shippingInfo;
      if (shipInfos != null) {
        shipRuleComp.setStoreShipRuleData(shipInfos);
      }
    }
  }

  public void hideRecommend(){
    // Call only after initComp, since referTabComp is created there.
    referTabComp.hideView();
  }

  private void setReferData(List<ReferProduct> products) {
    if (CollectionUtils.isNotEmpty(products))
      referTabComp.setReferData(products);
    else
      referTabComp.hideView();
  }

  private void setTreasureRuleData(String url) {
    loadWebUrl(null, treasureRuleWv, url);
  }

  public void setData(ProductResponse product) {
    // product must be non-null, since its fields are read before the WebView check. If initComp
    // has not run, the call returns without storing anything, so the data must be set again later.
    String moduleData = product.highlight + product.fullDesc;
    if (mSlidIntroduceWv == null) return;
    setIntroduceData(moduleData);
    setPayStyleData(product);
    setTreasureRuleData(product.disclaimer);
    setReferData(product.recommendationProducts);
  }

  public void setScrollListener(InnerScrollView.OnScrollChangeListener listener) {
    this.listener = listener;
  }

  public void setAnchorLayout(AnchorLayout layout) {
    this.anchorLayout = layout;
  }

  /**
   * Forwards page id and location to the area and recommendation comps and marks product as the
   * recommendation tab's current item. Either comp is skipped if initComp has not created it.
   */
  public void seti13nParams(ProductResponse product, long pageId, String location) {
    if (null != areaComp) areaComp.seti13nParams(pageId, location);
    if (null != referTabComp) {
      referTabComp.seti13nParams(pageId, location);
      referTabComp.setCurrentItem(product);
    }
  }
}
