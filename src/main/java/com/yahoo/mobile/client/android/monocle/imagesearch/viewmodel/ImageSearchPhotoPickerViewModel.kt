package com.yahoo.mobile.client.android.monocle.imagesearch.viewmodel

import android.content.ContentResolver
import android.os.Build
import android.provider.MediaStore
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.monocle.imagesearch.model.AlbumPhoto
import com.yahoo.mobile.client.android.monocle.viewmodel.MNCViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Photo picker view model
 */
internal class ImageSearchPhotoPickerViewModel : MNCViewModel() {

    companion object {
        const val PAGE_SIZE = 21
    }

    val photos = MutableLiveData<List<AlbumPhoto>>()

    private var pageIndex = 0

    /** The latest load. Each load starts once the one before it has delivered its page. */
    private var lastLoad: Job? = null

    fun loadMorePhotos() {
        val previous = lastLoad
        lastLoad = launch(Dispatchers.IO) {
            // A call made while a query still runs would otherwise read the same page index.
            previous?.join()
            // Newest images first, one page at a time. For example, pageIndex 2 skips the 42 newest
            // images and returns the next 21. From Android 11 the media provider rejects a LIMIT in
            // the sort clause, so there the page goes in the query arguments; before it, the sort
            // clause carries it ("LIMIT 42, 21").
            val sortOrder = "${MediaStore.Images.Media._ID} DESC"
            val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
            val resolver = ContextRegistry.getApplicationContext().contentResolver
            val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, bundleOf(
                    ContentResolver.QUERY_ARG_SQL_SORT_ORDER to sortOrder,
                    ContentResolver.QUERY_ARG_OFFSET to pageIndex * PAGE_SIZE,
                    ContentResolver.QUERY_ARG_LIMIT to PAGE_SIZE), null)
            } else {
                resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    "$sortOrder LIMIT ${pageIndex * PAGE_SIZE}, $PAGE_SIZE")
            }
            val photos = ArrayList<AlbumPhoto>()
            cursor?.let {
                val idIndex = it.getColumnIndex(MediaStore.Images.Media._ID)
                val dataIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)

                while (it.moveToNext()) {
                    photos += AlbumPhoto(
                        id = it.getLong(idIndex),
                        localFilePath = it.getString(dataIndex),
                    )
                }
                it.close()
            }
            // Only this page is delivered, not a running list, so observers must append it
            // themselves. It is set on the main thread, as a page posted while the one before
            // still waits for delivery would replace it.
            withContext(Dispatchers.Main) { this@ImageSearchPhotoPickerViewModel.photos.value = photos }
            // Advanced after the query so the next call reads the following page.
            pageIndex++
        }
    }
}
