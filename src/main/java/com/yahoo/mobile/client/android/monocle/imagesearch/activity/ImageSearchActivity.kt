package com.yahoo.mobile.client.android.monocle.imagesearch.activity

import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.CorruptedFileException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.ModelInfoParseError
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NetworkException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NetworkRequestType
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NoDiskSpaceException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.UnsupportedDeviceException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.UserCancelException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.WrongFileChecksumException
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchDetectFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.fragment.ImageSearchUpdateFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.model.UpdateStep
import com.yahoo.mobile.client.android.monocle.imagesearch.viewmodel.ImageSearchUpdateViewModel
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventName
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

class ImageSearchActivity : AppCompatActivity() {

    /**
     * The ViewModel is activity-scoped, so an update in progress survives configuration changes.
     */
    val updateFlowViewModel by lazy {
        ViewModelProviders.of(this).get(ImageSearchUpdateViewModel::class.java)
    }

    /**
     * The config is read again on every access. A null delegate raises IllegalStateException
     * instead of returning null.
     */
    private val imageSearchDelegate: MonocleEnvironment.IMNCImageSearchDelegate
        get() = checkNotNull(MonocleEnvironment.config.imageSearchDelegate) { "imageSearchDelegate is null" }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that it applies to the views inflated
        // afterwards. If the delegate is not configured, this throws before anything is shown.
        setTheme(imageSearchDelegate.getTheme())
        super.onCreate(savedInstanceState)
        // The flag stays on for the whole activity, covering both downloading and detection.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.ymnc_activity_imagesearch)

