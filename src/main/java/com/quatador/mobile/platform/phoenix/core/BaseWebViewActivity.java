/*
 * Hosts a WebView that loads a page for the account named by the "userName" extra, and prepares
 * the cookie store before each load. loadUrl clears cookies and sets A-cookies for the target URL.
 * For a known account, it then syncs identity cookies, exchanging them first when they are missing
 * or close to expiry. The static cookieLock gates work on the cookie store: the account path of
 * loadUrl closes it on a background task, and loadAuthenticatedUrl reopens it on every outcome, so
 * loadPage and shouldOverrideUrlLoading wait until cookies are in place. The nested client
 * intercepts navigations to the mobile exchange host and dispatches on the path action. It returns
 * RESULT_OK and finishes when the configured redirect URI is reached. Failures end in retry,
 * no-connection or sign-in dialogs, each of which leads to finish().
 */
package com.quatador.mobile.platform.phoenix.core;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.mobile.client.share.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses must supply getUrl and getScreenName. They may override the analytics,
 * resource-interception, header, layout and mobile-exchange-action hooks that the client and load
 * path call.
 */
abstract class BaseWebViewActivity extends ThemedActivity {
    /**
     * Query parameter read by the "openurl" exchange action; its value is opened with ACTION_VIEW,
     * or loaded here if no activity handles it.
     */
    public static final String PARAM_KEY_OPEN_URL = "url";
    /**
     * Threshold in seconds (20 × 60 = 1200). It is compared with identity-credential expiry minus
     * the current epoch seconds in loadAuthenticatedUrl.
     */
    public static final int TWENTY_MINUTES = 1200;

    //ensure we only have one thread accessing cookieManager at a time
    @VisibleForTesting static ConditionVariable cookieLock = new ConditionVariable(true);
    /**
     * These stay null when onCreate takes the offline branch, because initViews is skipped;
     * loadPage checks webView for null for that reason.
     */
    WebView webView;
    BaseWebViewClient webViewClient;
    ProgressBar progressBar;

    /**
     * Base analytics map for this screen. buildAnalyticsParams passes it, with a page URL, to
     * PhoenixAnalytics.putPath. The default is null.
     */
    Map<String, Object> getAnalyticsParams() {
        return null;
    }

    abstract String getUrl();

    /**
     * Hook used by both shouldInterceptRequest overloads. A non-null response is served instead of
     * the network load; null lets WebView fetch the URL normally.
     */
    protected WebResourceResponse onWebResourceRequest(String url) {
        return null;
    }

    // capture all url loads and return true if we consumed the call or false otherwise
    class BaseWebViewClient extends WebViewClient {


        /**
         * This is a prefix match on the redirect URI string, so a redirect carrying extra path or
         * query still counts. An empty or null URL returns false.
         */
        private boolean isConfigUrl(String url) {
            AuthConfig config = AuthConfig.fromContext(BaseWebViewActivity.this);
            return (!TextUtils.isEmpty(url) && url.startsWith(config.getRedirectUri().toString()));
        }


        /**
         * The caller receives the whole redirect URL, including its query, as the result data.
         */
        private void setResultWithUri(String url ) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            setResult(RESULT_OK, intent);
        }

