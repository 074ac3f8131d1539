/*
 * Renders one page of a local PDF file into a bitmap shown in a zoomable PhotoView. The file path
 * and the page index come from the fragment arguments under PDF_URL and PDF_INDEX.
 */
package com.yahoo.hkdeals.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.widget.photoView.PhotoView;
import com.yahoo.hkdeals.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class PDFFragment extends NFragment {
    public static final String PDF_URL="pdf_url";
    public static final String PDF_INDEX="pdf_index";
    private PhotoView phtotView ;
    private String mRealPdfPath;
    private int mPdfIndex;
    @Override
    protected int create() {
        return R.layout.fragment_pdf;
    }

    @Override
    protected void initComp() {
        phtotView = v.findViewById(R.id.m_pdf_scale_pv);

    }

    @Override
    protected void initData() {
        mRealPdfPath = getArguments().getString(PDF_URL);
        // The page index defaults to 0 when the argument is missing.
        mPdfIndex = getArguments().getInt(PDF_INDEX, 0);
        File f = new File(mRealPdfPath);
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY));
            PdfRenderer.Page page = renderer.openPage(mPdfIndex);
            // The bitmap is the size of the screen. Rendering with null clip and transform scales
            // the page to fill the whole bitmap, whatever the page's own proportions are.
            Bitmap bitmap = Bitmap.createBitmap(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            phtotView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or open failure, a view intent with the PDF MIME type is built only when a
            // path was given.
            if (!StringUtils.isEmpty(mRealPdfPath)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri data = Uri.fromFile(new File(mRealPdfPath));
                String type = "application/pdf";
                intent.setDataAndType(data, type);
            }
        }
    }

    @Override
    protected void initListener() {

    }
}
