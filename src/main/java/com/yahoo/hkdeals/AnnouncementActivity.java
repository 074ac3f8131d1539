/*
 * Shows a web page in a JavaScript-enabled WebView and routes every link tap out of it: links to
 * the two login hosts go to the account manager, and any other link opens outside the app through
 * an ACTION_VIEW intent. Pressing back runs the default handling and then opens the home screen.
 * Each onStart replaces any earlier account subscription with a new one, and onDestroy disposes
 * the current one.
 */
package com.yahoo.hkdeals;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.rxjava.DefaultErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class AnnouncementActivity extends AppCompatActivity {
  @Override
  public void onBackPressed() {
    super.onBackPressed();

    // A HOME-category main intent brings up the launcher, so leaving this screen does not reveal
    // an earlier screen of the app.
    Intent startMain = new Intent(Intent.ACTION_MAIN);
    startMain.addCategory(Intent.CATEGORY_HOME);
    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(startMain);
  }

  @Override
  @SuppressLint("SetJavaScriptEnabled")
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_announcement);

    WebView webView = findViewById(R.id.wv_announcement);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl("https://static.example/zq/static/page/gdpr-eu-block-app.html?region=hk");

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL returns false, so the WebView handles it itself.
        if(url == null) {
          return false;
        }

        Uri uri = Uri.parse(url);
        // A URI with no host, such as "mailto:x", becomes "", so the comparisons below cannot
        // throw and it falls to the external-intent branch.
        String host = uri.getHost() == null ? "" : uri.getHost();

        if (host.equalsIgnoreCase("mlogin.example") || host.equalsIgnoreCase("login.example")) {
          AccountManager.getInstance().manage(AnnouncementActivity.this);
        } else {
          Intent adopenintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(adopenintent);
        }

        // Returning true stops the WebView from navigating itself, so no non-null link ever loads
        // inside this page.
        return true;
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based callback delegates to the string overload, so both callbacks follow
        // the same routing rules.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
      }
    });
  }

  private static final String TAG = AnnouncementActivity.class.getSimpleName();

  /**
   * Holds the subscription made in onStart and disposed in onDestroy.
   */
  private Disposable subscription;

  @Override
  protected void onDestroy() {
    if (subscription != null) {
      subscription.dispose();
    }
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    super.onStart();

    // onStart runs again after each stop and restart, so the old subscription is disposed first
    // and no more than one stays active.
    if (subscription != null) {
      subscription.dispose();
    }

    // The page blocks only while the account is GDPR-blocked; once it is not, the page closes. The
    // result is observed on the main thread because finish() must run there.
    subscription = AccountManager.getInstance().isGDPR()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(isGdpr -> {
          if (!isGdpr) {
            finish();
          }
        }, new DefaultErrorConsumer());
  }
}