        boolean isMobileExchangeUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Uri uri = Uri.parse(url);
            Uri exchange = Uri.parse(getMobileExchangeUrl(BaseWebViewActivity.this));
            return exchange.getScheme().equalsIgnoreCase(uri.getScheme())
                    && exchange.getHost().equalsIgnoreCase(uri.getHost());
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // The progress bar is hidden on every page finish, including pages that end in an
            // error.
            UiUtils.ProgressBarUtils.hideProgressBar(progressBar);
            super.onPageFinished(view, url);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Uses the same event name and keys as the offline case in onCreate and the SSL case
            // below. Only the code and message differ.
            Map<String, Object> analyticsParams = buildAnalyticsParams( failingUrl );
            analyticsParams.put("error_code", errorCode);
            analyticsParams.put("p_e_msg", description);
            PhoenixAnalytics.getInstance().logEvent("phnx_" + getScreenName() + "_page_error", analyticsParams);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        //ssl error
        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
            // Logs the primary SSL error code, then shows the retry dialog, which finishes the
            // activity. It cancels the handler so the page is not loaded and stops the current
            // load.
            Map<String, Object> analyticsParams = buildAnalyticsParams( view.getUrl() );
            analyticsParams.put("error_code", error.getPrimaryError());
            analyticsParams.put("p_e_msg", "SSL Error");
            PhoenixAnalytics.getInstance().logEvent("phnx_" + getScreenName() + "_page_error", analyticsParams);

            //show error msg
            showRetryError();
            //cancel
            handler.cancel();

            view.stopLoading();

