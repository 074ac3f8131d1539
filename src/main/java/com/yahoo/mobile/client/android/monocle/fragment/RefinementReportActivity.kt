package com.yahoo.mobile.client.android.monocle.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.yahoo.mobile.client.android.monocle.MNCWebPageActivity

/**
 * The search-result report form: the form page of the app property's report host, shown in the
 * search SDK's web page activity.
 */
internal object RefinementReportActivity {

    fun newIntent(context: Context, host: String): Intent =
        Intent(context, MNCWebPageActivity::class.java).setData(Uri.parse(host))
}
