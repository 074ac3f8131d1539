package com.yahoo.mobile.client.android.monocle.imagesearch.viewmodel

import android.provider.MediaStore
import androidx.lifecycle.MutableLiveData
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.monocle.imagesearch.model.AlbumPhoto
import com.yahoo.mobile.client.android.monocle.viewmodel.MNCViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Photo picker view model
 */
internal class ImageSearchPhotoPickerViewModel : MNCViewModel() {

    companion object {
        const val PAGE_SIZE = 21
    }

    val photos = MutableLiveData<List<AlbumPhoto>>()

    private var pageIndex = 0

    fun loadMorePhotos() {
        launch(Dispatchers.IO) {
            // The sort clause also carries the paging limit, newest images first. For example,
            // pageIndex 2 gives "LIMIT 42, 21", which skips the 42 newest images and returns the
            // next 21.
            val sortOrder = "${MediaStore.Images.Media._ID} DESC LIMIT ${pageIndex * PAGE_SIZE}, $PAGE_SIZE"
            val cursor = ContextRegistry.getApplicationContext().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA),
                null,
                null,
                sortOrder)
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
            // Only this page is posted, not a running list, so observers must append it
            // themselves.
            this@ImageSearchPhotoPickerViewModel.photos.postValue(photos)
            // Advanced after the query so the next call reads the following page.
            pageIndex++
        }
    }
}
