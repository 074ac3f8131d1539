/*
 * Implements a search box that switches between a browsing Title state and an Editing state on top
 * of an auto-complete input with a suggestion dropdown. A condition passed to setCurrentCondition
 * is cloned and drives the hint, store logo, category label and input margin. Typing, taps and
 * focus changes call refreshSuggestions, which fetches suggestions and feeds them to one shared
 * adapter through one reused listener. A keypad submit, a suggestion tap or a voice result ends in
 * handleActionData, which hands the payload to the registered IMNCSearchPerformListener. The inner
 * layout is inflated in onFinishInflate, and listeners are hooked in onAttachedToWindow and
 * unhooked in onDetachedFromWindow.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dp
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.drawable
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.OnSuggestionItemClickListener
import com.yahoo.mobile.client.android.monocle.adapter.SearchSuggestionAdapter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.imagesearch.activity.ImageSearchActivity
import com.yahoo.mobile.client.android.monocle.manager.MNCSearchHistorySuggestionDataManager
import com.yahoo.mobile.client.android.monocle.manager.MNCSearchSuggestionDataManager
import com.yahoo.mobile.client.android.monocle.model.MNCSearchBoxStyle
import com.yahoo.mobile.client.android.monocle.model.MNCSearchViewStatus
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackTargetName
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventName
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPattern
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventPrefix
import com.yahoo.mobile.client.android.monocle.tracking.isInBooth
import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData
import com.yahoo.mobile.client.android.monocle.uimodel.shouldDisplayCategoryLabel
import com.yahoo.mobile.client.android.monocle.util.ActivityUtils
import com.yahoo.mobile.client.android.monocle.util.InputMethodUtils
import com.yahoo.mobile.client.android.monocle.util.StringUtils

import java.util.Locale

import kotlin.math.max

/**
 * 自定義的 SearchView
 * 提供瀏覽類型與編輯類型兩種樣式，通過 [MNCSearchViewStatus] 切換狀態。
 *
 * 觀察狀態，請使用 [setStatusListener]
 *
 * 搜尋事件發生後，會回傳使用者可能在 UI 上不會操作的物件，
 * 此時需要通過註冊 [IMNCSearchPerformListener]，來處理搜尋事件。
 *
 * @see [MNCSearchViewStatus]
 */

