/*
 * Static bitmap helpers: sampled decoding of resources and files, EXIF orientation correction,
 * blur, brightness and saturation filters, screen-fit scaling, saving JPEGs to public external
 * storage, and shrinking a local image to a Base64 JPEG. orientationToMatrix turns EXIF
 * orientation codes into a Matrix, used by getImageRotationMatrixFrom and by
 * getFixOrientationBitmap, which fixOrientation reaches. shrinkLocalImageToBase64 chains a
 * bounds-only decode, a sampled decode, the orientation fix, JPEG compression and a length check.
 * The filters return new bitmaps, but getFixOrientationBitmap recycles its source unless it
 * returns it, so callers must not reuse that source.
 */
package com.yahoo.mobile.client.android.libs.auction.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.yahoo.mobile.client.android.libs.auction.exceptions.ShrinkLocalImageToBase64Exception;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Default caller tag passed as "from" by the three-argument shrinkLocalImageToBase64.
     */
    private static final String TAG = "BitmapUtils";
    /**
     * Used by the two-argument saveBitmap, which writes into the Camera folder under this public
     * directory.
     */
    private static final String dcimDirectory = Environment.DIRECTORY_DCIM;

    private BitmapUtils() throws InstantiationException {
        throw new InstantiationException("Should not instantiate utility class");
    }

    /**
     * Passing the bitmap's own size makes both scale factors 1 in getFixOrientationBitmap, so only
     * the orientation transform is applied; the input is recycled unless it comes back unchanged.
     */
    private static Bitmap fixOrientation(Bitmap bitmap, int orientation) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        return getFixOrientationBitmap(
                bitmap,
                width,
                height,
                orientation
        );
    }

    /*
     * Draws a blurred copy of the source and multiplies it with a solid color rectangle.
     */
    public static Bitmap blur(
            Bitmap source,
            float blurRadius,
            int blurSolidColor
    ) {
        int width = source.getWidth();
        int height = source.getHeight();

        // Output is a new ARGB_8888 bitmap of the source size; the source itself is not modified.
        Bitmap blurredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(blurredBitmap);

        // First pass: the source is drawn at the origin through a normal blur mask of blurRadius.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        canvas.drawBitmap(source, 0, 0, paint);

        // Second pass: MULTIPLY over the whole area darkens each pixel toward blurSolidColor;
        // white leaves colors as they are.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(125);
        paint.setColor(blurSolidColor);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        canvas.drawRect(new RectF(0, 0, width, height), paint);

        return blurredBitmap;
    }

    /**
     * Requires outWidth and outHeight from a bounds-only decode. Example: a 4000 by 3000 image
     * with a 1000 by 1000 request halves to 2000 by 1500; the loop doubles to 2, then stops
     * because 1500 / 2 = 750 is not above 1000, so the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeigh) {
        int inSampleSize = 1;

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // An image no larger than the request on both axes keeps 1 and decodes at full size.
        if (actualHeight > reqHeigh || actualWidth > reqWidth) {
            int halfHeight = actualHeight / 2;
            int halfWidth = actualWidth / 2;

            // Largest power of 2 that keeps both halves above the requested size
            while (halfHeight / inSampleSize > reqHeigh && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Example: a 1080x1920 screen and a 2160x3840 image give ratios 2.0 and 2.0, so inSampleSize is
     * 2. A ratio of 1 or less leaves the default sampling.
     */
    public static Bitmap decodeSampledBitmapFitDeviceFromResource(
            Context context,
            Resources res,
            int srcResId
    ) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, srcResId, options);

        Point dis = DeviceUtils.getDeviceSize(context);
        // Ratios of 2.7 and 1.9 give a maximum of 2.7, which the cast truncates to an inSampleSize
        // of 2.
        float ratioW = (float) options.outWidth / dis.x;
        float ratioH = (float) options.outHeight / dis.y;
        float ratio = Math.max(ratioW, ratioH);

        if (ratio > 1f) {
            options.inSampleSize = (int) ratio;
        }
        // The first decode only filled outWidth and outHeight; clearing the flag makes this one
        // allocate pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(res.openRawResource(srcResId), null, options);
    }

    public static Bitmap decodeResource(Resources res, @DrawableRes int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Each OutOfMemoryError raises the sample size by one, from 1 up to 32, before giving up
        // with null. The first attempt that does not throw ends the loop, even when the decoder
        // returns null.
        while(options.inSampleSize <= 32) {
            try{
                return BitmapFactory.decodeResource(res, resId, options);
            }
            catch (OutOfMemoryError e) {
                String exception = "outOfMemoryError while reading file for sampleSize " + options.inSampleSize + " retrying with higher value";
                options.inSampleSize++;
            }
        }
        return null;
    }

    public static Bitmap decodeSampledBitmapFromResource(
            Resources res,
            int srcResId
    ) {
        // Delegates with an aspect ratio of 1.
        return decodeSampledBitmapFromResource(res, srcResId, 1f);
    }

    public static Bitmap decodeSampledBitmapFromResource(
            Resources res,
            int srcResId,
            float reqAspectRatio
    ) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, srcResId, options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, srcResId, options);
    }

    @Nullable
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // Null drawables return null before any scaling; scale 1 yields a bitmap at the intrinsic
        // size.
        return drawableToBitmapWithScale(drawable, 1.f);
    }

    @Nullable
    public static Bitmap drawableToBitmapWithScale(
            Drawable drawable,
            float scale
    ) {
        // Only BitmapDrawable is handled, and any other drawable returns null. The size is the
        // intrinsic size times scale, truncated, e.g. 100 by 50 at 0.5 gives 50 by 25, and
        // filtering is off, so pixels are sampled without smoothing.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

            Bitmap bitmap = bitmapDrawable.getBitmap();

            Bitmap bitmapNew = Bitmap.createScaledBitmap(
                    bitmap,
                    (int) (drawable.getIntrinsicWidth() * scale),
                    (int) (drawable.getIntrinsicHeight() * scale),
                    false
            );

            return bitmapNew;
        } else {
            return null;
        }
    }

    @Nullable
    public static Bitmap getFixOrientationBitmap(
            Bitmap sourceBitmap,
            @IntRange(from = 0) int forceWidth,
            @IntRange(from = 0) int forceHeight,
            int orientation
    ) {
        Bitmap bitmap = null;
        // A null source or two zero targets returns null without touching the source.
        if (sourceBitmap != null && (forceWidth != 0 || forceHeight != 0)) {
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();

            float aspectRatio = width / (float) height;

            // A missing target dimension is derived from the source aspect ratio.
            forceWidth = forceWidth == 0 ? (int)(forceHeight * aspectRatio) : forceWidth;
            // Example: a 400 by 300 source with forceWidth 0 and forceHeight 150 gets forceWidth
            // (int)(150 * 1.333) = 200, so scaleX is 0.5; forceHeight stays 150 and scaleY is 0.5.
            float scaleX = forceWidth == width ? 1 : (forceWidth / (float) width);
            // A target equal to the source size gives a scale of exactly 1, with no float
            // rounding.
            forceHeight = forceHeight == height ? height : (forceHeight == 0 ? (int)(forceWidth / aspectRatio) : forceHeight);
            float scaleY = forceHeight == height ? 1 : (forceHeight / (float) height);

            Matrix matrix = orientationToMatrix(orientation);
            // postScale applies the scale after the orientation transform, in the axes of the
            // transformed output.
            matrix.postScale(scaleX, scaleY);

            try {
                // The full source rectangle is used, with filtering off. If creation throws, the
                // result stays null but the source is still recycled below.
                bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, false);
            } catch (Exception e) {
                // Leave the result null when the transform fails.
            }

            // Recycle the source unless it is the returned bitmap.
            if (!sourceBitmap.isRecycled() && sourceBitmap != bitmap) {
                sourceBitmap.recycle();
            }
        }

        return bitmap;
    }

    /**
     * Get image rotation.
     *
     * @param inputStream - Stream.
     * @return - Expected rotation
     */
    public static float getImageRotationFrom(InputStream inputStream) {
        // Flipped orientations count as their nearest rotation: transpose as 90, vertical flip as
        // 180 and transverse as 270. Normal, horizontal flip, unknown tags and read errors all
        // give 0. A non-null stream is closed here in every case, so the caller must not reuse it.
        float expectedRotation = 0f;
        try {
            ExifInterface exif = new ExifInterface(inputStream);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    expectedRotation = 90f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    expectedRotation = 180f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    expectedRotation = 270f;
                    break;
                default:
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return expectedRotation;
    }

    public static float getImageRotationFrom(Uri uri, Context context) {
        float expectedRotation = 0f;

        InputStream inputStream;
        try {
            // A missing file is logged and gives 0; the overload called here closes the stream.
            inputStream = context.getContentResolver().openInputStream(uri);
            expectedRotation = getImageRotationFrom(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return expectedRotation;
    }

    public static Matrix getImageRotationMatrixFrom(InputStream inputStream) {
        Matrix matrix = new Matrix();

        try {
            ExifInterface exif = new ExifInterface(inputStream);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Any failure keeps the identity matrix created above, and the stream is closed in
            // finally.
            matrix = orientationToMatrix(orientation);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return matrix;
    }

    public static Matrix getImageRotationMatrixFrom(Uri uri, Context context) {
        Matrix matrix = new Matrix();
        InputStream inputStream;

        try {
            // As in the rotation overload, a Uri that cannot be opened yields the identity matrix.
            inputStream = context.getContentResolver().openInputStream(uri);
            matrix = getImageRotationMatrixFrom(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return matrix;
    }

    public static Bitmap rotateBitmap(Resources res, int resId, float rotation) {
        Matrix matrix = new Matrix();
        // Rotation is in degrees, with filtering on. For angles that are not multiples of 90 the
        // result grows to the rotated bounds, e.g. about 141 by 141 for a 100 by 100 image at 45.
        matrix.postRotate(rotation);
        Bitmap scaledBitmap = BitmapFactory.decodeResource(res, resId);
        return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
    }

    @Nullable
    public static String saveBitmap(
            Context context,
            @NonNull Bitmap bitmap,
            @NonNull String directoryType,
            @Nullable String subDirectory
    ) throws IOException {
        final String storageDirectory = getStorageDirectory(directoryType, subDirectory);

        File directory = new File(storageDirectory);
        // Missing folders are created with their parents; if that fails, null is returned and
        // nothing is written.
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return null;
            }
        }

        // The file name is the current time in milliseconds with a .jpg extension.
        File file = new File(storageDirectory, System.currentTimeMillis() + ".jpg");

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Writes JPEG at quality 85. An IOException from opening or flushing reaches the
            // caller after the stream is closed in finally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
            fileOutputStream.flush();
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }

        // From KitKat on, a scan is requested for the single saved file; older releases broadcast
        // a media mount of the whole directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Make file visible in the Photo App.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            context.sendBroadcast(intent);
        } else {
            // Make file visible in the Photo App.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + storageDirectory)));
        }

        return file.getAbsolutePath();
    }

    /**
     * Overload function to save bitmap to DCIM/Camera
     *
     * To use a different directoryType, call #saveBitmap(Context context, @NonNull Bitmap bitmap, @NonNull String directoryType, @Nullable String subDirectory)
     * @return complete path of the saved image
     */
    @Nullable
    public static String saveBitmap(
            Context context,
            @NonNull Bitmap bitmap
    ) throws IOException {
        return saveBitmap(context, bitmap, dcimDirectory, "Camera");
    }

    public static Matrix scaleMatrixToScreenSize(
            Context context,
            Bitmap bitmap,
            Matrix matrix
    ) {
        // A null matrix is replaced with a new identity one; otherwise the given matrix is changed
        // in place and returned.
        if (matrix == null) {
            matrix = new Matrix();
        }

        if (bitmap == null) {
            return matrix;
        }

        Point screenSize = DeviceUtils.getDeviceSize(context);

        float wScale = (float) screenSize.x / bitmap.getWidth();
        float hScale = (float) screenSize.y / bitmap.getHeight();
        // Example: a 1080 by 1920 screen and a 540 by 1280 bitmap give 2.0 and 1.5, so the bitmap
        // is scaled by 2 to 1080 by 2560 and covers the screen. A bitmap at least as large as the
        // screen on both axes gives a ratio of at most 1 and is left unscaled.
        float ratio = Math.max(wScale, hScale);
        if (ratio > 1) {
            // Keep the shortest edge will fill up the whole screen.
            matrix.postScale(ratio, ratio);
        }
        return matrix;
    }

    /**
     * Encodes the local image as a Base64 JPEG, halving its resolution when its shorter edge exceeds maxDimension.
     */
    public static String shrinkLocalImageToBase64(@NonNull final String localPath, final int maxDimension, final int maxLength)
            throws ShrinkLocalImageToBase64Exception {
        // Uses TAG as the caller tag in any exception.
        return shrinkLocalImageToBase64(localPath, maxDimension, maxLength, TAG);
    }

    public static String shrinkLocalImageToBase64(
            @NonNull final String localPath,
            final int maxDimension,
            final int maxLength,
            @NonNull final String from
    ) throws ShrinkLocalImageToBase64Exception {
        // Read dimension
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds the file is only parsed for its size; an unreadable or non-image
        // file leaves -1 in both fields.
        BitmapFactory.decodeFile(localPath, bitmapOptions);

        int width = bitmapOptions.outWidth;
        int height = bitmapOptions.outHeight;

        if (width == -1 || height == -1) {
            throw new ShrinkLocalImageToBase64Exception(ShrinkLocalImageToBase64Exception.NO_WIDTH_OR_HEIGHT, from, localPath);
        }

        // Base64 encoded image
        String base64 = null;

        // Decode the pixels this time
        bitmapOptions.inJustDecodeBounds = false;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            // Read errors from the EXIF parser surface as ENCODE_EXCEPTION through the IOException
            // handler below.
            ExifInterface exif = new ExifInterface(localPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int smallerDimension = Math.min(width, height);
            // Only one halving is possible. A 3000 by 2000 image with maxDimension 1080 has a
            // smaller side of 2000, gets inSampleSize 2 and decodes to 1500 by 1000, while a 6000
            // by 4000 image still only halves, to 3000 by 2000.
            if (smallerDimension > maxDimension) {
                bitmapOptions.inSampleSize = 2;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(localPath, bitmapOptions);
            // fixOrientation recycles the decoded bitmap whenever it returns a new one. A null
            // result skips encoding, and the method then returns null.
            bitmap = fixOrientation(bitmap, orientation);

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                // NO_WRAP keeps the Base64 text on a single line.
                base64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);

                bitmap.recycle();

                // The limit is half of maxLength, with integer division before rounding, e.g.
                // 1000000 gives 500000 and 7 gives 3; text of that length or longer is rejected.
                int totalLength = Math.round(maxLength / 2);
                if (base64.length() >= totalLength) {
                    throw new ShrinkLocalImageToBase64Exception(ShrinkLocalImageToBase64Exception.TOO_LARGE_SIZE, from, localPath);
                }
            }

            outputStream.flush();
            outputStream.close();

        } catch (IOException e) {
            throw new ShrinkLocalImageToBase64Exception(ShrinkLocalImageToBase64Exception.ENCODE_EXCEPTION, from, localPath, e);
        }

        return base64;
    }

    /**
     * To update image brightness
     *
     * @param bitmap - image to be updated
     * @param value - adjusted value, valid range from -100 to 100.
     * @return bitmap - with updated brightness
     */
    public static Bitmap updateBrightness(Bitmap bitmap, @IntRange(from = -100, to = 100) int value) {
        // Not in valid range, make it valid.
        if (value > 100) {
            value = 100;
        } else if (value < -100){
            value = -100;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Color matrix rows are R, G, B and A. The fifth column adds value on the 0 to 255 channel
        // scale, so a pixel (100, 150, 250) with value 20 becomes (120, 170, 255) after clamping,
        // and alpha is unchanged.
        float[] matrix = {
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0
        };

        // The result is a new bitmap; the input is not modified.
        Bitmap bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapResult);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(matrix);
        Paint paint = new Paint();
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixColorFilter);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        return bitmapResult;
    }

    /**
     * Update saturation, make bitmap closer to grayShade if saturation goes to 0, leave it
     * vivid if it goes close to 1.
     */
    public static Bitmap updateSaturation(Bitmap bitmap, @FloatRange(from=0.f, to=1.f) float saturation) {
        // Not in valid range, make it valid.
        if (saturation > 1) {
            saturation = 1;
        } else if (saturation < 0) {
            saturation = 0;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapResult);
        ColorMatrix colorMatrix = new ColorMatrix();
        // setSaturation(0) maps each pixel to a gray of its luminance, and 1 is the identity.
        colorMatrix.setSaturation(saturation);
        Paint paint = new Paint();
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixColorFilter);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        return bitmapResult;
    }

    @NonNull
    private static Matrix orientationToMatrix(int orientation) {
        // Unknown codes and ORIENTATION_NORMAL give the identity matrix.
        Matrix matrix = new Matrix();

        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // A rotation of -90 is the same as 270.
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            // The mirrored cases rotate first and then flip horizontally; a 180 rotation followed
            // by a horizontal flip amounts to a vertical flip.
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
        }

        return matrix;
    }

    private static String getStorageDirectory(@NonNull String directoryType, @Nullable String subDirectory) {
        // A null or empty subDirectory adds nothing; otherwise it is appended with the platform
        // separator, e.g. the DCIM path plus /Camera.
        return Environment
                .getExternalStoragePublicDirectory(directoryType).getAbsolutePath()
                + (TextUtils.isEmpty(subDirectory) ? "" : (File.separator + subDirectory));
    }

}
