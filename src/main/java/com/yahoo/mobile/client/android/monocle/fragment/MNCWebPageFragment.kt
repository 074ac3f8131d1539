/*
 * Builds a WebView in code, loads the address from the fragment's arguments once the view exists,
 * and passes each page start's address and each received title on to the listener. The listener
 * must be set before onViewCreated to hear the first address, which is reported before loading
 * begins. webView lives only between onCreateView and onDestroyView, so onBackPressed returns
 * false outside that span. newInstance never builds a fragment for a null or blank address.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Shows one web page for [com.yahoo.mobile.client.android.monocle.MNCWebPageActivity] and reports
 * the page's title and address to [headerChangeListener].
 */
class MNCWebPageFragment : Fragment() {

    interface HeaderChangeListener {
        fun onTitleChange(title: String?)
        fun onUrlChange(url: String)
    }

    /**
     * A plain field, not kept in arguments or saved state, so a fragment the framework recreates
     * has none until the host sets it again; the calls use ?. and drop updates meanwhile.
     */
    var headerChangeListener: HeaderChangeListener? = null

    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(inflater.context)
        view.settings.javaScriptEnabled = true
        view.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // Reports the address as each page starts loading, before its title arrives.
                headerChangeListener?.onUrlChange(url)
            }
        }
        view.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                headerChangeListener?.onTitleChange(title)
            }
        }
        webView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when the fragment was made without arguments, not through
        // newInstance.
        val url = requireArguments().getString(ARG_URL).orEmpty()
        // Sent before loadUrl so the header shows the address while the first page is still
        // loading.
        headerChangeListener?.onUrlChange(url)
        webView?.loadUrl(url)
    }

    override fun onDestroyView() {
        // Cleared so a back press after the view is gone returns false instead of driving a
        // detached WebView.
        webView = null
        super.onDestroyView()
    }

    /**
     * Goes back in the page's own history; false when there is none, so the host closes.
     */
    fun onBackPressed(): Boolean {
        val view = webView ?: return false
        if (view.canGoBack()) {
            view.goBack()
            return true
        }
        return false
    }

    companion object {
        private const val ARG_URL = "arg_url"

        /**
         * Null when there is no address to open.
         */
        @JvmStatic
        fun newInstance(url: String?): MNCWebPageFragment? {
            if (url.isNullOrBlank()) {
                return null
            }
            return MNCWebPageFragment().apply {
                arguments = Bundle().apply { putString(ARG_URL, url) }
            }
        }
    }
}
