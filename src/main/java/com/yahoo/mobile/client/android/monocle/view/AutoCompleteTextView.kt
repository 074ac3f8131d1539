/*
 * Extends the app-compat autocomplete field so its suggestion dropdown is forced always visible
 * and filters at any text length. It watches for two user actions: delete presses sent by the
 * input method and Back presses made while the popup is open. Both are reported to a listener
 * taken from the view's grandparent on attach and cleared on detach. The input connection captures
 * whatever listener is set when it is created.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.OnSuggestionItemClickListener
import com.yahoo.mobile.client.android.monocle.adapter.SearchSuggestionAdapter
import com.yahoo.mobile.client.android.monocle.util.InputMethodUtils
import java.lang.ref.WeakReference

class AutoCompleteTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.autoCompleteTextViewStyle)
    : AppCompatAutoCompleteTextView(context, attrs, defStyleAttr) {

    /**
     * Wraps the real input connection and holds the listener only weakly, so the wrapper never
     * keeps it reachable; once it is collected, delete presses pass through unreported.
     */
    private class WeakInputConnection constructor(target: InputConnection, mutable: Boolean, listener: OnKeyPreImeListener?) : InputConnectionWrapper(target, mutable) {

        private var listenerRef: WeakReference<OnKeyPreImeListener>? = null

        init {
            if (listener != null) {
                listenerRef = WeakReference<OnKeyPreImeListener>(listener)
            }
        }

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            // Only the key-down of DEL is reported, and only before forwarding; every event still
            // reaches the wrapped connection.
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                listenerRef?.get()?.onImeKeyPressed(event)
            }
            return super.sendKeyEvent(event)
        }
    }

    private var keyPreImeListener: OnKeyPreImeListener? = null

    init {
        // Any failure to find or invoke the method is swallowed, so construction still succeeds
        // without the setting.
        try {
            // Keep the dropdown always visible, set through reflection
            val setDropDownAlwaysVisibleMethod = javaClass.getMethod("setDropDownAlwaysVisible", Boolean::class.java)
            setDropDownAlwaysVisibleMethod.invoke(this, true)
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Returning true ignores the threshold, so filtering runs even with empty text and suggestions
     * can show with zero characters typed.
     */
    override fun enoughToFilter(): Boolean {
        return true
    }

    override fun showDropDown() {
        // If the superclass throws while opening the popup, the exception is dropped and the
        // dropdown simply stays closed.
        try {
            super.showDropDown()
        } catch (e: Exception) {
            val message = "Unable to open dropdown, [Exception]:" + e
        }
    }

    fun setSuggestionItemListener(listener: OnSuggestionItemClickListener?) {
        val adapter = adapter
        // Adapters of any other type, or no adapter, leave the call without effect.
        if (adapter is SearchSuggestionAdapter) {
            adapter.setSuggestionItemListener(listener)
        }
    }

    fun handleBackPressed() {
        // Acts only while the popup is showing: the IME is hidden first, then the listener is
        // told.
        if (isPopupShowing) {
            InputMethodUtils.hideIme(this)
            keyPreImeListener?.onAutoCompleteBackPressed()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The grandparent must implement OnKeyPreImeListener, otherwise this cast throws on
        // attach.
        keyPreImeListener = parent.parent as OnKeyPreImeListener
    }

    public override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection {
        // The listener is read once here, so a connection created before attach carries none.
        return WeakInputConnection(super.onCreateInputConnection(outAttrs), true, keyPreImeListener)
    }

    override fun onDetachedFromWindow() {
        // After this, connections created later get no listener.
        keyPreImeListener = null
        super.onDetachedFromWindow()
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handled on ACTION_UP only, and the superclass result is still returned, so the
        // event is not consumed here.
        if (KeyEvent.KEYCODE_BACK == keyCode && event?.action == KeyEvent.ACTION_UP) {
            handleBackPressed()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    /**
     * Implemented by the grandparent view to receive IME delete presses and Back presses made
     * while suggestions are open.
     */
    interface OnKeyPreImeListener {
        fun onImeKeyPressed(event: KeyEvent)

        fun onAutoCompleteBackPressed()
    }
}
