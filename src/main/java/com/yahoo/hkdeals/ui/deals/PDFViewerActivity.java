/*
 * Shows a PDF from the intent's data, one page per pager page. initData turns the Uri into a local
 * file path. It opens the file once with PdfRenderer only to count its pages, then closes it. Each
 * page fragment gets the path and its page index and draws that page itself. If the file cannot be
 * found, copied or read, the screen shows a hint to use a PDF reader and closes.
 */
package com.yahoo.hkdeals.ui.deals;

import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.mine.PDFFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The coupon PDF, opened by intent action com.yahoo.hkdeals.PDFViewerActivity with the file's Uri
 * (file:// or the app's content:// provider) as data: one zoomable page a page of the pager. A
 * content Uri is first copied into the cache, since the pages are drawn from a file.
 */
public class PDFViewerActivity extends NActivity {

    private ViewPager viewPager;

    @Override
    protected void initComp() {
        viewPager = findViewById(R.id.pdf_viewer_vp);
    }

    @Override
    protected void initData() {
        Uri data = getIntent().getData();
        final String path;
        final int pageCount;
        try {
            // path and pageCount are final so the anonymous adapter below can capture them.
            path = toLocalFile(data).getAbsolutePath();
            // The renderer is closed before any page is shown, so the count step does not keep the
            // file open.
            try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY))) {
                pageCount = renderer.getPageCount();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            toast(R.string.text_hint_to_use_pdf_reader);
            finish();
            return;
        }
        // Only the visible page's fragment is resumed. Pages that leave the pager keep only their
        // saved state.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                PDFFragment fragment = new PDFFragment();
                Bundle arguments = new Bundle();
                arguments.putString(PDFFragment.PDF_URL, path);
                arguments.putInt(PDFFragment.PDF_INDEX, position);
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                // A PDF with zero pages leaves the pager empty and does not close the screen.
                return pageCount;
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        setTitle(getString(R.string.text_discount_information));
        navigationBar.hiddenRightButton();
    }

    private File toLocalFile(Uri data) throws IOException {
        if (data == null) {
            throw new IOException("no PDF given");
        }
        if ("file".equals(data.getScheme())) {
            return new File(data.getPath());
        }
        // Every content Uri is copied to the same cache file name, so each new copy overwrites the
        // last one.
        File copy = new File(getCacheDir(), "coupon.pdf");
        try (InputStream in = getContentResolver().openInputStream(data);
             OutputStream out = new FileOutputStream(copy)) {
            // openInputStream can return null. The output file has already been created by then
            // and is left in the cache.
            if (in == null) {
                throw new IOException("cannot read " + data);
            }
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end; only the bytes read each time are written, so the last
            // partial buffer adds no extra bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return copy;
    }
}