            super.onReceivedSslError(view, handler, error);
        }


        @Override
        @Nullable
        @RequiresApi(api = 21)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Runs on API 21+. It asks the hook first and falls back to the String overload of the
            // superclass with the request URL.
            WebResourceResponse webResourceResponse = onWebResourceRequest(request.getUrl().toString());
            if (webResourceResponse == null) {
                return super.shouldInterceptRequest(view, request.getUrl().toString());
            }
            return webResourceResponse;
        }


        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Same hook-first logic for the older String-based callback; keep both overloads in
            // step.
            WebResourceResponse webResourceResponse = onWebResourceRequest(url);
            if (webResourceResponse == null) {
                return super.shouldInterceptRequest(view, url);

            }
            return webResourceResponse;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Waits until cookieLock is open, so exchange actions and the redirect are not handled
            // while loadUrl is still rebuilding cookies. The two checks run independently.
            // Returning false lets WebView load the URL itself.
            cookieLock.block();
            Context context = view.getContext();
            boolean consumed = false;
            if (isMobileExchangeUrl(url)) {
                handleInterceptedUrl(context, url);
                consumed = true;
            }
            if (isConfigUrl(url)) {
                setResultWithUri(url);
                finish();
                consumed = true;
            }
            return consumed;
        }


        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24+ variant of the method above, with identical logic on request.getUrl();
            // changes must be made in both.
            cookieLock.block();
            Context context = view.getContext();
            boolean consumed = false;
            if (isMobileExchangeUrl(request.getUrl().toString())) {
                handleInterceptedUrl(context, request.getUrl().toString());
                consumed = true;
            }
            if (isConfigUrl(request.getUrl().toString())) {
                setResultWithUri(request.getUrl().toString());
                finish();
                consumed = true;
            }
            return consumed;
        }


        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // Only delegates. Unlike the older onReceivedError, this callback logs no analytics
            // event.
            super.onReceivedError(view, req, rerr);
        }


        void handleInterceptedUrl(Context context, String url) {
            Uri uri = Uri.parse(url);
            String action = "";
            String path = uri.getPath();
            if (path.length() > 0) {
                action = path.substring(1);
            }
            Map<String, Object> analyticsParams = buildAnalyticsParams( url );
            HashMap<String, String> parsedQueryParams = PhoenixUtils.parseQueryParams( uri );
            if ( "refresh_cookies".equals( action ) ) {
                PhoenixAnalytics.getInstance().logEvent( "phnx_webview_refresh_cookies", analyticsParams );
                handleRefreshCookies(context, uri, analyticsParams);
            } else if ("refresh_oath_tokens".equals(action)) {
                PhoenixAnalytics.getInstance().logEvent( "phnx_webview_refresh_oath_tokens", analyticsParams );
                handleRefreshOauthTokens(context, uri, analyticsParams);
            } else if ("openurl".equals(action)) {
                PhoenixAnalytics.getInstance().logEvent( "phnx_open_url", analyticsParams );
                // If no activity accepts the ACTION_VIEW intent, the URL is loaded in this WebView
                // through loadUrl, which clears and rebuilds cookies first.
                String openUrl = uri.getQueryParameter(PARAM_KEY_OPEN_URL);
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    PhoenixAnalytics.getInstance().logEvent( "phnx_no_browser", (Map<String, Object>) null );
                    loadUrl( openUrl );
                }
            } else {
                // Unknown actions go to the subclass hook; the default handles only "dismiss".
                onMobileExchangeWithAction(context, action, parsedQueryParams);
            }
        }


        void handleRefreshCookies(Context context, Uri uri, Map<String, Object> analyticsParams ) {

            // Allows one cookie refresh per activity. retryCount survives recreation through saved
            // state, so a second refresh_cookies request logs max_retry and shows the retry
            // dialog. The reload target is "done", then ".done", then getUrl().
            if (retryCount < 1) {
                String start = uri.getQueryParameter("done");
                if (Util.isEmpty(start)) {
                    start = uri.getQueryParameter(".done");
                }
                if (Util.isEmpty(start)) {
                    start = getUrl();
                }

                String urlToLoad = start;

                // Without a user name there is no account to refresh, so the retry dialog ends the
                // activity.
                if ( Util.isEmpty( userName ) ) {
                    showRetryError();
                    return;
                }
                AuthManager authManager = (AuthManager) AuthManager.getInstance( context );
                AccountSession account = (AccountSession) authManager.getAccount( userName );
                if (account != null) {
                    // The count rises before the exchange starts, so a failed exchange still uses
                    // up the single attempt.
                    ++retryCount;
                    final ConditionVariable done =new ConditionVariable();
                    // The exchange starts on a new thread that blocks on done until a callback
                    // opens it. Success reloads on the UI thread through loadRefreshedUrl, which
                    // repeats the full loadUrl cookie preparation.
                    new Thread( () -> {
                    account.exchangeIdentityCredentials( context, new OnRefreshTokenResponse() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread( () -> {
                                loadRefreshedUrl( urlToLoad );
                            } );
                            done.open();

                        }

                        @Override
                        public void onError(int errorCode) {
                            ErrorMapper.buildErrorMap( analyticsParams, errorCode );
                            PhoenixAnalytics.getInstance().logEvent( "phnx_webview_refresh_cookies_failure", analyticsParams );
                            handleRefreshError( errorCode );
                            done.open();
                        }
                    } );
                    done.block();
                    done.close();
                    } ).start();
                } else {
                    PhoenixAnalytics.getInstance().logEvent( "phnx_webview_refresh_cookies_no_account", analyticsParams );
                    showRetryError();
                }

            } else {
                PhoenixAnalytics.getInstance().logEvent( "phnx_webview_refresh_cookies_max_retry", analyticsParams );
                showRetryError();
            }
        }


        /**
         * Unlike the cookie refresh, this has no retry limit. Its target comes from the "openUrl"
         * query parameter, not the "url" parameter used by the openurl action, and falls back to
         * getUrl().
         */
        void handleRefreshOauthTokens(Context context, Uri uri, Map<String, Object> analyticsParams) {
            String start = uri.getQueryParameter("openUrl");
            if (Util.isEmpty(start)) {
                start = getUrl();
            }
            final String urlToLoad = start;

            if (Util.isEmpty(userName)) {
                showRetryError();
                return;
            }
            AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
            AccountSession account = (AccountSession) authManager.getAccount(userName);
            if (account != null) {
                account.refreshWithCredentials(context, new OnRefreshTokenResponse() {
                    @Override
                    public void onSuccess() {
                        // Appends the account's tcrumb to the target URL before reloading it
                        // through loadUrl on the UI thread.
                        String tCrumbUrl = PhoenixUtils.UriUtils.withQueryParam(Uri.parse(urlToLoad), "tcrumb", account.getTcrumb()).toString();
                        runOnUiThread(() -> {
                            loadRefreshedUrl(tCrumbUrl);
                        });
                    }

                    @Override
                    public void onError(int errorCode) {
                        ErrorMapper.buildErrorMap( analyticsParams, errorCode );
                        PhoenixAnalytics.getInstance().logEvent( "phnx_webview_refresh_oath_tokens_failure", analyticsParams );
                        handleRefreshError(errorCode);
                    }
                });
            } else {
                // An unknown account gets the retry dialog but, unlike the cookie path, logs no
                // event.
                showRetryError();
            }
        }
    }

    /**
     * Counts refresh_cookies attempts that found an account. It is saved in onSaveInstanceState
     * and restored in onCreate.
     */
    int retryCount;

    /**
     * Comes from the "userName" intent extra or saved state. It is used to look up the
     * AccountSession; a null or empty value leads loadUrl to the no-account path.
     */
    String userName;

    private void loadPage(String url) {

        // Blocks the calling thread until cookieLock is open. Because this can run off the UI
        // thread, for example from the AsyncTask path, the WebView call is posted to the UI
        // thread.
        cookieLock.block();
        PhoenixAnalytics.getInstance().logEvent("phnx_" + getScreenName() + "_page_start", buildAnalyticsParams( url ));

        runOnUiThread(() -> {
            // webView is null when initViews was skipped, so the load is dropped rather than
            // throwing.
            if (webView != null) {
                webView.loadUrl(url, getAdditionalHeaders());
            }
        });
    }

    /**
     * Factory method that clearCookies uses, so tests can supply their own instance.
     */
    ConditionVariable newConditionVariable() {
        return new ConditionVariable();
    }

    /**
     * Factory method for the thread that receives the removeAllCookies callback; tests can replace
     * it.
     */
    HandlerThread newHandlerThread(){
        return new HandlerThread("PhoenixBaseWebView");
    }

    @VisibleForTesting
    void initViews() {
        // Inflation failures of the listed kinds, or ones caused by
        // PackageManager.NameNotFoundException, are logged and shown in a dialog that finishes the
        // activity. Any other exception is rethrown.
        try {
            setContentView();
            webView = findViewById(R.id.webView);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            progressBar = findViewById(R.id.progressBar);
            configureWebView();
        } catch (Exception ex) {
            if (ex instanceof IllegalArgumentException
                    || ex instanceof InflateException
                    || ex instanceof InvocationTargetException
                    || UiUtils.isCausedBy(ex, PackageManager.NameNotFoundException.class)) {
                PhoenixAnalytics.getInstance().logErrorMessage(
                        "phnx_webview_exception", ex.getClass().toString());
                AuthDialogs.showDialogThenFinish(BaseWebViewActivity.this,
                        getString(R.string.phoenix_webview_name_not_found_error));
            } else {
                throw ex;
            }
        }
    }

    @VisibleForTesting
    void clearCookies(){
        // Before API 21, removeAllCookie runs synchronously. Otherwise the removeAllCookies
        // callback arrives on the looper of the thread that made the call. The call is therefore
        // posted to a fresh HandlerThread, and this thread blocks on done until cookies are gone,
        // then closes done and quits the thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getCookieManager().removeAllCookie();
        } else {
            final ConditionVariable done = newConditionVariable();
            final HandlerThread thread = newHandlerThread();
            thread.start();
            Handler handler = createHandler(thread.getLooper());
            handler.post(() -> getCookieManager().removeAllCookies(value -> {
                done.open();
            }));
            done.block();
            done.close();
            thread.quitSafely();
        }
    }

    @VisibleForTesting
    void configureWebView() {
        // Installs the shared client, then enables JavaScript, built-in zoom, wide viewport and
        // overview mode for every page in this WebView.
        webView.setWebViewClient(getAndroidWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @VisibleForTesting
    void showRetryError() {
        // Does nothing once the activity is finishing, so later errors after the first dialog show
        // nothing more.
        if (isFinishing()) {
            return;
        }
        UiUtils.ProgressBarUtils.hideProgressBar(progressBar);
        AuthDialogs.showDialogThenFinish(this, getString(R.string.phoenix_try_again_error));
    }

    /**
     * Additional headers to be sent with each page load.
     *
     * @return headers map.
     */
    protected Map<String, String> getAdditionalHeaders() {
        return new HashMap<>();
    }

    protected BaseWebViewClient getAndroidWebViewClient() {
        // Created lazily and cached, so configureWebView and any later caller share one client
        // instance.
        if (webViewClient == null) {
            webViewClient = new BaseWebViewClient();
        }
        return webViewClient;
    }

    protected CookieManager getCookieManager() {
        // CookieSyncManager.createInstance runs before CookieManager.getInstance. The manager is
        // cached in the cookieManager field for this activity.
        if (cookieManager == null) {
            CookieSyncManager.createInstance(getApplicationContext());
            cookieManager = CookieManager.getInstance();
        }
        return cookieManager;
    }

    CookieManager cookieManager = null;

    protected void loadUrl(String url) {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(this);
        final AccountSession account = (AccountSession) authManager.getAccount( userName );
        // With no account, cookies are cleared and A-cookies set synchronously on the calling
        // thread. Only the three listed activity types go on to load; any other subclass finishes.
        if (account == null) {
            clearCookies();
            setAcookiesForUrl(url);
            if (this instanceof TrapActivity || this instanceof AuthWebViewActivity || this instanceof RegisterPhoneAccountActivity ) {
                loadPage( url );
            } else {
                finish();
            }
        } else {
            // With an account, the work runs on an AsyncTask thread, because clearCookies and
            // identity exchange block.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Closing the lock first makes loadPage and URL interception wait. Every
                    // branch of loadAuthenticatedUrl reopens it.
                    cookieLock.close();
                    clearCookies();
                    setAcookiesForUrl(url);
                    loadAuthenticatedUrl(account, url);
                }
            });
        }
    }

    static String getMobileExchangeUrl(Context context) {
        String host = context.getString(R.string.oath_idp_top_level_domain);
        if (Util.isEmpty(host)) {
            throw new IllegalArgumentException( "oath_idp_top_level_domain is missing" );
        }
        return String.format( "https://mobileexchange.%s", host );
    }


    protected void onMobileExchangeWithAction(Context context, String action, HashMap<String, String> queryParams) {
        // The default handles only "dismiss" and ignores other actions and query parameters;
        // subclasses override this to handle more.
        if ("dismiss".equals(action)) {
            finish();
        }
    }

    void showNoConnectionDialog(String title) {

        // In airplane mode, the dialog offers Cancel, which dismisses and finishes, or a redirect
        // to system settings. Otherwise OK dismisses and finishes, and the title is used only when
        // non-empty. Both dialogs ignore back and outside touches and are shown only while the
        // activity is not finishing.
        if ( isAirplaneModeOn(this)) {
            Dialog dialog = new Dialog(this);
            CustomDialogHelper.generateTwoVerticalButtonDialog(
                    dialog,
                    getString(R.string.phoenix_login_airplane_title),
                    getString(R.string.phoenix_login_airplane_mode),
                    getString(R.string.phoenix_cancel),
                    m -> runOnUiThread(new DismissAndFinishRunnable(this, dialog)),
                    getString(R.string.phoenix_android_settings),
                    m -> runOnUiThread(new SettingsRedirectTask(this, dialog)));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            Dialog dialog = new Dialog(this);
            if (TextUtils.isEmpty(title)) {
                CustomDialogHelper.generateOneButtonDialog(
                        dialog,
                        getString(R.string.phoenix_no_internet_connection_and_try_again),
                        getString(R.string.phoenix_ok),
                        m -> {
                            dialog.dismiss();
                            BaseWebViewActivity.this.finish();
                        });
            } else {
                CustomDialogHelper.generateOneButtonDialogWithTitle(
                        dialog,
                        title,
                        getString(R.string.phoenix_no_internet_connection),
                        getString(R.string.phoenix_ok),
                        m -> {
                            dialog.dismiss();
                            BaseWebViewActivity.this.finish();
                        });
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                dialog.show();
            }
        }

    }

    static String getDismissUrl(Context context) {
        return Uri.parse(getMobileExchangeUrl(context)).buildUpon().appendPath("dismiss").toString();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority, so a recreated activity keeps its user and its used refresh
        // attempt. A fresh start reads the intent extra and resets the count to zero.
        if (savedInstanceState != null) {
            userName = savedInstanceState.getString( "saved_user_name" );
            retryCount = savedInstanceState.getInt( "com.quatador.mobile.platform.phoenix.core.BaseWebViewActivity.SavedRetryCount" , 0);
        } else {
            userName = getIntent().getStringExtra( "userName" );
            retryCount = 0;
        }
        // When offline, views are never initialized. A no-connection dialog appears and a
        // page_error with error_code 1 is logged against getUrl().
        if (!AccountNetworkAPI.isNetworkConnected( getApplicationContext() ) ) {
            showNoConnectionDialog( null);
            Map<String, Object> analyticsParams = buildAnalyticsParams( getUrl() );
            analyticsParams.put("error_code", 1);
            analyticsParams.put("p_e_msg", "No Network");
            PhoenixAnalytics.getInstance().logEvent("phnx_" + getScreenName() + "_page_error", analyticsParams);
        } else {
            initViews();
            loadUrl(getUrl());
        }
    }

    protected void setContentView() {
        // Subclasses can override this to inflate another layout. That layout must still contain
        // R.id.webView and R.id.progressBar for initViews.
        setContentViewOverridden(R.layout.phoenix_webview);
    }

    protected void setContentViewOverridden(int layoutID) {
        setContentView(layoutID);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are restored in onCreate; the keys must match those read there.
        outState.putString("saved_user_name", userName);
        outState.putInt( "com.quatador.mobile.platform.phoenix.core.BaseWebViewActivity.SavedRetryCount", retryCount );
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // UiUtils.setSecureFlag is applied only when the app is not debuggable, and before
        // super.onStart.
        if (!PhoenixUtils.AppDebugUtils.isDebuggable( getApplicationContext() )) {
            UiUtils.setSecureFlag(this);
        }
        super.onStart();
    }

    abstract String getScreenName();

    void loadRefreshedUrl(String url) {
        // This seam reruns the full loadUrl cookie preparation for the refreshed URL.
        loadUrl(url);
    }

    private void handleRefreshError(int statusCode) {
        // Refresh callbacks may arrive off the UI thread, so dialogs are posted. NETWORK_ERROR
        // gets the no-connection dialog; REAUTHORIZE_USER and every other code get the sign-in
        // prompt.
        runOnUiThread(() -> {
            if (OnGetTokenResponse.REAUTHORIZE_USER == statusCode) {
                showRefreshTokenErrorDialog( userName );
            } else if ( OnGetTokenResponse.NETWORK_ERROR == statusCode ) {
                showNoConnectionDialog( getString(R.string.phoenix_unable_to_turn_on_account) );
            } else {
                showRefreshTokenErrorDialog( userName );
            }
        });
    }

    // to be called only on ui thread
    void showRefreshTokenErrorDialog(String currentUserName) {
        // Continue starts sign-in with this user as login hint and finishes; Cancel only finishes.
        // Neither back nor an outside touch dismisses the dialog.
        final Dialog dialog = new Dialog( this );
        CustomDialogHelper.generateTwoVerticalButtonDialog(
                dialog,
                getString(R.string.phoenix_unable_to_turn_on_account),
                getString(R.string.phoenix_invalid_refresh_token_error),
                getString(R.string.phoenix_continue),
                m -> {
                    dialog.dismiss();
                    startSignIn( currentUserName);
                    finish();
                },
                getString(R.string.phoenix_cancel),
                m -> {
                    dialog.dismiss();
                    finish();
                }
        );
        dialog.setCancelable( false );
        dialog.setCanceledOnTouchOutside( false );
        dialog.show();
    }

    @VisibleForTesting
    void loadAuthenticatedUrl( final AccountSession account, final String url) {
        // The exchange runs when cookies are null or empty, or when expiry is under twenty minutes
        // away. For example, with expiry 10000 s: now 9000 gives 1000 < 1200, so it exchanges; now
        // 8000 gives 2000, so it does not. The lock opens before loadPage in each branch, because
        // loadPage blocks on it.
        if (account.getIdentityCookies() == null
                || account.getIdentityCookies().size() == 0
                || account.getIdentityCredentialsExpiry() - (System.currentTimeMillis() / 1000) < TWENTY_MINUTES) {
            account.exchangeIdentityCredentials( this, new OnRefreshTokenResponse() {
                @Override
                public void onSuccess() {
                    syncCookies( account );
                    cookieLock.open();
                    // Only a freshly exchanged session adds the tcrumb query to the loaded URL.
                    String loginUrl = PhoenixUtils.UriUtils.withQueryParam(Uri.parse(url), "tcrumb", account.getTcrumb()).build().toString();
                    loadPage( loginUrl );
                }
                @Override
                public void onError(int statusCode) {
                    cookieLock.open();
                    handleRefreshError( statusCode );
                }
            });
        } else {
            //sync cookies from idp to webkit on login if we do not already have them
            syncCookies( account );
            cookieLock.open();
            loadPage( url );
        }
    }

    void startSignIn(String currentUserName ) {
        // Sign-in starts under request code 9002 with this screen name as origin data. This class
        // has no handler for that result.
        PhoenixAnalytics.getInstance().logEvent("phnx_webview_refresh_cookies_sign_in_start", buildAnalyticsParams((String) null));
        Intent intent = new Auth.SignIn().setLoginHint( currentUserName ).toIntent( this );
        intent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", getScreenName());
        startActivityForResult( intent, 9002 );
    }

    Handler createHandler(Looper looper) {
        return new Handler(looper);
    }
    @VisibleForTesting
    void syncCookies(AccountSession account) {
        // Each identity cookie is set under its own domain, using HttpCookie.toString as the
        // cookie string.
        for (HttpCookie identityCookie : account.getIdentityCookies()) {
            String domain = identityCookie.getDomain();
            getCookieManager().setCookie(domain, identityCookie.toString());
        }
    }


    @VisibleForTesting
    void setAcookiesForUrl(String url) {
        // URLs that URLUtil rejects get no A-cookies. All three cookie strings are set under the
        // A1 cookie's domain.
        if ( !URLUtil.isValidUrl( url) ) {
            return;
        }

        ACookieData acookie = ACookieProvider.getInstance(getApplicationContext()).getACookieByUrl(url);
        if (acookie != null) {
            String domain = acookie.getA1CookieHttpCookie().getDomain();
            getCookieManager().setCookie(domain, acookie.getA1CookieString());
            getCookieManager().setCookie(domain, acookie.getA3CookieString());
            getCookieManager().setCookie(domain, acookie.getA1sCookieString());
        }
    }

    Map<String, Object> buildAnalyticsParams( String url ) {
        // Combines the subclass map with the page path. Callers then add keys such as error_code
        // to the returned map.
        Map<String, Object> map = getAnalyticsParams();
        return PhoenixAnalytics.putPath( map, url );
    }

    boolean isAirplaneModeOn(Context context) {
        // Reads Settings.Global; a missing value counts as 0, meaning not in airplane mode.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0 ) != 0;
    }
}