open class MNCSearchView @JvmOverloads constructor(
        context: Context,
        private val attrs: AttributeSet? = null,
        private val defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr)
        , AutoCompleteTextView.OnKeyPreImeListener {

    companion object {

        /**
         * Request code used by voiceClickListener with startActivityForResult; the hosting
         * activity's result under this code carries the recognizer data that performVoiceSearch
         * reads.
         */
        const val YMNC_RQS_SEARCH_VOICE_RECOGNITION = 9999
    }

    /**
     * Child views are looked up lazily in the layout inflated by onFinishInflate; each lookup runs
     * once and is cached, so touching one before inflation would cache a null.
     */
    private val autoComplete by lazy { findViewById<AutoCompleteTextView>(R.id.ymnc_search_input) }
    private val clearButton by lazy { findViewById<ImageButton>(R.id.ymnc_search_clear) }
    private val storeLogoView by lazy { findViewById<MNCUriImageView>(R.id.ymnc_search_box_store) }
    private val categoryView by lazy { findViewById<TextView>(R.id.ymnc_search_box_category) }
    private val buttonContainer by lazy { findViewById<ViewGroup>(R.id.ymnc_button_container) }
    private val voiceSearch by lazy { findViewById<ImageView>(R.id.ymnc_button_voice_search) }

    /**
     * Holds a clone made by setCurrentCondition and is null until then; refreshSuggestions, the
     * keypad submit and performVoiceSearch do nothing while it is null.
     */
    private var conditionData: MNCConditionData? = null
    /**
     * Changed only through setStatus, which notifies statusListener and redraws the clear and
     * action buttons.
     */
    private var status = MNCSearchViewStatus.Title
    /**
     * When setTrackingParams was never called, getTrackingParams builds this on first use and
     * keeps it.
     */
    private var trackingParams: MNCTrackingParams? = null

    /** 為 true 時表示文字由程式設定，不觸發搜尋建議 */
    private var suppressTextEvents = false

    /**
     * Shared by the theme builder and the suggestion adapter below.
     */
    private val appProperty = MonocleEnvironment.config.appProperty

    /** 監聽推薦搜尋資料更新，避免之後重複建立 Listener */
    private var dataReadyListener: MNCSearchSuggestionDataManager.OnDataReadyListener? = null

    /**
     * Called from setStatus only on a real state change.
     */
    private var statusListener: IMNCSearchViewStatusListener? = null

    private var performListener: IMNCSearchPerformListener? = null

    /**
     * Holds the listener given to setOnFocusChangeListener; it is never installed on this layout
     * but called at the end of autoCompleteFocusListener, so callers observe the input field's
     * focus.
     */
    private var delegatedOnFocusChangeListener: OnFocusChangeListener? = null

    /**
     * When null, getHintFormatter falls back to MNCDefaultSearchHintFormatter.
     */
    private var hintFormatter: IMNCSearchViewHintFormatter? = null

    /**
     * Applied to each batch of fetched suggestions before the adapter sees it; when null, items
     * pass through unchanged.
     */
    private var suggestionFilter: IMNCSearchSuggestionFilter? = null

    /**
     * Set to the button color by applyStyle and reused by addActionButton to tint ImageView
     * buttons; tinting is skipped only when this is null.
     */
    private var tintColor: Int? = 0

    /**
     * Built once per view; onFinishInflate reads its searchBoxStyle, and the suggestion adapter
     * shares it.
     */
    private val theme = MNCThemeBuilder().build(context, appProperty)

    /**
     * Overwritten by applyStyle to match the light or dark box style, then read each time
     * updateCategoryLabel shows the label.
     */
    private var categoryBackgroundRes = R.drawable.ymnc_item_searchview_category_bg_dark

    /**
     * Replaced by theme.searchBoxStyle in onFinishInflate before applyStyle reads it.
     */
    private var searchBoxStyle = MNCSearchBoxStyle.Light

    /**
     * Read from the enableVoiceSearch attribute in applyStyle; clearActionButton re-adds the voice
     * button only while this is true.
     */
    private var voiceSearchEnabled = true

    /**
     * The one adapter used for the dropdown. It is detached from the input after programmatic text
     * or a submit, and refreshSuggestions reattaches it.
     */
    private val suggestionAdapter = SearchSuggestionAdapter(
            appProperty,
            theme
    )

    /**
     * Callback from the input's pre-IME key listener. With the dropdown open, it closes the
     * dropdown. For a search condition, it then restores seller, category, extra and cluster from
     * the snapshot saved on categoryView's tag, which undoes labels removed with the delete key
     * while editing. The state returns to Title even when no popup was showing.
     */
    override fun onAutoCompleteBackPressed() {
        if (isAttachedToWindow && autoComplete.isPopupShowing) {
            autoComplete.dismissDropDown()

            val searchConditionData = conditionData as? MNCSearchConditionData
            if (searchConditionData != null) {
                // 列表隱藏後，將顯示資料替換為目前的搜尋資料
                val lastShownData = categoryView.getTag(R.id.ymnc_srp_tag_item_data) as MNCSearchConditionData
                searchConditionData.let {
                    it.seller = lastShownData.seller
                    it.category = lastShownData.category
                    it.categoryExtra = lastShownData.categoryExtra
                    it.cluster = lastShownData.cluster
                }

                // Passing false stores a fresh clone of the restored data as the next snapshot.
                updateSearchViews(searchConditionData, false)
                updateHint(searchConditionData)
            }
        }
        setStatus(MNCSearchViewStatus.Title)
    }

    /**
     * Keeps the clear and action buttons in step with the text, and decides whether an edit
     * fetches suggestions or clears them.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            updateClearAndButtons(s)

            // Programmatic text and text written by picking a completion both empty the adapter.
            // Only the programmatic case also detaches it, so the dropdown stays empty until
            // refreshSuggestions reattaches it. Any other edit starts a new fetch.
            if(suppressTextEvents || autoComplete.isPerformingCompletion) {
                suggestionAdapter.setData(null, null)
                if (suppressTextEvents) {
                    autoComplete.setAdapter(null)
                }

            } else {
                refreshSuggestions()
            }
        }

    }

    /**
     * Sizes the dropdown to the gap between the bottom of this view's parent and the bottom of the
     * visible window, which shrinks when the keyboard opens. For example, a frame bottom of 1800
     * px and a parent bottom of 300 px give a 1500 px dropdown. It is re-shown only when that
     * positive height differs from the current one and the input has focus.
     */
    private val popupLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Both rects are reused on every layout pass rather than allocated per callback.
        private val parentRect = Rect()
        private val displayFrame = Rect()

        override fun onGlobalLayout() {
            rootView.getWindowVisibleDisplayFrame(displayFrame)
            // When the parent is not a ViewGroup, parentRect keeps its last value, which starts
            // with a bottom of 0.
            if (parent is ViewGroup) {
                (parent as ViewGroup).getGlobalVisibleRect(parentRect)
            }
            val bottomOffset = displayFrame.bottom - parentRect.bottom
            val shouldUpdate = autoComplete.isPopupShowing
                    && bottomOffset > 0
                    && bottomOffset != autoComplete.dropDownHeight

            if (shouldUpdate && autoComplete.hasFocus()) {
                autoComplete.dropDownHeight = bottomOffset
                autoComplete.showDropDown()
            }
        }

    }

    /**
     * Registered by updateCategoryWidth while this view has no width yet. It retries the width
     * calculation after a layout pass that gives a positive width, then unregisters itself. It
     * stays registered while conditionData is null.
     */
    private val categoryLabelLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (width <= 0) {
                return
            }
            conditionData?.let {
                updateCategoryWidth(it)

                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }

    }

    /**
     * A tap enters Editing and opens the dropdown if it was closed, logging the display event only
     * in that case. It then refreshes suggestions for the current text.
     */
    private val autoCompleteClickListener = OnClickListener {
        setStatus(MNCSearchViewStatus.Editing)
        if (!autoComplete.isPopupShowing) {
            autoComplete.showDropDown()
            trackViewDisplayed()
        }
        refreshSuggestions()
    }

    /**
     * Gaining focus outside a programmatic text change enters Editing and fetches suggestions.
     * Losing focus, or gaining it during such a change, returns to Title and closes the dropdown.
     */
    private val autoCompleteFocusListener = OnFocusChangeListener { v: View, hasFocus: Boolean ->
        if (hasFocus && !suppressTextEvents) {
            setStatus(MNCSearchViewStatus.Editing)
            if (!autoComplete.isPopupShowing) {
                autoComplete.showDropDown()
            }
            refreshSuggestions()
            trackViewDisplayed()
        } else {
            setStatus(MNCSearchViewStatus.Title)
            if (autoComplete.isPopupShowing) {
                autoComplete.dismissDropDown()
            }
        }
        // The label and buttons are redrawn on each focus change because updateCategoryWidth
        // narrows the label while the input is focused.
        val searchConditionData = conditionData as? MNCSearchConditionData
        if (searchConditionData != null) {
            updateCategoryLabel(searchConditionData)
            updateClearAndButtons(autoComplete.text)
        }
        // Forwarded last, so the outside listener sees the state already updated.
        delegatedOnFocusChangeListener?.onFocusChange(v, hasFocus)
    }

    /**
     * Handles the keyboard's submit action. With a condition set and a non-empty keyword, it
     * records history, searches with a clone carrying the typed text, logs the event, closes the
     * dropdown, detaches the adapter and hides the keyboard, then returns true to consume the
     * action. Otherwise it returns false so default handling runs.
     */
    private val editorActionListener = TextView.OnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
        val keyword = autoComplete.text?.toString()
        val data = conditionData
        if (data != null
                && InputMethodUtils.isSubmitAction(actionId)
                && !keyword.isNullOrEmpty()) {

            setStatus(MNCSearchViewStatus.Title)

            // Raised around handleActionData, so text changes made while the search page opens
            // clear suggestions instead of fetching them.
            suppressTextEvents = true

            MNCSearchHistorySuggestionDataManager.getInstance().addSearchHistory(keyword)

            // The keyword is written on the result of clone(), not on the stored condition itself.
            val dataClone = data.clone()
            dataClone.keyword = autoComplete.text.toString()
            handleActionData(dataClone)

            suppressTextEvents = false

            TrackEventPattern.SearchFromKeypad.createEvent(getTrackingParams(), getSearchConditionDataForLog())
                    .withScreenName()
                    .withSearchKeyword(keyword)
                    .withSeller()
                    .send()

            autoComplete.dismissDropDown()
            autoComplete.setAdapter(null)
            InputMethodUtils.hideImeImmediate(autoComplete)

            return@OnEditorActionListener true
        }

        return@OnEditorActionListener false
    }

    private val onSuggestionItemClicked = object : OnSuggestionItemClickListener {

        // Fills the input with the suggestion and moves the cursor to its end without searching.
        // The flag is not raised here, so the text watcher fetches suggestions for the new text.
        override fun onArrowClick(suggestionText: String) {
            if (suggestionText.isNotEmpty()) {
                autoComplete.setText(suggestionText)
                autoComplete.setSelection(suggestionText.length)
            }
            TrackEventPattern.SearchAutoFillClicked.createEvent(getTrackingParams(), getSearchConditionDataForLog())
                    .withScreenName()
                    .withSearchKeyword()
                    .withSeller()
                    .send()
        }

        // Picking a suggestion returns to Title and hides the dropdown and keyboard. It records
        // history, keeping the seller payload for merchants, logs the choice, and hands the
        // payload to handleActionData. suppressTextEvents is held for the whole sequence.
        override fun onSuggestionItemClick(view: View) {
            setStatus(MNCSearchViewStatus.Title)
            autoComplete.dismissDropDown()
            InputMethodUtils.hideImeImmediate(autoComplete)

            suppressTextEvents = true

            val data = view.getTag(R.id.ymnc_assist_tag_suggestion_data) as MNCSuggestionItemData
            val keyword = data.displayPrimaryText
            if (keyword.isNotEmpty()) {
                if (data.type == MNCSuggestionType.Merchant) {
                    MNCSearchHistorySuggestionDataManager.getInstance().addSearchHistory(keyword, MNCSuggestionType.Merchant, MNCSeller::class.java, data.actionData)
                } else {
                    MNCSearchHistorySuggestionDataManager.getInstance().addSearchHistory(keyword)
                }
            }

            trackSuggestionSelected(data)

            handleActionData(data.actionData)

            suppressTextEvents = false
        }

        // Offers deletion only for history and merchant entries, and only while the input is
        // empty. Confirming removes the entry by its primary text and refreshes the list.
        override fun onSuggestionItemLongClick(view: View) {
            val data = view.getTag(R.id.ymnc_assist_tag_suggestion_data) as? MNCSuggestionItemData
            if (data != null) {

                val keyword = autoComplete.text?.toString()
                if (!keyword.isNullOrEmpty()) {
                    return
                }

                when (data.type) {
                    MNCSuggestionType.History, MNCSuggestionType.Merchant -> {
                        alertDialog = AlertDialog.Builder(context, R.style.Dialog_MonocleStyle)
                                .setMessage(R.string.ymnc_search_assist_delete_confirm)
                                .setPositiveButton(R.string.ymnc_dailog_confirm_yes, object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        MNCSearchHistorySuggestionDataManager.getInstance().removeSearchHistory(data.displayPrimaryText)
                                        refreshSuggestions()
                                        dialog.dismiss()
                                    }

                                })
                                .setNegativeButton(R.string.ymnc_dailog_confirm_no, object: DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        dialog.dismiss()
                                    }

                                }).create()

                        alertDialog!!.show()
                    }

                    else -> {
                        return
                    }
                }
            }
        }

    }

    /**
     * The last confirmation dialog shown; onDetachedFromWindow dismisses it if present.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Empties the input without raising suppressTextEvents, so the text watcher swaps the clear
     * button for the action buttons and refreshes suggestions for empty text.
     */
    private val clearClickListener = OnClickListener { _: View? ->
        this.autoComplete.setText("")

        TrackEventPattern.SearchCancelClicked.createEvent(getTrackingParams(), getSearchConditionDataForLog())
                .withScreenName()
                .withLinkName("清除")
                .withSeller()
                .send()
    }

    /**
     * Hides the keyboard and asks a speech recognizer for free-form input in the Taiwan locale,
     * with the current hint as the prompt. Nothing starts when no activity is found from the
     * context. A missing recognizer only prints a stack trace.
     */
    private val voiceClickListener = OnClickListener { _: View? ->
        InputMethodUtils.hideImeImmediate(autoComplete)

        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_PROMPT, TextUtils.concat(autoComplete.hint))
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.TAIWAN.toString())
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.TAIWAN.toString())
        }

        try {
            val activity = ActivityUtils.findActivity(context)

            if (activity != null) {
                activity.startActivityForResult(intent, YMNC_RQS_SEARCH_VOICE_RECOGNITION)
            }
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Search conditions get the SearchView event prefix; any other condition, or none, gets only a
     * None space id. getTrackingParams caches the result, so the branch depends on conditionData
     * at the first call.
     */
    private fun createTrackingParams(): MNCTrackingParams {
        return if (conditionData is MNCSearchConditionData) {
            MNCTrackingParams.Builder.buildTrackingParams {
                setEventPrefix(TrackEventPrefix.SearchView)
                setSpaceId(MNCSpaceId.None)
            }
        } else {
            MNCTrackingParams.Builder.buildTrackingParams {
                setSpaceId(MNCSpaceId.None)
            }
        }
    }

    /**
     * Requests suggestions for the current text and condition, and reattaches the adapter if it
     * was detached. One listener is created on first use and reused until onDetachedFromWindow
     * clears it.
     */
    private fun refreshSuggestions() {
        val searchConditionData = conditionData
        if (searchConditionData != null) {
            if (autoComplete.adapter == null) {
                autoComplete.setAdapter(suggestionAdapter)
            }

            val listener = dataReadyListener ?: object : MNCSearchSuggestionDataManager.OnDataReadyListener {
                override fun onDataReady(keyword: String?, suggestionItems: List<MNCSuggestionItemData>) {
                    if (keyword != null) {
                        val originalKeyword = autoComplete.text?.toString() ?: ""
                        // Results count only if the current text starts with the keyword they were
                        // fetched for. For example, results for "sho" are kept while the input
                        // reads "shoe" but dropped once it reads "sh". The adapter gets the
                        // current text, not the fetched keyword. Results with a null keyword are
                        // ignored.
                        if (!originalKeyword.startsWith(keyword) && keyword != originalKeyword) {
                            // 忽略與目前輸入不符的結果
                            return
                        }
                        val filteredItems = suggestionFilter?.filterSuggestions(suggestionItems) ?: suggestionItems
                        suggestionAdapter.setData(originalKeyword, filteredItems)
                    }
                }

            }.also {
                dataReadyListener = it
            }

            MNCSearchSuggestionDataManager.fetchSuggestions(
                    autoComplete.text?.toString() ?: "",
                    searchConditionData,
                    listener
            )
        }
    }

    /**
     * Uses the in-booth event, which also carries the seller, when the tracking params report
     * being in a booth.
     */
    private fun trackViewDisplayed() {
        val trackingParams = getTrackingParams()
        val data = getSearchConditionDataForLog()

        if (trackingParams.isInBooth()) {
            TrackEventName.SearchViewDisplayedInBooth.createEvent(trackingParams, data)
                    .withScreenName()
                    .withSeller()
                    .send()
        } else {
            TrackEventName.SearchViewDisplayed.createEvent(trackingParams, data)
                    .withScreenName()
                    .send()
        }
    }

    /**
     * A null from the formatter leaves the input with no hint.
     */
    private fun updateHint(data: MNCConditionData) {
        autoComplete.hint = getHintFormatter().formatHint(data)
    }

    /**
     * For search conditions, shows the seller logo only when its URL is non-empty and hides it
     * otherwise. Other condition types leave the logo untouched.
     */
    private fun updateStoreLogo(conditionData: MNCConditionData) {
        if (conditionData !is MNCSearchConditionData) {
            return
        }
        val logoUrl = conditionData.seller?.logoUrl
        if (!logoUrl.isNullOrEmpty()) {
            storeLogoView.loadImage(logoUrl)
            storeLogoView.visibility = View.VISIBLE
        } else {
            storeLogoView.visibility = View.GONE
        }
    }

    private fun getHintFormatter(): IMNCSearchViewHintFormatter {
        return hintFormatter ?: MNCDefaultSearchHintFormatter
    }

    /**
     * Tracking events take a search condition, so a missing or non-search condition is replaced
     * with a new empty MNCSearchConditionData.
     */
    private fun getSearchConditionDataForLog(): MNCSearchConditionData {
        val conditionData = conditionData

        return conditionData as? MNCSearchConditionData ?: MNCSearchConditionData()
    }

    /**
     * Writes text with suppressTextEvents raised, so the watcher empties and detaches the adapter
     * instead of fetching. The cursor goes to the end.
     */
    private fun setKeyword(keyword: String) {
        suppressTextEvents = true
        autoComplete.setText(keyword)
        autoComplete.setSelection(autoComplete.text.length)
        suppressTextEvents = false
    }

    /**
     * A call with the current state does nothing, so listeners fire once per real transition.
     */
    private fun setStatus(newStatus: MNCSearchViewStatus) {
        if (status != newStatus) {
            status = newStatus

            statusListener?.onStatusChanged(status)

            updateClearAndButtons(autoComplete.text)
        }
    }

    /**
     * Inserts the button at the front of the container with a copy of the voice button's layout
     * params, and tints ImageViews with the style's button color. The container is visible only
     * while editing with empty text.
     */
    fun addActionButton(buttonView: View) {
        val layoutParams = LinearLayout.LayoutParams(voiceSearch.layoutParams)
        buttonContainer.addView(buttonView, 0, layoutParams)

        val color = tintColor
        if (buttonView is ImageView && color != null) {
            buttonView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Removes every button, the voice button included, then puts the voice button back if the
     * attribute enabled it.
     */
    fun clearActionButton() {
        buttonContainer.removeAllViewsInLayout()

        if (voiceSearchEnabled) {
            buttonContainer.addView(voiceSearch)
        }
    }

    /**
     * Returns the caller's params when set. Otherwise it builds default ones on first use and
     * caches them.
     */
    fun getTrackingParams(): MNCTrackingParams {
        return trackingParams ?: createTrackingParams().also {
            trackingParams = it
        }
    }

    /**
     * The popup state is read before delegating, so the return value tells whether the dropdown
     * was open when back was pressed.
     */
    fun handleBackPressed(): Boolean {
        val isPopupShowing = autoComplete.isPopupShowing
        autoComplete.handleBackPressed()
        return isPopupShowing
    }

    /**
     * Each attachment starts with an empty adapter attached to the input and re-registers the
     * listeners removed in onDetachedFromWindow, so the view can be detached and attached again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        suggestionAdapter.setData(null, null)
        autoComplete.setAdapter(suggestionAdapter)
        autoComplete.setSuggestionItemListener(onSuggestionItemClicked)

        // Reset here because onFinishInflate leaves the flag raised.
        suppressTextEvents = false
        autoComplete.addTextChangedListener(textWatcher)

        viewTreeObserver.addOnGlobalLayoutListener(popupLayoutListener)
    }

    /**
     * Cancels pending suggestion fetches and drops the cached listener, then unhooks the item
     * listener, adapter data, text watcher and any open dialog.
     */
    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(popupLayoutListener)

        MNCSearchSuggestionDataManager.cancel()
        dataReadyListener = null

        autoComplete.setSuggestionItemListener(null)
        suggestionAdapter.setData(null, null)
        autoComplete.removeTextChangedListener(textWatcher)

        alertDialog?.dismiss()

        super.onDetachedFromWindow()
    }

    /**
     * Inflates the inner layout into this view, so every lazy child lookup must come after this
     * point. The box style is taken from the theme before applyStyle reads it. suppressTextEvents
     * is raised here and reset only in onAttachedToWindow.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        View.inflate(context, R.layout.ymnc_searchview_inner, this)

        searchBoxStyle = theme.searchBoxStyle
        suppressTextEvents = true
        autoComplete.let {
            // A threshold of 1 lets the dropdown respond from the first typed character.
            it.threshold = 1
            it.setDropDownBackgroundDrawable(ColorDrawable(Color.WHITE))

            it.setOnClickListener(autoCompleteClickListener)
            it.onFocusChangeListener = autoCompleteFocusListener
            it.setOnEditorActionListener(editorActionListener)
        }

        applyStyle(context, attrs, defStyleAttr)

        clearButton.setOnClickListener(clearClickListener)
        voiceSearch.setOnClickListener(voiceClickListener)
    }

    /**
     * Delete on an empty input removes one visible tag. If the label shows, it clears category,
     * cluster and extra; otherwise, if the logo shows, it clears the seller. The change goes to
     * conditionData itself, and isRemoveNow true keeps the older snapshot for
     * onAutoCompleteBackPressed to restore.
     */
    override fun onImeKeyPressed(event: KeyEvent) {
        val data = conditionData as? MNCSearchConditionData
        if (data != null && event.keyCode == KeyEvent.KEYCODE_DEL) {
            val query = autoComplete.text?.toString()
            if (query.isNullOrEmpty()) {
                if (categoryView.isVisible || storeLogoView.isVisible) {
                    if (categoryView.isVisible) {
                        data.category = null
                        data.cluster = null
                        data.categoryExtra = null
                    } else if (storeLogoView.isVisible) {
                        data.seller = null
                    }

                    refreshSuggestions()

                    updateHint(data)

                    updateSearchViews(data, true)
                }
            }
        }
    }

    /**
     * Makes the dropdown as wide as the root view and offsets it by half the height gap between
     * this view and the input. For example, a 56 px view around a 40 px input gives an 8 px
     * offset.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val rootWidth = rootView.width

        autoComplete.dropDownWidth = rootWidth
        autoComplete.dropDownVerticalOffset = (measuredHeight - autoComplete.measuredHeight) / 2
    }

    /**
     * Starts the image search screen from this view's context and logs it with the search box as
     * the target.
     */
    fun performImageSearch() {
        context.startActivity(Intent(context, ImageSearchActivity::class.java))

        TrackEventName.StartImageSearch.createEvent(getTrackingParams(), getSearchConditionDataForLog())
                .withScreenName()
                .withTargetName(MNCTrackTargetName.SearchBox)
                .send()
    }

    /**
     * Takes the first recognizer result as the keyword and shows it without fetching suggestions.
     * It records the keyword in history and searches with a clone carrying it. It does nothing
     * without a current condition.
     */
    fun performVoiceSearch(data: Intent) {
        val conditionData = conditionData
        if (conditionData != null) {
            setStatus(MNCSearchViewStatus.Title)
            val keyword = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!![0]
            setKeyword(keyword)

            MNCSearchHistorySuggestionDataManager.getInstance().addSearchHistory(keyword)

            val searchConditionData = conditionData.clone()
            searchConditionData.keyword = keyword

            handleActionData(searchConditionData)

            TrackEventName.StartVoiceSearch.createEvent(getTrackingParams(), getSearchConditionDataForLog())
                    .withScreenName()
                    .withSearchKeyword(keyword)
                    .send()
        }
    }

    fun removeActionButton(buttonView: View) {
        buttonContainer.removeView(buttonView)
    }

    /**
     * Gaining focus triggers autoCompleteFocusListener, which enters Editing and opens
     * suggestions.
     */
    fun requestInputBoxFocusAndShowKeyboard() {
        autoComplete.requestFocus()
        InputMethodUtils.showIme(autoComplete)
    }

    /**
     * Clears the text without fetching, hides the dropdown and keyboard, drops focus and returns
     * to Title.
     */
    fun resetInputBox() {
        setKeyword("")
        autoComplete.dismissDropDown()
        InputMethodUtils.hideImeImmediate(autoComplete)
        autoComplete.clearFocus()
        setStatus(MNCSearchViewStatus.Title)
    }

    /**
     * Stores a clone of the condition and refreshes the hint and visible text. For search
     * conditions, the clone loses the NDD group, feature cue and default filter set, and a
     * non-empty barcode replaces the keyword. For example, barcode "123" with keyword "tea" shows
     * "123". The label, logo, margin and snapshot are then updated from the clone.
     */
    fun setCurrentCondition(conditionData: MNCConditionData) {
        this.conditionData = conditionData.clone().apply {
            if (this is MNCSearchConditionData) {
                // 不繼承 NDD 與 barcode 資訊
                nddGroupId = null

                barCode?.let {
                    if (it.isNotEmpty()) {
                        keyword = it
                        barCode = null
                    }
                }

                uiSpec.featureCueWrapper = null
                customDefaultFilterSet = null

                updateSearchViews(this, false)
            }
        }

        // The hint is built from the caller's object, not from the adjusted clone.
        updateHint(conditionData)
        setKeyword(this.conditionData?.keyword ?: "")
    }

    fun setHintFormatter(formatter: IMNCSearchViewHintFormatter?) {
        hintFormatter = formatter
    }

    /**
     * The listener is not set on this layout but called from the input's focus changes.
     */
    override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) {
        delegatedOnFocusChangeListener = listener
    }

    fun setSearchPerformListener(listener: IMNCSearchPerformListener?) {
        performListener = listener
    }

    fun setSearchSuggestionFilter(filter: IMNCSearchSuggestionFilter?) {
        suggestionFilter = filter
    }

    fun setStatusListener(listener: IMNCSearchViewStatusListener?) {
        statusListener = listener
    }

    fun setTrackingParams(trackingParams: MNCTrackingParams) {
        this.trackingParams = trackingParams
    }

    /**
     * In Editing with empty text, the action buttons show and the input ends at their container.
     * With text, the clear button replaces them and the input ends at it. In Title both are hidden
     * and the input reaches the parent's end. Visibility is written only when it differs, but
     * layout params are reassigned every time.
     */
    private fun updateClearAndButtons(text: CharSequence?) {
        val params = autoComplete.layoutParams as? ConstraintLayout.LayoutParams

        if (status == MNCSearchViewStatus.Editing) {
            if (text.isNullOrEmpty()) {
                if (clearButton.visibility != View.GONE || buttonContainer.visibility != View.VISIBLE) {
                    clearButton.visibility = View.GONE
                    buttonContainer.visibility = View.VISIBLE
                }
                params?.let {
                    it.endToStart = R.id.ymnc_button_container
                    it.endToEnd = ConstraintLayout.LayoutParams.UNSET
                    autoComplete.layoutParams = it
                }
            } else {
                if (clearButton.visibility != View.VISIBLE || buttonContainer.visibility != View.GONE) {
                    clearButton.visibility = View.VISIBLE
                    buttonContainer.visibility = View.GONE
                }
                params?.let {
                    it.endToStart = R.id.ymnc_search_clear
                    it.endToEnd = ConstraintLayout.LayoutParams.UNSET
                    autoComplete.layoutParams = it
                }
            }
        } else {
            clearButton.visibility = View.GONE
            buttonContainer.visibility = View.GONE
            params?.let {
                it.endToStart = ConstraintLayout.LayoutParams.UNSET
                it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                autoComplete.layoutParams = it
            }
        }
    }

    /**
     * Caps the label width at the larger of a fixed dp value and a share of this view's width.
     * While focused or with a keyword, the cap is max(100dp, 35% of width); otherwise it is
     * max(132dp, or 126dp in a store or seller, and 50% of width). For example, a 360 px view at
     * density 1 that is focused gives max(100, 126) = 126 px.
     */
    private fun updateCategoryWidth(conditionData: MNCConditionData) {
        val params = categoryView.layoutParams as? ConstraintLayout.LayoutParams

        if (conditionData !is MNCSearchConditionData || params == null) {
            return
        }
        if (width <= 0) {
            // 尚未完成 layout，等到 layout 後再計算寬度
            categoryView.visibility = View.GONE
            viewTreeObserver.addOnGlobalLayoutListener(categoryLabelLayoutListener)
            return
        }
        val isStoreOrSeller = conditionData.isInStoreOrSeller
        val isFocused = autoComplete.isFocused
        val hasValidKeyword = !conditionData.keyword.isNullOrEmpty()
        val shouldShrink = isFocused || hasValidKeyword
        val maxWidth = max(
                if (shouldShrink) {
                    100.dp().toFloat()
                } else {
                    if (isStoreOrSeller) 126.dp().toFloat() else 132.dp().toFloat()
                },
                width * if (shouldShrink) 0.35f else 0.50f
        )
        params.matchConstraintMaxWidth = maxWidth.toInt()
        categoryView.layoutParams = params
        categoryView.visibility = View.VISIBLE
    }

    /**
     * Shows the HTML-decoded category or cluster name with the style's background only when the
     * condition asks for a label and the name is non-empty. Otherwise it clears text and
     * background and hides the label.
     */
    private fun updateCategoryLabel(conditionData: MNCConditionData) {
        val displayLabel: Boolean
        val displayText: String?
        if (conditionData is MNCSearchConditionData) {
            displayText = conditionData.categoryOrClusterName
            displayLabel = conditionData.shouldDisplayCategoryLabel
        } else {
            displayText = null
            displayLabel = false
        }
        if (displayLabel && !displayText.isNullOrEmpty()) {
            categoryView.text = StringUtils.decodeHtmlText(displayText)
            categoryView.background = ContextCompat.getDrawable(context, categoryBackgroundRes)
            categoryView.visibility = View.VISIBLE

            updateCategoryWidth(conditionData)
        } else {
            categoryView.text = null
            categoryView.background = null
            categoryView.visibility = View.GONE
        }
    }

    /**
     * Picks the event by payload and suggestion type. Search conditions map history, assist,
     * popular and custom entries to their own events. Sellers log a merchant event with the store
     * name, or "na" when it is empty. Other payloads log popular or promotion-link events.
     */
    private fun trackSuggestionSelected(data: MNCSuggestionItemData) {
        val trackingParams = getTrackingParams()
        val actionData = data.actionData

        if (actionData is MNCSearchConditionData) {
            when (data.type) {
                MNCSuggestionType.History -> TrackEventPattern.SearchFromHistory.createEvent(trackingParams, getSearchConditionDataForLog())
                        .withScreenName()
                        .withSearchKeyword()
                        .withSeller()
                        .send()

                MNCSuggestionType.Assist -> {
                    // Assist entries without secondary text log a keyword event. With it, the
                    // booth check and then category or cluster choose the event, and an entry with
                    // neither logs nothing.
                    if (TextUtils.isEmpty(data.displaySecondaryText)) {
                        // 搜尋建議
                        TrackEventPattern.SearchFromKeyword.createEvent(trackingParams, getSearchConditionDataForLog())
                                .withScreenName()
                                .withSearchKeyword()
                                .withTargetType("srp")
                                .withSeller()
                                .send()
                    } else if (trackingParams.isInBooth()) {
                        TrackEventPattern.SearchFromCategory.createEvent(trackingParams, getSearchConditionDataForLog())
                                .withScreenName()
                                .withSearchKeyword()
                                .withContentName(actionData.category)
                                .withTargetType()
                                .withSeller()
                                .send()
                    } else {
                        if (actionData.category != null) {
                            // 分類查詢
                            TrackEventPattern.SearchFromCategory.createEvent(trackingParams, getSearchConditionDataForLog())
                                    .withScreenName()
                                    .withSearchKeyword()
                                    .withContentId()
                                    .withContentName("全部分類")
                                    .withSeller()
                                    .send()
                        } else if (!TextUtils.isEmpty(actionData.cluster)) {
                            // 群集查詢
                            TrackEventPattern.SearchFromCluster.createEvent(trackingParams, getSearchConditionDataForLog())
                                    .withScreenName()
                                    .withSearchKeyword()
                                    .withContentName()
                                    .withSeller()
                                    .send()
                        }
                    }

                }

                MNCSuggestionType.PopularKeyword -> TrackEventPattern.SearchFromPopular.createEvent(trackingParams, getSearchConditionDataForLog())
                        .withScreenName()
                        .withSearchKeyword(data)
                        .withSeller()
                        .send()

                MNCSuggestionType.Custom -> TrackEventPattern.SearchFromPromotionLink.createEvent(trackingParams, getSearchConditionDataForLog())
                        .withScreenName()
                        .withSearchKeyword()
                        .withContentType(data)
                        .withContentName(data)
                        .withSeller()
                        .send()

                else -> TrackEventPattern.SearchFromPromotionLink.createEvent(trackingParams, getSearchConditionDataForLog())
                        .withScreenName()
                        .withSearchKeyword()
                        .withContentType(data)
                        .withContentName(data)
                        .withSeller()
                        .send()

            }
        } else if (actionData is MNCSeller) {
            val sellerName = actionData.storeName

            TrackEventPattern.SearchFromMerchant.createEvent(trackingParams, getSearchConditionDataForLog())
                    .withScreenName()
                    .withSearchKeyword(data)
                    .withContentName(if (TextUtils.isEmpty(sellerName)) "na" else sellerName)
                    .send()
        } else {
            when (data.type) {
                MNCSuggestionType.PopularKeyword -> TrackEventPattern.SearchFromPopular.createEvent(trackingParams, getSearchConditionDataForLog())
                        .withSearchKeyword(data)
                        .withSeller()
                        .send()

                else -> TrackEventPattern.SearchFromPromotionLink.createEvent(trackingParams, getSearchConditionDataForLog())
                        .withScreenName()
                        .withSearchKeyword(data)
                        .withContentType(data)
                        .withContentName(data)
                        .withSeller()
                        .send()

            }
        }
    }

    /**
     * Search conditions aimed at a category or cluster have their attribute filters emptied before
     * the search page opens. Any other payload goes to showCustomPage. Both go through
     * performListener and are dropped when none is set.
     */
    private fun handleActionData(actionData: Any?) {
        if (actionData is MNCSearchConditionData) {
            val filterSet = actionData.filterSet
            if (actionData.isInCategoryOrCluster) {
                filterSet.attributes = emptyList()
            }
            showSearchPage(actionData)

        } else {
            performListener?.showCustomPage(actionData!!)
        }
    }

    /**
     * Applies the light or dark colors and backgrounds, and records the button tint and label
     * background for later use. It then reads enableVoiceSearch, which defaults to true, and
     * removes the voice button when it is false.
     */
    private fun applyStyle(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val buttonColor: Int
        val inputBackground: Drawable

        when (searchBoxStyle) {
            MNCSearchBoxStyle.Light -> {
                autoComplete.setHintTextColor(color(R.color.ymnc_search_hint_color_light))
                autoComplete.setTextColor(color(R.color.ymnc_search_text_color_light))
                buttonColor = color(R.color.ymnc_search_button_color_light)
                inputBackground = drawable(R.drawable.ymnc_assist_input_bg_light)
                categoryBackgroundRes = R.drawable.ymnc_item_searchview_category_bg_light
            }

            MNCSearchBoxStyle.Dark -> {
                autoComplete.setHintTextColor(color(R.color.ymnc_search_hint_color_dark))
                autoComplete.setTextColor(color(R.color.ymnc_search_text_color_dark))
                buttonColor = color(R.color.ymnc_search_button_color_dark)
                inputBackground = drawable(R.drawable.ymnc_assist_input_bg_dark)
                categoryBackgroundRes = R.drawable.ymnc_item_searchview_category_bg_dark
            }
        }

        ViewCompat.setBackground(this, inputBackground)

        clearButton.setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP)
        voiceSearch.setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP)

        tintColor = buttonColor

        context.obtainStyledAttributes(attrs, R.styleable.MNCSearchView, defStyleAttr, 0)?.apply {
            voiceSearchEnabled = getBoolean(R.styleable.MNCSearchView_enableVoiceSearch, true)
            if(!voiceSearchEnabled) {
                buttonContainer.removeView(voiceSearch)
            }

            recycle()
        }
    }

    private fun showSearchPage(data: MNCSearchConditionData) {
        performListener?.showSearchPage(data)
    }

    /**
     * With isRemoveNow false, saves a clone of the data on categoryView as the snapshot that
     * onAutoCompleteBackPressed restores. With true, used after a delete-key removal, the older
     * snapshot stays.
     */
    private fun updateSearchViews(data: MNCSearchConditionData, isRemoveNow: Boolean) {
        if (!isRemoveNow) {
            categoryView.setTag(R.id.ymnc_srp_tag_item_data, data.clone())
        }
        updateStoreLogo(data)
        updateInputMargin(data)
        updateCategoryLabel(data)
    }

    /**
     * Uses the wider left margin when a logo or category label sits before the text, otherwise the
     * normal one.
     */
    private fun updateInputMargin(conditionData: MNCConditionData) {
        if (conditionData !is MNCSearchConditionData) {
            return
        }
        val params = autoComplete.layoutParams as? ConstraintLayout.LayoutParams ?: return
        val hasCategoryLabel = conditionData.shouldDisplayCategoryLabel
        val isStoreOrSeller = conditionData.isInStoreOrSeller
        params.leftMargin = if (isStoreOrSeller || hasCategoryLabel) {
            pixelSize(R.dimen.ymnc_search_view_left_padding_with_left_icon)
        } else {
            pixelSize(R.dimen.ymnc_search_view_left_padding)
        }
        autoComplete.layoutParams = params
    }

    /**
     * Receives each fetched suggestion list and returns the list to display.
     */
    interface IMNCSearchSuggestionFilter {

        fun filterSuggestions(suggestionItems: List<MNCSuggestionItemData>): List<MNCSuggestionItemData>
    }

    /**
     * Returns the hint for a condition; null leaves the input without a hint.
     */
    interface IMNCSearchViewHintFormatter {

        fun formatHint(conditionData: MNCConditionData): String?
    }

    /**
     * Receives only real state changes from setStatus.
     */
    interface IMNCSearchViewStatusListener {

        fun onStatusChanged(status: MNCSearchViewStatus)
    }

    /**
     * Receives searches started from the keypad, a suggestion or voice: showSearchPage for search
     * conditions, and showCustomPage for any other suggestion payload.
     */
    interface IMNCSearchPerformListener {

        fun showCustomPage(actionData: Any)

        fun showSearchPage(condition: MNCSearchConditionData)
    }

}
