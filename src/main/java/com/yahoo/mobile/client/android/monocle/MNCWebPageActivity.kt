/*
 * Shows one web page fragment under a toolbar whose custom view holds the page title and URL. The
 * fragment is built from the intent's data string on first creation and for each new intent. It
 * reports header changes through headerChangeListener, which is moved to whichever fragment is
 * current and cleared on destroy. Back presses go to the fragment first.
 */
package com.yahoo.mobile.client.android.monocle

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.ActivityViewFinder
import com.yahoo.mobile.client.android.monocle.fragment.MNCWebPageFragment

class MNCWebPageActivity : AppCompatActivity() {
    /**
     * Its lambda uses !!, so toolbar may only be read after setContentView, as onCreate does.
     */
    private val toolbarFinder = ActivityViewFinder<Toolbar>(this) { findViewById<Toolbar>(R.id.toolbar)!! }

    private lateinit var primaryTitle: TextView
    private lateinit var secondaryTitle: TextView

    private var webPageFragment: MNCWebPageFragment? = null
    /**
     * Writes into the custom toolbar views, which onCreate sets before any fragment is given this
     * listener.
     */
    private val headerChangeListener = object : MNCWebPageFragment.HeaderChangeListener {
        override fun onTitleChange(title: String?) {
            primaryTitle.text = title
        }

        override fun onUrlChange(url: String) {
            secondaryTitle.text = url
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ymnc_activity_web_page)
        setSupportActionBar(toolbar)

        // Inflated with no parent because the action bar takes it as its custom view, which is why
        // InflateParams is suppressed.
        val customToolbar = LayoutInflater.from(this).inflate(R.layout.ymnc_web_page_custom_toolbar, null)
        primaryTitle = customToolbar.findViewById<TextView>(R.id.toolbar_primary_title)!!
        secondaryTitle = customToolbar.findViewById<TextView>(R.id.toolbar_secondary_title)!!

        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            customView = customToolbar
            setDisplayShowCustomEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ymnc_icon_close)
        }

        applyStatusBarColor(color(R.color.ymnc_web_view_toolbar_bg_color))

        // After recreation, the restored fragment is found by the tag openPage gives it and handed
        // this instance's listener, instead of a new page being opened.
        if (savedInstanceState == null) {
            openPage(intent)
        } else {
            webPageFragment = supportFragmentManager
                .findFragmentByTag(MNCWebPageFragment::class.java.name) as? MNCWebPageFragment
            webPageFragment?.headerChangeListener = headerChangeListener
        }
    }

    override fun onDestroy() {
        // Detached so the fragment no longer holds a listener that writes to this activity's
        // views.
        webPageFragment?.headerChangeListener = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent() return the newest intent. Each new intent replaces the
        // fragment in content_frame.
        setIntent(intent)
        openPage(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        webPageFragment?.let { fragment ->
            if (fragment.onBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    private fun applyStatusBarColor(@ColorInt color: Int) {
        // statusBarColor exists only from Lollipop on; the translucent flag is cleared and system
        // bar backgrounds are enabled, because otherwise the color is not drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = color
            }
        }
    }

    private val toolbar: Toolbar by toolbarFinder

    private fun openPage(intent: Intent?) {
        intent ?: return
        val dataString = intent.dataString ?: ""

        webPageFragment = MNCWebPageFragment.newInstance(dataString)?.also { fragment ->
            webPageFragment?.headerChangeListener = null
            fragment.headerChangeListener = headerChangeListener
            // commitAllowingStateLoss lets the replacement go through even when it comes after
            // state was saved, such as from onNewIntent.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.content_frame,
                    fragment,
                    fragment.javaClass.name
                )
                .commitAllowingStateLoss()
        }
    }
}
