/*
 * Manages the on-device image search model. It compares cached model versions, checks the stored
 * model file against an MD5 checksum, and downloads and verifies a new model. Latest model info
 * comes from the API through a callback that is bridged into a coroutine. syncLatestModelInfo
 * stores that info in preferences and the version check reads it back. startUpdateModel writes the
 * internal file that checkModelAvailable later verifies. Work runs on the IO dispatcher, caller
 * callbacks run on Main, and download progress is posted to LiveData.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.viewmodel

import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.yahoo.mobile.client.android.monocle.imagesearch.MNCImageSearch
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.CorruptedFileException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.ModelInfoParseError
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NetworkException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NetworkRequestType
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NoDiskSpaceException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.UnsupportedDeviceException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.UserCancelException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.WrongFileChecksumException
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelInfo
import com.yahoo.mobile.client.android.monocle.imagesearch.model.UpdateStep
import com.yahoo.mobile.client.android.monocle.network.MonocleApiClient
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.util.FileDownloader
import com.yahoo.mobile.client.android.monocle.util.FileUtils
import com.yahoo.mobile.client.android.monocle.util.MNCFileDownloadProgress
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils
import com.yahoo.mobile.client.android.monocle.util.md5
import com.yahoo.mobile.client.android.monocle.viewmodel.MNCViewModel
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ImageSearchUpdateViewModel : MNCViewModel() {

    val updateStep = MutableLiveData<UpdateStep>()

    val downloadProgress = MutableLiveData<MNCFileDownloadProgress>()

    /**
     * Read from preferences on every access, so it reflects whatever syncLatestModelInfo last
     * stored.
     */
    private val cachedLatestModelInfo: ModelInfo?
        get() = PreferenceUtils.imageSearchLatestModelInfo

    /**
     * Written only by startUpdateModel, and only after the downloaded file passes its checksum.
     */
    private val cachedModelInfo: ModelInfo?
        get() = PreferenceUtils.imageSearchModelInfo

    /**
     * Tracks only the job launched by startUpdateModel, so cancelUpdating does not stop the
     * coroutines of checkModelAvailable or syncLatestModelInfo.
     */
    private var job: Job? = null

    fun cancelUpdating() {
        job?.cancel()
    }

    private val modelFile: File
        get() = FileUtils.getInternalFile("imagesearch.model")

    fun checkModelVersionByCachedInfo(
        onUpgradeRequired: () -> Unit,
        onForceUpgradeRequired: () -> Unit
    ) {
        // If either cached info is missing, the method returns early and neither callback fires.
        val currentModel = cachedModelInfo ?: return
        val latestModel = cachedLatestModelInfo ?: return

        // A missing version counts as 0, so latest info without a minimum version never forces an
        // upgrade.
        val currentVersion = currentModel.modelVersion ?: 0
        val latestVersion = latestModel.modelVersion ?: 0
        val minVersion = latestModel.modelMinVersion ?: 0
        // Order matters: a minimum above the current version always wins, so the optional callback
        // fires only when latest is newer but the minimum is not. Example: current 3, latest 5, min 4
        // calls onForceUpgradeRequired; current 3, latest 5, min 3 calls onUpgradeRequired.
        when {
            minVersion > currentVersion -> onForceUpgradeRequired()
            latestVersion > currentVersion -> onUpgradeRequired()
            else -> {
            }
        }
    }

    fun checkModelAvailable(onCompleted: (Boolean) -> Unit) {
        val modelInfo = cachedModelInfo
        val checksum = modelInfo?.modelChecksum
        val modelFile = modelFile

        // These checks run on the calling thread, so onCompleted(false) is delivered at once,
        // without launching a coroutine.
        if (modelInfo == null || checksum == null || !modelFile.exists()) {
            onCompleted(false)
            return
        }

        launch(Dispatchers.IO) {
            var isExist = true
            // A file that fails the checksum is deleted, so later calls stop at the exists check
            // without hashing again.
            if (modelFile.md5() != checksum) {
                isExist = false
                modelFile.delete()
            }
            withContext(Dispatchers.Main) {
                onCompleted(isExist)
            }
        }
    }

    fun startUpdateModel(onCompleted: () -> Unit, onError: (Throwable) -> Unit) {
        // Any earlier update job is cancelled before a new one replaces it in job.
        cancelUpdating()
        job = launch(Dispatchers.IO) {
            try {
                if (!MNCImageSearch.isSupported()) {
                    throw UnsupportedDeviceException("API ${Build.VERSION.SDK_INT} isn't supported")
                }

                val modelInfo = loadLatestModelInfo()
                val downloadUrl = modelInfo.modelDownloadUrl ?: throw ModelInfoParseError("modelDownloadUrl is null")
                val checksum = modelInfo.modelChecksum ?: throw ModelInfoParseError("modelChecksum is null")

                // The callback runs off the main thread, so progress is posted rather than set.
                // The interval is one second, given in milliseconds.
                val fileDownloader = FileDownloader(
                    progressCallback = { downloadProgress.postValue(it)},
                    progressUpdateInterval = TimeUnit.SECONDS.toMillis(1))
                val targetFile = FileUtils.createInternalFile("imagesearch.model")
                try {
                    fileDownloader.download(targetFile, downloadUrl)
                } catch (t: Throwable) {
                    // Cancellation, disk and file errors pass through; anything else is a network failure
                    if (t is UserCancelException || t is NoDiskSpaceException || t is CorruptedFileException) {
                        throw t
                    }
                    // When the downloader has no status code, the error reports 0.
                    throw NetworkException(NetworkRequestType.DownloadModelFile, fileDownloader.statusCode ?: 0, t.message)
                }

                // On a mismatch the exception skips the preference write below, so the previously
                // saved model info stays in place.
                if (targetFile.md5() != checksum) {
                    throw WrongFileChecksumException("Wrong file checksum")
                }

                // Saving here ties the cached checksum to the file now on disk, which is what
                // checkModelAvailable compares against.
                PreferenceUtils.imageSearchModelInfo = modelInfo

                withContext(Dispatchers.Main) {
                    onCompleted()
                }

            } catch (e: Throwable) {
                // Every failure from the steps above, including the support check and info fetch,
                // reaches onError on the main thread.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    onError(e)
                }
            }
        }
    }

    fun syncLatestModelInfo() {
        launch(Dispatchers.IO) {
            try {
                val modelInfo = loadLatestModelInfo()
                // On failure the error is only printed, and the previously cached latest info
                // stays unchanged.
                PreferenceUtils.imageSearchLatestModelInfo = modelInfo
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Suspends until the listener answers. A failure resumes with a NetworkException of type
     * GetModelInfo, which callers catch in their own try blocks.
     */
    private suspend fun loadLatestModelInfo(): ModelInfo = suspendCoroutine { cont ->
        MonocleApiClient.getModelInfoForImageSearch(object : ResponseListener<ModelInfo> {
            override fun onFailure(statusCode: Int, msg: String?) {
                cont.resumeWithException(NetworkException(NetworkRequestType.GetModelInfo, statusCode, msg))
            }

            override fun onSuccess(result: ModelInfo) {
                cont.resume(result)
            }
        })
    }
}
