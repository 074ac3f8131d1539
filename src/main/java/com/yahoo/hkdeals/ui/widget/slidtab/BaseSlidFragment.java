/*
 * Abstract fragment that shows one WebView from fragment_base_slid and loads the string stored by
 * setData into it as HTML. setData must be called before initComp runs, because initComp reads url
 * only once and nothing reloads it afterwards.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;

public abstract class BaseSlidFragment extends NFragment {

  private WebView mSlideWv;
  protected String url;

  @Override protected int create() {
    return R.layout.fragment_base_slid;
  }

  @Override protected void initComp() {
    this.mSlideWv = (WebView) findViewById(R.id.slide_menu_wv);
    WebSettings ws = mSlideWv.getSettings();
    Lg.print("webber", "webNUll" + mSlideWv == null);
    ws.setUseWideViewPort(true);
    ws.setLoadWithOverviewMode(true);
    ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    // loadData treats url as the page markup itself, not as an address.
    mSlideWv.loadData(url, "text/html", "UTF-8");
    Lg.print("webber","BaseSlidFragment init");
  }

  @Override protected void initData() {
  }

  @Override protected void initListener() {
  }

  public void setData(String url) {
    this.url = url;

  }
}
