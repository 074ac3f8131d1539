package com.yahoo.mobile.client.android.monocle.util

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

object InputMethodUtils {

    /**
     * Hide Ime and clear focus after UI thread done with its current work
     */
    fun hideIme(focusedView: View){

        // Focus is checked here and again when the posted call runs, since it may move in between.
        if (!focusedView.isFocused) {
            // input view does not have focus
            return
        }

        // Posting defers hiding until current UI work ends, avoiding the drawing-time risk noted
        // below.
        focusedView.post{
            hideImeImmediate(focusedView)
        }
    }

    /**
     * Hide Ime + clear focus now. It is risky during view drawing as the UI might crash randomly
     * Use it carefully
     */
    fun hideImeImmediate(focusedView: View) {
        if (!focusedView.isFocused) {
            // input view does not have focus
            return
        }
        val inputMethodMgr = focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)

        (inputMethodMgr as? InputMethodManager)?.hideSoftInputFromWindow(focusedView.windowToken, 0)
        // Once focus is cleared, later hideIme calls on this view return early.
        focusedView.clearFocus()
    }

    /**
     * Show Ime for view
     */
    fun showIme(focusedView: View) {

        focusedView.post{
            val inputMethodMgr = focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)

            (inputMethodMgr as? InputMethodManager)?.let{

                // Focus is checked when the posted block runs, so focus must be requested before
                // calling showIme.
                if (focusedView.isFocused) {
                    it.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
    }

    /**
     * Check if the Action denotes user submitting contents from keyboard
     */
    fun isSubmitAction(actionId: Int): Boolean {
        return when (actionId) {
            // IME_ACTION_UNSPECIFIED also counts as submit, so an action with no specific type is
            // still treated as one.
            EditorInfo.IME_ACTION_SEARCH,
            EditorInfo.IME_ACTION_UNSPECIFIED,
            EditorInfo.IME_ACTION_GO,
            EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_SEND -> return true
            else -> return false
        }
    }
}
