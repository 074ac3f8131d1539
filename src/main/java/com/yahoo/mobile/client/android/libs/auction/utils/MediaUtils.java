/*
 * Handles photo files and their MediaStore records. It builds temporary JPEG paths in a Pictures
 * folder under the app cache, reads image rows (id, file path, orientation) into ImageData, and
 * deletes files or media rows. getLastImageId yields Integer.MIN_VALUE when nothing is found, and
 * removeImageById treats that same value as no image, so the two can be chained directly. Clearing
 * the temp folder and removing an image run on new threads built from the package-level Runnable
 * factories, so callers return without waiting for the file or provider work.
 */
package com.yahoo.mobile.client.android.libs.auction.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class MediaUtils {

    /**
     * Holds the three columns read from a media row; its fields are set only by this class's
     * queries, and callers read them through the getters.
     */
    public static class ImageData {
        String imageId;
        String path;
        int orientation;

        public String getImageId() {
            return imageId;
        }

        public int getOrientation() {
            return orientation;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Projection for getPhotoByImageId; of these, only the id, data and orientation columns are
     * read back.
     */
    public static final String[] PHOTO_COLUMNS = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    };
    public static final String[] THUMBNAIL_COLUMNS = {
            MediaStore.Images.Thumbnails.DATA,
            MediaStore.Images.Thumbnails.IMAGE_ID,
            MediaStore.Images.Thumbnails._ID};

    public static final String FILE_SCHEME = "file://";

    private MediaUtils() throws InstantiationException {
        throw new InstantiationException("Should not instantiate utility class");
    }

    /**
     * Copy a file
     */
    @SuppressLint("NewApi")
    public static void copyFile(File sourceFile, File destFile) {
        // The channel transfer copies the whole source from offset 0; any exception, such as a
        // missing source file, is printed and swallowed, so callers get no signal of failure.
        try (FileInputStream fis = new FileInputStream(sourceFile); FileOutputStream fos = new FileOutputStream(destFile);
             FileChannel source = fis.getChannel(); FileChannel destination = fos.getChannel()) {
            source.transferTo(0, source.size(), destination);
            fis.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addImageToGallery(final Context context, final String filePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Depth-first: children are deleted before their directory, since a directory can be removed
     * only once it is empty.
     */
    private static void deleteRecursively(@NonNull File f) {
        if (!f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                deleteRecursively(child);
            }
        }
        f.delete();
    }

    public static void clearUploadTempFiles(Context context) {
        // Deletion runs on a new thread so the caller does not block on file I/O.
        new Thread(createClearTempFilesTask(context), "thread-clear-upload-temp-files"
        ).start();
    }

    /**
     * Delete a file
     */
    public static void deleteFile(String fileName) {
        // Null or empty names are ignored.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns the id of the most recently taken image, or Integer.MIN_VALUE when the context is
     * null, the query gives no cursor or there are no rows.
     */
    public static int getLastImageId(Context context) {
        int imageID = Integer.MIN_VALUE;
        if (context == null) {
            return imageID;
        }
        String[] imageColumns = {MediaStore.Images.Media._ID};
        // Sorting by date taken, newest first, puts the wanted image in the first row, the only
        // one read.
        String imageOrderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        try (Cursor imageCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageColumns, null, null, imageOrderBy)) {
            if (imageCursor != null) {
                if (imageCursor.moveToFirst()) {
                    imageID = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                }
            }
        }
        return imageID;

    }

    /**
     * Reads the first row the provider returns for dirUri, since no sort order is given, or
     * returns null when an input is null or there is no row.
     */
    public static ImageData getLatestPicture(Context context, Uri dirUri) {
        if (context == null || dirUri == null) {
            return null;
        }
        ImageData imageData = null;
        String[] columns = new String[]{MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC};
        try (Cursor cursor = context.getContentResolver().query(dirUri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                imageData = new ImageData();
                imageData.imageId = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                imageData.path = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                imageData.orientation = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
            }
        }
        return imageData;
    }

    /**
     * Get temp file for taking photo
     */
    public static File getOutputFileString(Context context, int picNumber) {
        // The time and picNumber are joined as text, not added: a time of 1000 and picNumber 3
        // give "10003.jpg".
        final String imageDateString = String.valueOf(TimesUtils.getCurrentTime()) + picNumber;
        String photoName = imageDateString + ".jpg";
        return new File(getPicDirectory(context), photoName);
    }

    /**
     * Get picture by it's ID.
     *
     * @param imageId the media store id of the image
     * @return the image data, or null if not found
     */
    public static ImageData getPhotoByImageId(Context context, final int imageId) {
        // Zero and a null context return null before any query.
        if (imageId == 0 || context == null) {
            return null;
        }
        ImageData photo = null;
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_COLUMNS,
                MediaStore.Images.ImageColumns._ID + "=?",
                new String[]{Long.toString(imageId)}, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    photo = new ImageData();
                    photo.imageId = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                    photo.path = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    photo.orientation = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
                }
            }
        }
        return photo;
    }

    public static File getPicDirectory(Context context) {
        // Creates cacheDir/Pictures on demand, so it exists again even after clearUploadTempFiles
        // has deleted it.
        File picDir = new File(context.getCacheDir(), Environment.DIRECTORY_PICTURES);
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
        return picDir;
    }

    /**
     * Get step real file path with uri.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String path = null;
        // Returns the DATA column of the first row, or null when nothing matches or the resolver
        // rejects the URI with IllegalArgumentException.
        try (Cursor cursor = context.getContentResolver().query(
                contentUri,
                new String[]{MediaStore.Images.ImageColumns.DATA},
                null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                }
            }
        } catch (IllegalArgumentException e) {
            e.toString();
        }

        return path;
    }

    public static void removeImageById(Context applicationContext, int imageId, boolean ignoreMediaCheck) {
        // Integer.MIN_VALUE is the no-image value from getLastImageId, so it is skipped without
        // starting a thread.
        if (imageId == Integer.MIN_VALUE) {
            return;
        }
        new Thread(createRemoveImageTask(applicationContext, imageId, ignoreMediaCheck), "thread-remove-image-by-id"
        ).start();
    }

    @NonNull
    static Runnable createClearTempFilesTask(final Context applicationContext) {
        return new Runnable() {
            @Override
            public void run() {
                // Deletes the Pictures directory itself along with everything in it.
                deleteRecursively(getPicDirectory(applicationContext));
            }
        };
    }

    @NonNull
    static Runnable createRemoveImageTask(final Context applicationContext, final int imageId, final boolean ignoreMediaCheck) {
        return new Runnable() {
            @Override
            public void run() {
                Context context = applicationContext;
                if (context == null) {
                    return;
                }

                // Nothing is deleted unless the id still has a row with a path.
                ImageData image = getPhotoByImageId(context, imageId);
                if (image != null) {
                    Uri filePath = Uri.parse(FILE_SCHEME + image.getPath());
                    // With ignoreMediaCheck the row is deleted outright; otherwise it is deleted
                    // only when its file no longer exists on disk.
                    if (ignoreMediaCheck) {
                        deleteImageById(context.getContentResolver(), imageId);
                    } else {
                        File file = new File(filePath.getPath());
                        if (!file.exists()) {
                            deleteImageById(context.getContentResolver(), imageId);
                        }
                    }
                }
            }
        };
    }

    /**
     * Deletes rows from the external images table whose _ID equals imageId.
     */
    private static void deleteImageById(ContentResolver resolver, int imageId) {
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media._ID + "=?",
                new String[]{Long.toString(imageId)});
    }
}
