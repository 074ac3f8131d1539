/*
 * Gives view models a main-thread coroutine scope whose uncaught exceptions are printed, and
 * cancels every coroutine in it when the view model is cleared.
 */
package com.yahoo.mobile.client.android.mbox.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

open class BaseViewModel : ViewModel() {

    companion object {
        private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            exception.printStackTrace()
        }
    }

    /**
     * A plain Job, so one failed child coroutine cancels the whole scope.
     */
    val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + Job() + exceptionHandler)

    override fun onCleared() {
        coroutineScope.cancel()
        super.onCleared()
    }
}