        updateFlowViewModel.let {
            // With no model on disk, the update flow starts at Welcome. Otherwise detection opens
            // at once.
            it.checkModelAvailable { modelExists ->
                if (!modelExists) {
                    showUpdateStep(UpdateStep.Welcome)
                } else {
                    showCameraPreview()

                    val showOptionalUpdateDialog: () -> Unit = {
                        showUpgradeDialogOnCameraPreview()
                    }
                    val showMandatoryUpdateDialog: () -> Unit = {
                        showUpgradeDialogOnCameraPreview(true)
                    }
                    // The choice between no dialog, the optional dialog and the mandatory dialog
                    // comes from the cached model info, checked before the sync below refreshes
                    // it.
                    it.checkModelVersionByCachedInfo(showOptionalUpdateDialog, showMandatoryUpdateDialog)
                    it.syncLatestModelInfo()
                }
            }
        }
    }


    private fun showUpdateStep(step: UpdateStep) {
        val updateFragmentTag = ImageSearchUpdateFragment::class.java.simpleName
        // An update fragment already found by tag is reused, so repeated steps never stack
        // duplicate fragments.
        supportFragmentManager.findFragmentByTag(updateFragmentTag)?: run {
            // Committing after state is saved would throw, so the fragment is not added then. The
            // step below is still posted.
            if (!supportFragmentManager.isStateSaved) {
                val updateFragment = ImageSearchUpdateFragment().apply {
                    onStartUpdate = { this@ImageSearchActivity.onStartUpdate() }
                    onCompleted = { showCameraPreview() }
                    onError = { this@ImageSearchActivity.onError(it) }
                }
                supportFragmentManager.beginTransaction()
                    .replace(R.id.ymnc_imagesearch_container, updateFragment, updateFragmentTag)
                    .commit()
            }
        }
        // postValue delivers on the main thread later, so observers see only the latest step if
        // several are posted quickly.
        updateFlowViewModel.updateStep.postValue(step)
    }

    private fun onError(error: Throwable) {
        // A UserCancelException shows no dialog.
        when (error) {
            is NoDiskSpaceException ->
                showRecoverableErrorDialog(
                    title = string(R.string.ymnc_imagesearch_error_insufficient_space),
                    message = string(R.string.ymnc_imagesearch_error_insufficient_space_description)
                )
            is UnsupportedDeviceException -> {
                showDeviceNotSupportedDialog()
            }
            is UserCancelException -> {
                // no-op
            }
            else -> {
                // NetworkException codes add an offset to the HTTP status. For example, status 404
                // on GetModelInfo gives 11404, and 500 on DownloadModelFile gives 12500. Any other
                // request type shows the bare status code.
                val errorCode = when (error) {
                    is NetworkException -> error.let {
                        val extra = when (it.type) {
                            NetworkRequestType.GetModelInfo -> 11000
                            NetworkRequestType.DownloadModelFile -> 12000
                            else -> 0
                        }
                        it.statusCode + extra
                    }
                    is ModelInfoParseError -> 11103
                    is CorruptedFileException -> 12201
                    is WrongFileChecksumException -> 12202
                    else -> 12101
                }
                showRecoverableErrorDialog(
                    title = string(R.string.ymnc_imagesearch_error_timeout),
                    message = string(R.string.ymnc_imagesearch_error_timeout_description, errorCode)
                )
            }
        }
    }

    fun showCameraPreview() {
        // The switch to the camera is silently dropped once state is saved.
        if (supportFragmentManager.isStateSaved) {
            return
        }
        // This replace removes the update fragment, so a later showUpdateStep builds and adds a
        // fresh one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.ymnc_imagesearch_container, ImageSearchDetectFragment())
            .commit()
    }

    private fun showDeviceNotSupportedDialog() {
        val trackingParams = MNCTrackingParams.Builder.buildTrackingParams {
            setSpaceId(MNCSpaceId.ImageSearchStart)
        }
        val searchConditionData = MNCSearchConditionData()
        AlertDialog.Builder(this)
            .setTitle(R.string.ymnc_imagesearch_error_unsupported)
            .setMessage(R.string.ymnc_imagesearch_error_unsupported_description)
            .setNegativeButton(R.string.ymnc_featurecue_action) { _, _ ->
                finish()
                // finish() does not stop this block, so the event is still sent after the activity
                // starts finishing.
                TrackEventName.ImageSearchDialogOptionClicked.createEvent(trackingParams, searchConditionData)
                    .withSpaceId()
                    .withScreenName()
                    .withContentType("unavailable_version")
                    .withTargetName("got_it")
                    .send()
            }
            .setCancelable(false)
            .show()
    }

    private fun showRecoverableErrorDialog(title: String, message: String) {
        val trackingParams = MNCTrackingParams.Builder.buildTrackingParams {
            setSpaceId(MNCSpaceId.ImageSearchStart)
        }
        val searchConditionData = MNCSearchConditionData()
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ymnc_imagesearch_retry_download) { _, _ ->
                onStartUpdate()
                TrackEventName.ImageSearchDialogOptionClicked.createEvent(trackingParams, searchConditionData)
                    .withSpaceId()
                    .withScreenName()
                    .withContentType("system_error")
                    .withTargetName("retry")
                    .send()
            }
            .setNegativeButton(R.string.ymnc_imagesearch_action_cancel_download) { _, _ ->
                finish()
                TrackEventName.ImageSearchDialogOptionClicked.createEvent(trackingParams, searchConditionData)
                    .withSpaceId()
                    .withScreenName()
                    .withContentType("system_error")
                    .withTargetName("cancel")
                    .send()
            }
            .setCancelable(false)
            .show()
    }

    private fun onStartUpdate() {
        showUpdateStep(UpdateStep.Downloading)
        // Failures go to onError. Its retry button calls this method again, so download and retry
        // can loop until the user cancels.
        updateFlowViewModel.startUpdateModel({ showUpdateStep(UpdateStep.DownloadCompleted) }, ::onError)
    }

    private fun showUpgradeDialogOnCameraPreview(forceUpgrade: Boolean = false) {
        val trackingParams = MNCTrackingParams.Builder.buildTrackingParams {
            setSpaceId(MNCSpaceId.ImageSearchDetect)
        }
        val searchConditionData = MNCSearchConditionData()

        val contentType = if (forceUpgrade) "force_upgrade" else "recommend_upgrade"
        AlertDialog.Builder(this)
            .setTitle(R.string.ymnc_imagesearch_upgrade_dialog_title)
            .setMessage(R.string.ymnc_imagesearch_upgrade_dialog_description)
            .setPositiveButton(R.string.ymnc_imagesearch_upgrade_dialog_ok) { _, _ ->
                onStartUpdate()
                TrackEventName.ImageSearchDialogOptionClicked.createEvent(trackingParams, searchConditionData)
                    .withSpaceId()
                    .withScreenName()
                    .withContentType(contentType)
                    .withTargetName("upgrade_now")
                    .send()
            }
            .apply {
                // A forced upgrade gets no negative button. Because the dialog is not cancelable,
                // upgrading is the only way out.
                if (!forceUpgrade) {
                    setNegativeButton(R.string.ymnc_imagesearch_upgrade_dialog_cancel) { _, _ ->
                        TrackEventName.ImageSearchDialogOptionClicked.createEvent(trackingParams, searchConditionData)
                            .withSpaceId()
                            .withScreenName()
                            .withContentType(contentType)
                            .withTargetName("next")
                            .send()
                    }
                }
            }
            .setCancelable(false)
            .show()
    }

}
