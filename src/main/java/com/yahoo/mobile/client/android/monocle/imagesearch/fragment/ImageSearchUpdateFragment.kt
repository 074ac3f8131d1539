/*
 * Runs the image-search update screen through three steps (welcome, downloading and completed) by
 * observing an activity-scoped view model's `updateStep` and `downloadProgress` LiveData. Each
 * step change redraws the animation, visibility and action-button text, and swaps the button's
 * click listener so a press acts on the step currently shown. Those listeners call back into the
 * host through `onStartUpdate` or `onCompleted`, or tell the view model to cancel, and every press
 * sends a click event built from the same tracking parameters.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.airbnb.lottie.LottieAnimationView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.view
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.imagesearch.model.UpdateStep
import com.yahoo.mobile.client.android.monocle.imagesearch.viewmodel.ImageSearchUpdateViewModel
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventName
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.util.MNCFileDownloadProgress
import com.yahoo.mobile.client.android.monocle.util.setButtonStyle

class ImageSearchUpdateFragment : Fragment() {

    /**
     * Set by the host and invoked from action-button listeners: `onStartUpdate` on the welcome
     * download press and `onCompleted` on the launch press; when null the press only changes views
     * and tracks.
     */
    var onStartUpdate: (() -> Unit)? = null
    var onError: ((Throwable) -> Unit)? = null
    var onCompleted: (() -> Unit)? = null

    /**
     * These view lookups by id only resolve once the layout from `onCreateView` exists, so they
     * are touched from `onViewCreated` and from the observers onward.
     */
    private val closeButton: ImageButton by view(R.id.ymnc_imagesearch_update_back)
    private val actionButton: Button by view(R.id.ymnc_imagesearch_update_action)
    private val lottieView: LottieAnimationView by view(R.id.ymnc_imagesearch_update_animation)
    private val descTextView: TextView by view(R.id.ymnc_imagesearch_update_description)
    private val fallbackTextView: TextView by view(R.id.ymnc_imagesearch_update_manual_detection)
    private val downloadProgressBar: ProgressBar by view(R.id.ymnc_imagesearch_update_download_progress_bar)
    private val downloadPercentage: TextView by view(R.id.ymnc_imagesearch_update_download_percentage)
    private val downloadStatus: TextView by view(R.id.ymnc_imagesearch_update_download_status)
    private val downloadSize: TextView by view(R.id.ymnc_imagesearch_update_download_size)
    private val downloadProgressGroup: Group by view(R.id.ymnc_imagesearch_update_download_progress_group)

    private val property: MNCAppProperty = MonocleEnvironment.config.appProperty
    /**
     * Lazy because `requireContext()` throws before the fragment is attached; it is first read in
     * `onViewCreated`.
     */
    private val theme: MNCTheme by lazy {
        MNCThemeBuilder().build(requireContext(), property)
    }

    /**
     * Built once per fragment with the `ImageSearchStart` space id and reused by every click event
     * below.
     */
    private val trackingParams: MNCTrackingParams =
        MNCTrackingParams.Builder.buildTrackingParams {
            setSpaceId(MNCSpaceId.ImageSearchStart)
        }

    private val conditionData: MNCSearchConditionData = MNCSearchConditionData()

    /**
     * Scoped to the activity, so the step and progress outlive this fragment's recreation and are
     * shared with anything else in that activity that asks for this view model.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(ImageSearchUpdateViewModel::class.java)
    }

    private val onManualDetectionClicked = View.OnClickListener {
    }

    @SuppressLint("SetTextI18n")
    private fun updateDownloadProgress(progress: MNCFileDownloadProgress) {
        val downloadedSize = progress.downloadedBytes
        val expectedSize = progress.expectedBytes

        // For example, 5,242,880 of 20,971,520 bytes gives 25. Clamping keeps the bar within 0 to
        // 100. With zero expected bytes, a positive count divides to infinity and clamps to 100,
        // while zero over zero is NaN, which `toInt` turns into 0.
        val percent = (downloadedSize.toFloat() / expectedSize.toFloat() * 100).coerceIn(0f, 100f).toInt()
        downloadProgressBar.progress = percent
        downloadPercentage.text = String.format("%d%%", percent)
        // The percent is truncated, so 99.9% still reads as downloading, and only a full 100 shows
        // the completed text.
        downloadStatus.text = if (percent < 100) {
            string(R.string.ymnc_imagesearch_download_status_downloading)
        } else {
            string(R.string.ymnc_imagesearch_download_status_completed)
        }

        // A binary megabyte of 1,048,576 bytes, so the example above shows "5.0 / 20.0M".
        val MB = 1024f * 1024f
        downloadSize.text = String.format("%.1f / %.1fM", downloadedSize.toFloat() / MB, expectedSize.toFloat() / MB)
    }

    /**
     * A press in Welcome or Downloading moves the view to the next or previous step locally,
     * without waiting for the view model. A later `updateStep` emission can still override it.
     */
    private fun updateViewState(nextStep: UpdateStep) {
        when (nextStep) {
            UpdateStep.Welcome -> {
                lottieView.setAnimation("lottie/ymnc_lottie_imagesearch_welcome.json")
                lottieView.playAnimation()
                downloadProgressGroup.visibility = View.GONE
                descTextView.visibility = View.VISIBLE
                actionButton.text = string(R.string.ymnc_imagesearch_action_download)
                actionButton.setOnClickListener {
                    onStartUpdate?.invoke()
                    updateViewState(UpdateStep.Downloading)
                    TrackEventName.ImageSearchUpdateOptionClicked
                        .createEvent(trackingParams, conditionData)
                        .withContentType("tutorial_page")
                        .withTargetName("download")
                        .send()
                }
            }
            UpdateStep.Downloading -> {
                lottieView.setAnimation("lottie/ymnc_lottie_imagesearch_downloading.json")
                lottieView.playAnimation()
                downloadProgressGroup.visibility = View.VISIBLE
                descTextView.visibility = View.GONE
                actionButton.text = string(R.string.ymnc_imagesearch_action_cancel_download)
                actionButton.setOnClickListener {
                    viewModel.cancelUpdating()
                    updateViewState(UpdateStep.Welcome)
                    TrackEventName.ImageSearchUpdateOptionClicked
                        .createEvent(trackingParams, conditionData)
                        .withContentType("progress_bar")
                        .withTargetName("cancel_download")
                        .send()
                }
                // Clears values from an earlier attempt, so after a cancel and restart the bar
                // shows empty until the next progress emission.
                downloadProgressBar.progress = 0
                downloadStatus.text = null
                downloadPercentage.text = null
                downloadSize.text = null
            }

            // Keeps the downloading animation and the last progress values on screen, changing
            // only the button text and its action.
            UpdateStep.DownloadCompleted -> {
                downloadProgressGroup.visibility = View.VISIBLE
                descTextView.visibility = View.GONE
                actionButton.text = string(R.string.ymnc_imagesearch_action_launch)
                actionButton.setOnClickListener {
                    onCompleted?.invoke()
                    TrackEventName.ImageSearchUpdateOptionClicked
                        .createEvent(trackingParams, conditionData)
                        .withContentType("complete")
                        .withTargetName("start")
                        .send()
                }
            }
        }
    }

    /**
     * Both observers use the fragment as lifecycle owner, so updates arrive only while it is
     * started, and null values are skipped. On re-registration LiveData delivers the latest step
     * and progress, which restores the screen.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.updateStep.observe(
            this,
            Observer {
                if (it != null) {
                    updateViewState(it)
                }
            }
        )

        viewModel.downloadProgress.observe(
            this,
            Observer {
                if (it != null) {
                    updateDownloadProgress(it)
                }
            }
        )

        // Sent each time this callback runs, including after the fragment is recreated.
        TrackEventName.ImageSearchUpdateDisplayed.createScreenView(MNCSpaceId.ImageSearchStart, conditionData)
            .withSpaceId()
            .withScreenName()
            .send()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // `attachToRoot` is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ymnc_fragment_imagesearch_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup manual detection underlined
        val manualDetectionText = string(R.string.ymnc_imagesearch_action_manual_detection)
        val spannableText = SpannableString(manualDetectionText)
        // The underline spans the whole string, and flag 0 applies no special span inclusion
        // rules.
        spannableText.setSpan(UnderlineSpan(), 0, manualDetectionText.length, 0)
        fallbackTextView.text = spannableText
        fallbackTextView.setOnClickListener(onManualDetectionClicked)
        fallbackTextView.visibility = View.GONE

        // Tint the progress layer with the theme's link color
        val progressDrawable = (downloadProgressBar.progressDrawable as LayerDrawable).findDrawableByLayerId(android.R.id.progress) as ClipDrawable
        progressDrawable.setColorFilter(theme.linkColor, PorterDuff.Mode.SRC_ATOP)

        actionButton.setButtonStyle(theme.linkColor)

        // `finish()` only schedules the activity's end, so the tracking call that follows still
        // runs. The content type mirrors the view model's current step, and a null or Welcome step
        // reports "tutorial_page".
        closeButton.setOnClickListener {
            requireActivity().finish()
            TrackEventName.ImageSearchUpdateOptionClicked.createEvent(trackingParams, conditionData)
                .withContentType(
                    when (viewModel.updateStep.value) {
                        UpdateStep.Downloading -> "progress_bar"
                        UpdateStep.DownloadCompleted -> "complete"
                        else -> "tutorial_page"
                    }
                ).withTargetName("back")
                .send()
        }
    }
}
