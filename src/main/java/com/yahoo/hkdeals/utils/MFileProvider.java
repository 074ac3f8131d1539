package com.yahoo.hkdeals.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares the app's downloaded files (coupon PDFs) with viewers as content:// URIs under the
 * authority "<package>.fileprovider"; the shared folders are in res/xml/file_paths.xml.
 */
public class MFileProvider extends FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
