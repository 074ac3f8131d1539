/*
 * Shows the device's album photos in a three-column grid inside a dialog and hands the tapped
 * photo's file to a callback. Loading depends on the external-storage permission: loadAlbumPhoto
 * checks it and either asks the view model for a page or requests the permission. After a denial,
 * an inflated rationale view offers a button that asks again or opens the app's settings page.
 * Pages arrive through the view model's photos LiveData into onPhotoLoaded, which appends them to
 * the adapter. The scroll listener and that observer share isLoading and hasMorePhoto, so only one
 * scroll-triggered request runs at a time and paging stops after an empty page.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.PermissionChecker
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.getConfiguration
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.view
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.fragment.MNCDialogFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.adapter.AlbumAdapter
import com.yahoo.mobile.client.android.monocle.imagesearch.adapter.viewHolder.AlbumPhotoViewHolder
import com.yahoo.mobile.client.android.monocle.imagesearch.exception.MissingStoragePermissionException
import com.yahoo.mobile.client.android.monocle.imagesearch.model.AlbumPhoto
import com.yahoo.mobile.client.android.monocle.imagesearch.viewmodel.ImageSearchPhotoPickerViewModel
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils
import java.io.File

class ImageSearchPhotoPickerFragment : MNCDialogFragment() {
    companion object {
        /**
         * Used for both the permission request and the settings-screen launch; onActivityResult
         * matches on it to reload once the user comes back from settings.
         */
        private const val RC_PERMISSION_ALBUM = 1
    }

    private val recyclerView by view<RecyclerView>(R.id.ymnc_imagesearch_album_photo_list)
    private val permissionRationaleViewStub by view<ViewStub>(R.id.ymnc_imagesearch_storage_permission_reminder_viewstub)
    /**
     * Stays null until the rationale stub is first inflated. A ViewStub can be inflated only once,
     * so this reference is kept and reused afterwards.
     */
    private var permissionRationaleContainer: View? = null
    private val emptyView by view<TextView>(R.id.ymnc_imagesearch_album_emptyview)
    private val titleView by view<TextView>(R.id.ymnc_imagesearch_album_title)
    private val closeButton by view<AppCompatImageButton>(R.id.ymnc_imagesearch_album_close)
    /**
     * The scroll listener reads its child count, item count and first visible position to decide
     * when to fetch the next page.
     */
    private val layoutManager by lazy { GridLayoutManager(requireContext(), 3) }
    private val viewModel by lazy { ViewModelProviders.of(this)[ImageSearchPhotoPickerViewModel::class.java] }
    /**
     * Cleared once the view model delivers an empty page; from then on scrolling never requests
     * more.
     */
    private var hasMorePhoto = true
    /**
     * Set before a scroll-triggered request and cleared by onPhotoLoaded on every emission,
     * including null, so requests don't stack while one is pending.
     */
    private var isLoading = false
    private val property: MNCAppProperty = MonocleEnvironment.config.appProperty
    private val theme: MNCTheme by lazy { MNCThemeBuilder().build(requireContext(), property) }

    private val onRecyclerViewOnScrolled = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (!hasMorePhoto || isLoading) {
                return
            }
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
            // True once the last item is on screen. For example, 12 visible children with the
            // first at position 18 out of 30 items gives 30 >= 30. The second check skips the -1
            // returned when nothing is laid out.
            if (visibleItemCount + pastVisibleItems >= totalItemCount && pastVisibleItems >= 0) {
                // With fewer items than PAGE_SIZE in the list, scrolling never requests another
                // page.
                if (totalItemCount >= ImageSearchPhotoPickerViewModel.PAGE_SIZE) {
                    isLoading = true
                    viewModel.loadMorePhotos()
                }
            }
        }
    }

    private lateinit var adapter: AlbumAdapter

    private val onAlbumPhotoClicked = object : OnViewHolderClickListener {
        override fun onClicked(event: ViewHolderEvent) {
            // Clicks on holders whose configuration data is not an AlbumPhoto are ignored.
            val albumPhoto = event.holder.getConfiguration().data as? AlbumPhoto ?: return
            // The selection callback runs before the dialog is dismissed.
            onAlbumPhotoSelected(File(albumPhoto.localFilePath))
            dismiss()
        }
    }

    private val onPhotoLoaded = object : Observer<List<AlbumPhoto>?> {
        override fun onChanged(morePhotos: List<AlbumPhoto>?) {
            isLoading = false
            if (morePhotos == null) {
                return
            }
            // An empty page ends paging. The empty-state text appears only if no photo was ever
            // added.
            if (morePhotos.isEmpty()) {
                hasMorePhoto = false
                if (adapter.itemCount == 0) {
                    emptyView.visibility = View.VISIBLE
                }
                return
            }
            // New items go after the existing ones. For example, 20 existing plus 20 new notifies
            // positions 20 to 39, so rows already shown are not rebound.
            val start = adapter.itemCount
            adapter.addAll(morePhotos)
            adapter.notifyItemRangeInserted(start, morePhotos.size)
        }
    }

    lateinit var onAlbumPermissionChanged: () -> Unit
    /**
     * Receives the tapped photo's local file. It is lateinit, so it must be assigned before any
     * tap, or reading it throws.
     */
    lateinit var onAlbumPhotoSelected: (File) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Title-less dialog using the library's own style.
        setStyle(STYLE_NO_TITLE, R.style.Widget_MonocleStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ymnc_fragment_imagesearch_album, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // After a state restore the new adapter is empty, so paging starts again from a fresh
        // view model.
        if (savedInstanceState != null) {
            viewModelStore.clear()
        }

        // Registered with the fragment as lifecycle owner, before the first load, so the first
        // page reaches onPhotoLoaded.
        viewModel.photos.observe(this, onPhotoLoaded)

        loadAlbumPhoto()
    }

    /**
     * When permission is granted, it hides any rationale, shows the title, tints the close button
     * and requests a page. A missing permission is signalled by throwing, and the catch block
     * turns that into a permission request; any other throwable is only printed.
     */
    private fun loadAlbumPhoto() {
        try {
            val status = PermissionChecker.checkSelfPermission(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (status != PackageManager.PERMISSION_GRANTED) {
                throw MissingStoragePermissionException("Missing storage permission")
            }

            permissionRationaleContainer?.visibility = View.GONE
            titleView.visibility = View.VISIBLE
            closeButton.setColorFilter(color(R.color.ymnc_tint_black))
            viewModel.loadMorePhotos()
        } catch (t: Throwable) {
            t.printStackTrace()
            if (t is MissingStoragePermissionException) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    RC_PERMISSION_ALBUM
                )

                // Records that the permission has been asked for at least once. The rationale
                // button uses this to tell a first request apart from a denial the system will no
                // longer prompt for.
                PreferenceUtils.everRequestSdcardPermission = true
            }
        }
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on [requestPermissions].
     *
     * @param requestCode  The request code passed in [requestPermissions].
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     * which is either [PackageManager.PERMISSION_GRANTED]
     * or [PackageManager.PERMISSION_DENIED]. Never null.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Rechecks the current permission instead of reading grantResults; the request code is not
        // examined.
        val status = PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (status == PackageManager.PERMISSION_GRANTED) {
            permissionRationaleContainer?.visibility = View.GONE
            loadAlbumPhoto()
        } else {
            // A denial shows the rationale view instead of re-requesting right away.
            showStoragePermissionRationale()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_PERMISSION_ALBUM) {
            // After returning from settings the check runs again; if the permission is still
            // missing, loadAlbumPhoto requests it once more.
            loadAlbumPhoto()
        }
    }

    private fun showStoragePermissionRationale() {
        // Reuses the container if it was already inflated; otherwise it inflates the stub and
        // caches the result.
        val container = permissionRationaleContainer ?: permissionRationaleViewStub.inflate().also {
            permissionRationaleContainer = it
        }
        val permissionText = container.findViewById<TextView>(R.id.ymnc_imagesearch_camera_permission_text)
        permissionText.text = string(R.string.ymnc_imagesearch_storage_permission_reminder)
        val allowCameraButton = container.findViewById<Button>(R.id.ymnc_imagesearch_camera_permission_allow)
        ViewCompat.setBackgroundTintList(
            allowCameraButton,
            ColorStateList.valueOf(theme.linkColor)
        )
        allowCameraButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If a request was made before and the system no longer offers a rationale, a new
                // request would show no prompt, so the app's details settings page is opened
                // instead. Otherwise the permission is requested in place.
                if (PreferenceUtils.everRequestSdcardPermission &&
                    !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    startActivityForResult(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", requireContext().packageName, null)),
                        RC_PERMISSION_ALBUM
                    )
                } else {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        RC_PERMISSION_ALBUM
                    )

                    PreferenceUtils.everRequestSdcardPermission = true
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        // The adapter is built here, in onViewCreated, which runs before onActivityCreated
        // registers the observer, so onPhotoLoaded always finds it initialised.
        adapter = AlbumAdapter().apply {
            eventHub {
                setOnClickListener(AlbumPhotoViewHolder::class.java, onAlbumPhotoClicked)
            }
        }

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Drives paging: the listener calls loadMorePhotos when the user scrolls to the end of a
        // full list.
        recyclerView.addOnScrollListener(onRecyclerViewOnScrolled)
    }
}
