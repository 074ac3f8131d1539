/*
 * Starts the web page activity with an ACTION_VIEW intent for a local address. It checks that the
 * address shows as the secondary title in the action bar's custom view, once after the first setup
 * and once after the activity is recreated as on rotation. Both tests set ContextRegistry's weak
 * application reference first.
 */
package com.yahoo.mobile.client.android.monocle

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MNCWebPageActivityTest {

    @Test
    fun showsThePagesAddressUnderTheTitle() {
        // The app registers its context at start (NApplication, through MonocleEnvironment.Params).
        ContextRegistry.applicationContextRef = WeakReference(RuntimeEnvironment.getApplication())
        val url = "http://127.0.0.1/promotion"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // setup() takes the activity through create, start and resume, so the action bar's custom
        // view exists when it is read.
        val activity = Robolectric.buildActivity(MNCWebPageActivity::class.java, intent).setup().get()

        val address = activity.supportActionBar!!.customView.findViewById<TextView>(R.id.toolbar_secondary_title)
        assertEquals(url, address.text.toString())
    }

    @Test
    fun keepsShowingThePagesAddressAfterRotation() {
        // Set again in this test, because Robolectric gives each test a new application and the
        // registry would otherwise refer to an earlier one.
        ContextRegistry.applicationContextRef = WeakReference(RuntimeEnvironment.getApplication())
        val url = "http://127.0.0.1/promotion"
        // The restored page had no listener: its address stayed blank and back closed the screen.
        val activity = Robolectric.buildActivity(MNCWebPageActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            .setup().recreate().get()

        // recreate() destroys the activity and rebuilds it from its saved state, so this reads the
        // new instance's action bar.
        val address = activity.supportActionBar!!.customView.findViewById<TextView>(R.id.toolbar_secondary_title)
        assertEquals(url, address.text.toString())
    }
}
