/*
 * Downloads a URL into a file with OkHttp inside a coroutine scope, copying the body in 1 KB
 * chunks and reporting progress to an optional callback no more than once per interval. The
 * download function prepares the destination, runs the call on the current thread, records the
 * HTTP status in statusCode, checks free space, then copies while the scope stays active. After
 * the copy it deletes the file and throws if the scope was cancelled or the length disagrees with
 * a known content length. Otherwise it sends one final progress report. Each call overwrites the
 * shared statusCode.
 */
package com.yahoo.mobile.client.android.monocle.util

import android.os.SystemClock

import com.yahoo.mobile.client.android.monocle.imagesearch.exception.CorruptedFileException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.NoDiskSpaceException
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.UserCancelException

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Default downloader for monocle
 */
class FileDownloader(private val client: OkHttpClient = createHttpClient(),
                     private val progressCallback: ((MNCFileDownloadProgress) -> Unit)? = null,
                     private val progressUpdateInterval : Long = 200L) {

    /**
     * The default client allows one minute each to connect and between reads, and follows
     * redirects, including between HTTP and HTTPS.
     */
    companion object {
        private fun createHttpClient() : OkHttpClient{
            return OkHttpClient.Builder()
                    .connectTimeout(1L, TimeUnit.MINUTES)
                    .readTimeout(1L, TimeUnit.MINUTES) // socket timeout
                    .followSslRedirects(true)
                    .followRedirects(true)
                    .build()
        }
    }

    /**
     * Immediately update after download completed
     */
    suspend fun download(dstFile : File, url : String) = coroutineScope {

        // Runs before any folder is created or file deleted, so a bad destination leaves the disk
        // unchanged.
        if(dstFile.isDirectory){
            throw IllegalStateException("dstFile is directory not file.")
        }

        val dstFolder = dstFile.parentFile
        if(!dstFolder.exists()) {
            dstFolder.mkdirs()
        }
        if(dstFile.exists()){
            // delete old one
            dstFile.delete()
        }
        val request = Request.Builder().url(url).build()
        val progress = MNCFileDownloadProgress(0, 0, dstFile, url)
        // Starting the clock now means the first callback comes only after one full interval; a
        // 150 ms download at the 200 ms default gets only the final report.
        var lastReportTime = SystemClock.elapsedRealtime()

        // execute blocks until headers arrive; use closes the response on every exit, including
        // the exceptions thrown inside.
        client.newCall(request).execute().use { response ->

            statusCode = response.code()

            (response.body() ?: throw error("body is null")).use { body ->

                progress.expectedBytes = body.contentLength()

                // if system free space is smaller than the download size, throw exception
                if(dstFolder!!.freeSpace < body.contentLength()){
                    // An unknown length is -1, so freeSpace < -1 is false and the check passes.
                    throw NoDiskSpaceException("target folder has insufficient space")
                }

                body.byteStream().use { inputStream ->
                    FileOutputStream(dstFile).use { fos ->
                        val buffer = ByteArray(1024)
                        var bytesRead = inputStream.read( buffer )

                        // Stops when read returns -1 at end of stream; cancellation is noticed
                        // only between chunks.
                        while ( bytesRead > 0 && isActive) {
                            fos.write(buffer, 0, bytesRead)
                            progress.downloadedBytes += bytesRead

                            val now = SystemClock.elapsedRealtime()
                            // With interval 200 and the last report at 1000, a chunk at 1150 is
                            // skipped and one at 1210 reports and resets the clock; the callback
                            // gets the same mutable progress object each time.
                            if(now - lastReportTime >= progressUpdateInterval) {
                                progressCallback?.invoke(progress)
                                lastReportTime = now
                            }
                            bytesRead = inputStream.read(buffer)
                        }
                    }
                }
            }
        }
        // The streams are closed by now, so the partial file can be deleted.
        if(!isActive){
            dstFile.delete()
            throw UserCancelException("User manually cancel the download")
        }
        // NOTE: If user cancels the download, some buffers will be flushed into the output file.
        if(progress.expectedBytes >= 0 && dstFile.length() != progress.expectedBytes){
            // Runs only when the length was known; 4096 bytes written against 5000 expected
            // deletes the file.
            dstFile.delete()
            throw CorruptedFileException("File is corrupted")
        }

        // Sent whatever the interval, so listeners always see the final count.
        progressCallback?.invoke(progress)
    }

    /**
     * Set before the body is read, so it keeps the status even when a later step throws; null
     * before the first call.
     */
    var statusCode: Int? = null
}
