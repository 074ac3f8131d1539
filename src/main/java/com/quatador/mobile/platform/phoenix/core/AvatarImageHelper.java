/*
 * Builds the intents an avatar flow launches to pick, photograph and crop an image, and loads the
 * chosen result into a bitmap off the main thread. createCaptureIntent and createCropIntent each
 * create a new timestamped file in the cache directory and keep it in a field. resolveResultUri
 * can then fall back to the last capture, and deleteTempFiles removes the last capture and crop
 * files. BitmapLoadTask decodes a URI, scales it to a maximum size unless scaling is disabled, and
 * reports through AvatarCallback.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.yahoo.mobile.client.share.util.Util;

import java.io.File;

/**
 * Builds intents for picking, capturing and cropping an avatar image.
 */
class AvatarImageHelper {

    File cropFile;
    File captureFile;
    int maxAvatarSize;
    private File cacheDir;
    private Uri captureUri;
    private String authority;

    /**
     * Prefers the external cache directory and falls back to the internal one when
     * getExternalCacheDir returns null, which it does when external storage is unavailable. The
     * authority comes from the package name, so the FileProvider used by toContentUri must be
     * registered under that same string.
     */
    AvatarImageHelper(@NonNull Context context) {
        this.authority = context.getPackageName() + ".account.file.provider";
        this.cacheDir = context.getExternalCacheDir();
        if (this.cacheDir == null) {
            this.cacheDir = context.getCacheDir();
        }
        this.maxAvatarSize = context.getResources().getInteger(R.integer
                .phoenix_account_user_avatar_max_size);
    }

    @Nullable
    Uri resolveResultUri(Intent data) {
        //falls back to the captured uri when the result carries none
        Uri selectedImageUri = (data != null  ? data.getData() : null );
        // A non-empty action string takes precedence over the data URI and is parsed as the image
        // URI itself.
        if (data != null && !Util.isEmpty(data.getAction())) {
            selectedImageUri = Uri.parse(data.getAction());
        }
        // A camera app that writes to EXTRA_OUTPUT can return no URI, so an empty result is
        // treated as a capture; captureUri is set only once createCaptureIntent has run.
        boolean isCamera = Util.isEmpty(selectedImageUri);
        if (isCamera && !Util.isEmpty(captureUri)) {
            selectedImageUri = captureUri;
        }
        return selectedImageUri;
    }

    Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        grantOutputUri(intent, captureUri);
        return intent;
    }

    private void applyCropExtras(@NonNull Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true); //enable scaling
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1); // square crops
        intent.putExtra("aspectY", 1); // square crops
    }

    /**
     * Each call replaces captureFile and captureUri with a new millisecond-stamped file, so only
     * the latest capture is remembered.
     */
    Intent createCaptureIntent(Context context) {
        captureFile = new File(cacheDir, "tmp_avatar_" + System.currentTimeMillis() + ".jpg");
        captureUri = toContentUri(context, captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        grantOutputUri(intent, captureUri);
        return intent;
    }

    /**
     * The source image goes in as the intent data, while the cropped result is directed to the new
     * cropFile with a square aspect and no inline return.
     */
    Intent createCropIntent(Context context, Uri data) {
        cropFile = new File(cacheDir, "tmp_crop_avatar_" + System.currentTimeMillis() + ".jpg");
        Uri contentUri = toContentUri(context, cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        grantOutputUri(intent, contentUri);
        applyCropExtras(intent);
        return intent;
    }

    /**
     * From API 24 on, passing a file URI to another app throws FileUriExposedException, so a
     * FileProvider content URI is used there.
     */
    private Uri toContentUri(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(context, authority, file);
        }
    }

    /**
     * Only the files from the latest capture and crop calls are referenced, so earlier temporary
     * files are not removed here.
     */
    void deleteTempFiles() {
        if (this.captureFile != null && this.captureFile.exists()) {
            this.captureFile.delete();
        }
        if (this.cropFile != null && this.cropFile.exists()) {
            this.cropFile.delete();
        }
    }

    private void grantOutputUri(@NonNull Intent intent, Uri uri) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        //add clip data so the uri permission grants reach the receiving app
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, uri));
    }

    interface AvatarCallback {

        void onBitmap(Bitmap bitmap);

        void onCancel();

        void onEmpty();

        void onFailure();
    }

    /**
     * Takes its Context as the first argument to execute. Any exception while decoding or scaling
     * is swallowed and leaves a null bitmap, which onPostExecute reports as onEmpty, just like a
     * decode that returns nothing.
     */
    static class BitmapLoadTask extends AsyncTask<Context, Void, Bitmap> {

        AvatarCallback callback;
        boolean scaleDisabled;
        Uri uri;
        int maxSize;

        BitmapLoadTask(AvatarCallback callback, boolean scaleDisabled, Uri uri, int maxSize) {
            this.callback = callback;
            this.scaleDisabled = scaleDisabled;
            this.uri = uri;
            this.maxSize = maxSize;
        }

        @Override
        protected Bitmap doInBackground(Context... args) {
            Context context = args[0];
            AvatarBitmapProcessor processor = AvatarBitmapProcessor.getInstance();
            Bitmap bitmap = null;
            try {
                bitmap = processor.decodeBitmap(context, uri);
                if (bitmap != null && !scaleDisabled) {
                    bitmap = processor.scaleBitmap(bitmap, maxSize);
                }
            } catch (Exception e) {
                String localizedMessage = "IOException while extracting bitmap image." +
                        e.getLocalizedMessage();
            }
            return bitmap;
        }

        /**
         * A cancelled AsyncTask skips onPostExecute, so onCancel is the only callback it delivers.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (callback != null) {
                if (bitmap != null) {
                    callback.onBitmap(bitmap);
                } else {
                    callback.onEmpty();
                }
            }
        }
    }
}
