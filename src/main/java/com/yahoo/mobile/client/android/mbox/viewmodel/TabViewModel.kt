package com.yahoo.mobile.client.android.mbox.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.yahoo.mobile.client.android.mbox.model.MboxMessageStatus
import com.yahoo.mobile.client.android.mbox.network.MboxClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Each request method returns its own LiveData that receives at most one result, either Succeed or
 * Failed.
 */
class TabViewModel: BaseViewModel() {

    /**
     * Gets a list of mbox messages.
     *
     * @param cookie Cookie for checking permission.
     * @param categories The filtered category list for the current Content Type
     * @param limit The desire quantity of message to fetch.
     * @return LiveData<MboxResult> Will contain one MboxResults object,
     * that return [MboxResult.Succeed] if succeed, otherwise [MboxResult.Failed].
     */
    fun loadMessages(cookie: String, categories: Map<String, Set<String>>, limit: Int):
            LiveData<MboxResult> {
        val resultLiveData: MutableLiveData<MboxResult> = MutableLiveData()
        // The extra Job() becomes the coroutine's parent in place of coroutineScope's job, so
        // cancelling coroutineScope does not cancel this request.
        coroutineScope.launch(Dispatchers.IO + Job()) {
            val response = MboxClient.getMessages(cookie, categories, limit)
            // Keep only the messages that are valid
            val responseWithValidItems = response.copy(
                messages = response.messages?.filter {
                    it.isValid()
                }
            )
            // postValue is needed because this runs on an IO thread. A null messages list stays
            // null after the filter, and copy keeps every other field of the response.
            resultLiveData.postValue(MboxResult.Succeed(responseWithValidItems))
        }.invokeOnCompletion {
            // The cause is null only on normal completion. A thrown exception and a cancellation
            // both arrive here and are posted as Failed.
            it?.let {
                resultLiveData.postValue(MboxResult.Failed(it))
            }
        }
        return resultLiveData
    }

    fun loadNextPage(cookie: String, categories: Map<String, Set<String>>, limit: Int, offset: String?):
            LiveData<MboxResult> {
        val resultLiveData: MutableLiveData<MboxResult> = MutableLiveData()
        coroutineScope.launch(Dispatchers.IO + Job()) {
            val response = MboxClient.getMessages(cookie, categories, limit, offset)
            // Unlike loadMessages, the page is posted as returned, without the isValid filter.
            resultLiveData.postValue(MboxResult.Succeed(response))
        }.invokeOnCompletion {
            it?.let {
                resultLiveData.postValue(MboxResult.Failed(it))
            }
        }
        return resultLiveData
    }

    /**
     * Gets the count of unseen mbox messages.
     *
     * @param cookie Cookie for checking permission.
     * @param categories The filtered category list for the current Content Type
     * @return LiveData<MboxResult> Will contain one MboxResults object,
     * that return [MboxResult.Succeed] if succeed, otherwise [MboxResult.Failed].
     */
    fun loadUnseenMessagesCount(cookie: String, categories: Map<String, Set<String>>):
            LiveData<MboxResult> {
        val resultLiveData: MutableLiveData<MboxResult> = MutableLiveData()
        coroutineScope.launch(Dispatchers.IO + Job()) {
            val unseenMessageCount = MboxClient.getUnseenMessagesCount(cookie, categories)
            resultLiveData.postValue(MboxResult.Succeed(unseenMessageCount))
        }.invokeOnCompletion {
            it?.let {
                resultLiveData.postValue(MboxResult.Failed(it))
            }
        }
        return resultLiveData
    }

    /**
     * Send request to update mbox message's status.
     *
     * @param cookie Cookie for checking permission.
     * @param messageId Id of the message to update.
     * @param status MessageStatus object used to update status of target message.
     * @return LiveData<MboxResult> Will contain a MboxResult object,
     * that return [MboxResult.Succeed] if succeed, otherwise [MboxResult.Failed].
     */
    fun updateMessageStatus(
        cookie: String,
        messageId: String,
        status: MboxMessageStatus
    ): LiveData<MboxResult> {
        val resultLiveData = MutableLiveData<MboxResult>()
        coroutineScope.launch(Dispatchers.IO + Job()) {
            val result = MboxClient.updateMessageStatus(cookie, messageId, status)
            resultLiveData.postValue(MboxResult.Succeed(result))
        }.invokeOnCompletion {
            it?.let {
                resultLiveData.postValue(MboxResult.Failed(it))
            }
        }
        return resultLiveData
    }
    /**
     * Send request to update mbox seen status.
     *
     * @param cookie Cookie for checking permission.
     * @param categories The filtered categories
     * @param timestamp The time that all messages should be marked as seen.
     * @return LiveData<MboxResult> Will contain a MboxResult object,
     * that return [MboxResult.Succeed] if succeed, otherwise [MboxResult.Failed].
     */
    fun updateSeenTimestamp(
        cookie: String,
        categories: Map<String, Set<String>>,
        timestamp: Long
    ): LiveData<MboxResult> {
        val resultLiveData = MutableLiveData<MboxResult>()
        coroutineScope.launch(Dispatchers.IO + Job()) {
            val result = MboxClient.updateSeenTimestamp(cookie, categories, timestamp)
            resultLiveData.postValue(MboxResult.Succeed(result))
        }.invokeOnCompletion {
            it?.let {
                resultLiveData.postValue(MboxResult.Failed(it))
            }
        }
        return resultLiveData
    }
}
