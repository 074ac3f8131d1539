/*
 * Fragment that renders product description HTML in a JavaScript-enabled WebView and opens a
 * tapped image in ImageReaderActivity. setData wraps the given markup in a styled page template
 * and loads it. When the page finishes, PageLoadClient injects script that gives each img an
 * onclick calling the imagelistner bridge. The bridge's openImage starts the image activity with
 * that source. initComp must run before setData, which uses the WebView directly.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.deals.ImageReaderActivity;
import com.yahoo.hkdeals.ui.view.CustomWebView;
import com.yahoo.hkdeals.ui.view.ScrollableHelper;
import com.yahoo.hkdeals.ui.widget.referTab.ReferTabCompact;
import com.yahoo.hkdeals.utils.Utils;

import java.lang.reflect.Method;

public class IntroduceFragment extends NFragment implements ScrollableHelper.ScrollableContainer {

  private CustomWebView mSlidIntroduceWv;
  private String url;
  private ReferTabCompact referTabComp;

  @Override protected int create() {
    return R.layout.fragment_treasure_introduce;
  }

  @Override protected void initComp() {
    // The recommendation tab is built here; calling hideRecommend before initComp fails on a null
    // field.
    referTabComp = new ReferTabCompact(activity, findViewById(R.id.act_refer_tab_fl));
    mSlidIntroduceWv = (CustomWebView) findViewById(R.id.slid_introduce_wv);
    mSlidIntroduceWv.getSettings().setAllowFileAccess(false);
    mSlidIntroduceWv.getSettings().setAllowFileAccessFromFileURLs(false);
    mSlidIntroduceWv.getSettings().setAllowUniversalAccessFromFileURLs(false);
    mSlidIntroduceWv.getSettings().setJavaScriptEnabled(true);
    /**
     * 监听器
     */
    mSlidIntroduceWv.addJavascriptInterface(new JavascriptInterfaces(activity), "imagelistner");
    mSlidIntroduceWv.setWebViewClient(new PageLoadClient());
  }

  @Override protected void initData() {
  }

  @Override protected void initListener() {
  }

  public void setData(String url) {
    this.url = url;
    // Template with one %s slot for the markup. Its style forces 28px text and 95% image width
    // inside the mobile-html block.
    String datas =
        "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\"><meta " +
            "name=\"format-detection\" content=\"telephone=no\"> <meta name=\"apple-mobile-web-app-capable\" " + "content=\"yes\"> <meta name=\"apple-mobile-web-app-status-bar-style\" " + "content=\"black\"> <meta http-equiv=\"pragma\" content=\"no-cache\"> <meta http-equiv=\"Content-Type\" " + "content=\"text/html\" charset=\"utf-8\"><style>.mobile-html span[style],.mobile-html p[style],.mobile-html font[style],.mobile-html *{font-size:28px !important}.mobile-html img,.mobile-html img[style]{width:95% " + "!important;" +
            "height:auto !important}</style> </head><body><font color=\"#" + "000000\"><div class=\"mobile-html\">%s</div></font></body></html>";
    // The url field holds the raw markup. It goes in as the format argument, so percent signs
    // inside it are not read as format codes.
    mSlidIntroduceWv.loadDataWithBaseURL(null, String.format(datas, this.url), "text/html", "UTF-8", null);
  }

  @SuppressLint("JavascriptInterface")
  private void addImageClickListner() {

    // 这个js会将img标签的path遍历，然后在对应的img标签添加onclick时间，然后这个onclick follow了一个imagelistner.openImage(成员函数)，这样就将图片的src传给了JavascriptInterface的interface了
    mSlidIntroduceWv.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); " + "for(var i=0;i<objs.length;i++)  " + "{" + "    objs[i].onclick=function()  " + "    {  " + "        window.imagelistner.openImage(this.src);  " + "    }" + "  }" + "})()");

    // 这个是让字体大小适应手机屏幕
    mSlidIntroduceWv.loadUrl("javascript:(document.getElementsByTagName('body')[0].style.webkitTextSizeAdjust= '250%')()");
  }

  private class PageLoadClient extends WebViewClient {

    @Override public void onPageFinished(WebView view, String url) {
      // JavaScript is switched on again before injecting, so the injected scripts can run.
      view.getSettings().setJavaScriptEnabled(true);
      super.onPageFinished(view, url);
      addImageClickListner();
    }

    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return super.shouldOverrideUrlLoading(view, url);
    }
  }

  /**
   * js通信接口
   */
  public class JavascriptInterfaces {

    public JavascriptInterfaces(Context context) {
    }

    /**
     * 再Android里面添加的供js调用的public Android方法必须要有@JavascriptInterface的注解！
     */
    @JavascriptInterface
    public void openImage(String img) {
      // Passes the image source under the extra key "img" and starts the activity from the
      // fragment's current activity.
      Intent intent = new Intent();
      intent.putExtra("img", img);
      intent.setClass(IntroduceFragment.this.activity, ImageReaderActivity.class);
      IntroduceFragment.this.activity.startActivity(intent);
    }
  }

  /**
   * Invokes a public no-argument WebView method found by name; any failure only prints a stack
   * trace.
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

  /**
   * From HONEYCOMB on, the WebView's own onPause runs. Older versions pause timers and call
   * onPause through reflection.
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
   * Returns null, so this container offers no scrollable view.
   */
  @Override public View getScrollableView() {
    return null;
  }

  public void hideRecommend(){
    referTabComp.hideView();
  }
}
