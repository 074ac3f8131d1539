package com.yahoo.mobile.client.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * General utilities for dealing with {@link Bitmap Bitmaps} and {@link File Files} that
 * contain image data.
 */
public class BitmapUtil {

    /**
     * Blurs the given bitmap with a RenderScript intrinsic blur. A radius of 0 returns the
     * input unchanged; larger radii are capped at 25.
     *
     * @param context context used to obtain the shared {@link RenderScript}
     * @param source the bitmap to blur
     * @param radius blur radius
     * @return the blurred bitmap
     */
    @NonNull
    @WorkerThread
    public static Bitmap blurBitmap(@NonNull Context context, @NonNull Bitmap source,
            @FloatRange(from = 0.0, to = 25.0) float radius) {
        // A zero radius returns the caller's own bitmap rather than a copy, so the result may be
        // the same object as the input.
        if (radius == 0f) {
            return source;
        }

        // Output stays null when the source is already ARGB_8888, so a fresh bitmap is made after
        // the blur. A converted copy is reused as the destination instead.
        Bitmap output = null;
        // the blur works on 8-bit RGBA; a converted copy also serves as the output
        if (source.getConfig() != Bitmap.Config.ARGB_8888) {
            source = source.copy(Bitmap.Config.ARGB_8888, true);
            output = source;
        }

        // Only the two allocations made below are destroyed here; the RenderScript instance is
        // left to its owner.
        RenderScript rs = RenderScriptUtil.getInstance(context).getRenderScript();
        Allocation input = Allocation.createFromBitmap(rs, source);
        Allocation blurred = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // The blur intrinsic accepts radii up to 25, so larger requests are clamped to that
        // maximum.
        script.setRadius(Math.min(radius, 25f));
        script.setInput(input);
        script.forEach(blurred);

        if (output == null) {
            // copyTo needs a destination with the same size and config as the allocation, so both
            // are taken from the source.
            output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        }
        blurred.copyTo(output);
        // Allocations are released only after the result has been copied out of them.
        input.destroy();
        blurred.destroy();
        return output;
    }

    /**
     * This method will read the supplied picture data into a {@link Bitmap}, downsampled by
     * a power of 2 so that neither dimension is greater than the requested maximum. This is
     * useful when you are strictly concerned about memory and don't want to operate on
     * larger data than you need to.
     * <p>
     * Also handles rotation based on the image's EXIF data, where the platform can read it
     * from a stream.
     *
     * @param data picture data, must not be empty. Rotation is applied if possible.
     * @param min the largest allowed dimension. Nothing is loaded unless it is positive.
     * @param enforceSquare whether or not the returned bitmap should be squared off if its
     *        aspect ratio is not 1:1
     * @return a newly-loaded {@link Bitmap} or null if the {@link Bitmap} cannot be
     *         created
     */
    @Nullable
    @WorkerThread
    public static Bitmap getResizedImageBitmapFromByteArray(@NonNull byte[] data,
            @IntRange(from = 0) int min, boolean enforceSquare) {
        // Empty data returns null before any stream is built.
        if (data.length == 0) {
            return null;
        }

        Bitmap result = null;
        if (min > 0) {
            try {
                // A ByteArrayInputStream can always reset to its start, which allows the data to
                // be read for EXIF and then read again for decoding.
                InputStream inputStream = new ByteArrayInputStream(data);
                ExifInterface exif = readExifFromStream(inputStream);
                // EXIF parsing may have consumed the stream, so it is rewound before decoding.
                inputStream.reset();

                // The same limit is used for both sides, so the longer side ends up at most min
                // after downsampling.
                result = decodeWithExifRotation(inputStream, exif, min, min, enforceSquare);
            } catch (IOException e) {
                result = null;
            }
        }

        return result;
    }

    /**
     * This method will read the given file into a {@link Bitmap}, downsampled by a power
     * of 2 so that neither dimension is greater than the requested maximum. This is useful
     * when you are strictly concerned about memory and don't want to operate on larger
     * data than you need to.
     * <p>
     * Also handles rotation based on the image's EXIF data.
     *
     * @param file The file to attempt to load, must not be null. Rotation is applied if
     *        possible.
     * @param min The largest allowed dimension. Nothing is loaded unless it is positive.
     * @param enforceSquare whether or not the returned bitmap should be squared off if its
     *        aspect ratio is not 1:1
     * @return a newly-loaded {@link Bitmap} or null if the {@link Bitmap} cannot be
     *          created
     */
    @Nullable
    @WorkerThread
    public static Bitmap getResizedImageBitmapFromFile(@NonNull final File file,
            @IntRange(from = 0) final int min, final boolean enforceSquare) {
        FileInputStream fileStream;
        try {
            // A missing file returns null right away, whatever min is.
            fileStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        Bitmap result = null;
        try {
            if (min > 0) {
                // EXIF is read through the path here, so it does not depend on the stream-based
                // reader's API level.
                ExifInterface exif = readExifFromFile(file);
                // The file is read into memory so the decode can rewind between passes.
                byte[] data = new byte[(int) file.length()];
                new DataInputStream(fileStream).readFully(data);
                result = decodeWithExifRotation(new ByteArrayInputStream(data), exif, min, min,
                        enforceSquare);
            }
        } catch (IOException e) {
            result = null;
        } finally {
            try {
                fileStream.close();
            } catch (IOException e) {
                // ignored
            }
        }

        return result;
    }

    /**
     * This method will read the supplied picture stream into a {@link Bitmap}, downsampled
     * by a power of 2 so that neither dimension is greater than the requested maximum. The
     * stream must support {@link InputStream#reset()}.
     * <p>
     * Also handles rotation based on the image's EXIF data, where the platform can read it
     * from a stream.
     *
     * @param stream picture stream, must not be null. Rotation is applied if possible.
     * @param min The largest allowed dimension. Nothing is loaded unless it is positive.
     * @param enforceSquare whether or not the returned bitmap should be squared off if its
     *        aspect ratio is not 1:1
     * @return a newly-loaded {@link Bitmap} or null if the {@link Bitmap} cannot be
     *          created
     */
    @Nullable
    @WorkerThread
    public static Bitmap getResizedImageBitmapFromStream(@NonNull final InputStream stream,
            @IntRange(from = 0) final int min, final boolean enforceSquare) {
        try {
            // Only a zero from available() counts as empty. If available() throws, loading still
            // goes ahead.
            if (stream.available() == 0) {
                return null;
            }
        } catch (IOException e) {
            // ignored
        }

        Bitmap result = null;
        if (min > 0) {
            try {
                ExifInterface exif = readExifFromStream(stream);
                // The stream is rewound to its mark before decoding. If the stream cannot reset,
                // the IOException leads to a null result.
                stream.reset();

                result = decodeWithExifRotation(stream, exif, min, min, enforceSquare);
            } catch (IOException e) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Scales a bitmap to the requested size in steps that halve each time.
     *
     * @param original the source bitmap, must not be null
     * @param width desired width, must be positive
     * @param height desired height, must be positive
     * @return the scaled bitmap, or the source if it already has the requested size
     */
    @NonNull
    @WorkerThread
    public static Bitmap scaleBitmap(@NonNull Bitmap original, @IntRange(from = 1) int width,
            @IntRange(from = 1) int height) {
        return scaleBitmap(original, null, width, height, false);
    }

    /**
     * Scales a bitmap to the requested size in steps that halve each time.
     *
     * @param recycled currently unused
     * @param original the source bitmap, must not be null
     * @param width desired width, must be positive
     * @param height desired height, must be positive
     * @return the scaled bitmap, or the source if it already has the requested size
     */
    @NonNull
    @WorkerThread
    public static Bitmap scaleBitmap(@Nullable Bitmap recycled, @NonNull Bitmap original, @IntRange(from = 1) int width,
            @IntRange(from = 1) int height) {
        return scaleBitmap(original, recycled, width, height, false);
    }

    /**
     * Scales a bitmap to the requested size in steps that halve each time, optionally
     * keeping the source aspect ratio.
     *
     * @param original the source bitmap. Must not be null.
     * @param width desired width, must be positive
     * @param height desired height, must be positive.
     * @param enforceAspect whether to keep the source aspect ratio by growing one of the
     *        requested dimensions so the result covers the requested size
     * @return the scaled bitmap, or the source if it already has the requested size
     */
    @NonNull
    @WorkerThread
    public static Bitmap scaleBitmap(@NonNull Bitmap original, @IntRange(from = 1) int width,
            @IntRange(from = 1) int height, boolean enforceAspect) {
        return scaleBitmap(original, null, width, height, enforceAspect);
    }

    /**
     * Scales a bitmap to the requested size in steps that halve each time, optionally
     * keeping the source aspect ratio. Intermediate bitmaps are recycled.
     *
     * @param original the source bitmap. Must not be null.
     * @param recycled currently unused
     * @param width desired width, must be positive
     * @param height desired height, must be positive.
     * @param enforceAspect whether to keep the source aspect ratio by growing one of the
     *        requested dimensions so the result covers the requested size
     * @return the scaled bitmap, or the source if it already has the requested size
     */
    @NonNull
    @WorkerThread
    public static Bitmap scaleBitmap(@NonNull Bitmap original, Bitmap recycled, @IntRange(from = 1) int width,
            @IntRange(from = 1) int height, boolean enforceAspect) {
        // The size is compared before the aspect adjustment. When no scaling is needed, the
        // original object is returned.
        if (original.getWidth() == width && original.getHeight() == height) {
            // no scale needed
            return original;
        }

        // check aspect ratio if need be
        if (enforceAspect) {
            // The ratios say how much each side must change. The larger ratio wins, so the result
            // covers the requested box. For example, 400x200 requested as 100x100 gives ratios
            // 0.25 and 0.5, so the width becomes 200 and the result is 200x100.
            float xratio = (float) width / original.getWidth();
            float yratio = (float) height / original.getHeight();

            if (xratio > yratio) {
                height = (int) (xratio * original.getHeight());
            } else {
                width = (int) (yratio * original.getWidth());
            }
        }

        // Scale is a power of 2 of at least 1, and each pass halves it until the last pass lands
        // exactly on width x height. For example, 1000x1000 to 100x100 gives scale 8, so the steps
        // are 800, 400, 200 and 100.
        double scale = calculateSampleSize(original, width, height);
        Bitmap b = original;
        while (scale >= 1) {
            // The cast applies to scale before the multiplication. This is exact because scale is
            // a whole power of 2 inside the loop.
            Bitmap n = Bitmap.createScaledBitmap(b, (int) scale * width,
                    (int) scale * height, true);
            // Only intermediates made by this loop are recycled; the caller's original is left
            // intact.
            if (b != original) {
                b.recycle();
            }
            scale /= 2;
            b = n;
        }

        return b;
    }

    /**
     * Returns the largest power of 2 by which half of the bitmap's dimensions can be
     * divided while still being at least the given size. Returns 1 if the bitmap is not
     * larger than the given size.
     */
    private static int calculateSampleSize(@NonNull final Bitmap oldBitmap, final int width,
            final int height) {
        final int oldWidth = oldBitmap.getWidth();
        final int oldHeight = oldBitmap.getHeight();

        int scale = 1;
        // If neither side is larger than the target, the loop never runs, which covers upscaling.
        // If one side is smaller, the loop also stops at once.
        if (oldWidth > width || oldHeight > height) {
            int xhalf = oldWidth / 2;
            int yhalf = oldHeight / 2;

            // Working from the halves means the first pass is at most about twice the target. For
            // example, 1000 wide to 100 gives halves 500, 250 and 125, all at least 100, so scale
            // ends at 8.
            while ((xhalf / scale) >= width && (yhalf / scale) >= height) {
                scale *= 2;
            }
        }

        return scale;
    }

    /**
     * Decodes only the dimensions of the picture in the stream.
     */
    @NonNull
    @WorkerThread
    private static BitmapFactory.Options decodeBounds(@NonNull InputStream stream) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled in and no pixels are allocated. The stream is
        // still consumed, so the caller must reset it.
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(stream, null, opts);

        return opts;
    }

    /**
     * Loads a {@link Bitmap} from an {@link InputStream} and applies any {@link ExifInterface
     * Exif} orientation to the loaded image. If there is no {@link ExifInterface Exif}
     * information provided, the image is not rotated. The stream is read more than once and
     * must support {@link InputStream#reset()}.
     *
     * @param stream the stream that contains the {@link Bitmap} data
     * @param exif the exif data that can be applied to the bitmap from the stream
     * @param width the requested maximum width, must be positive integer
     * @param height the requested maxium height, must be positive integer
     * @param squareOff whether a non-square result should be cropped to a square
     * @return the newly decoded and potentially rotated bitmap
     */
    @Nullable
    @WorkerThread
    private static Bitmap decodeWithExifRotation(@NonNull InputStream stream,
            @Nullable ExifInterface exif, @IntRange(from = 0) int width,
            @IntRange(from = 0) int height, boolean squareOff) {
        try {
            int rotation = 0;
            if (exif != null) {
                try {
                    // If the tag is absent, getAttribute gives null, and parseInt(null) throws
                    // NumberFormatException, which leaves the rotation at 0.
                    String rotate = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    rotation = Integer.parseInt(rotate);

                    // Only the three pure rotations are mapped. Flipped and transposed
                    // orientations decode without rotation.
                    if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotation = 180;
                    } else if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotation = 90;
                    } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotation = 270;
                    } else {
                        rotation = 0;
                    }
                } catch (NumberFormatException e) {
                    // missing or invalid orientation, leave the picture as is
                }
            }

            BitmapFactory.Options initial = new BitmapFactory.Options();
            // No density scaling is applied, so the size depends only on the data and the sample
            // size.
            initial.inScaled = false;
            initial.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.Options bounds = decodeBounds(stream);
            // The bounds pass consumed the stream, so it must rewind before the pixel decode. If
            // it cannot, the IOException makes this method return null.
            stream.reset();

            Bitmap result = decodeSampled(stream, initial, calculateInSampleSize(bounds, width, height));

            // The decode may have returned null for unreadable data, and then rotation and
            // cropping are skipped.
            if (rotation != 0 && result != null) {
                Matrix rotate = new Matrix();
                rotate.postRotate(rotation);

                // the rotation needs a second bitmap in memory; retry once after a GC if it fails
                for (int i = 1; i <= 2; i++) {
                    try {
                        // For 90 and 270 degrees the new bitmap has its width and height swapped.
                        Bitmap rotated = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(),
                                rotate, true);

                        // The unrotated bitmap is recycled only after the rotated one exists.
                        result.recycle();
                        result = rotated;
                        break;
                    } catch (OutOfMemoryError e) {
                        // If the second attempt also runs out of memory, the loop ends without a
                        // break and the unrotated bitmap is returned.
                        if (i < 2) {
                            System.gc();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException d) {
                                // retry right away
                            }
                        }
                    }
                }
            }

            // Cropping happens after rotation, so the square is cut from the picture as it is
            // displayed.
            if (squareOff && result != null && result.getWidth() != result.getHeight()) {
                result = cropToSquare(result);
            }

            return result;
        } catch (IOException e) {
            // fall through to return null
        }

        return null;
    }

    /**
     * @return the {@link ExifInterface} for the given input, or null if there is an error
     *         getting the information.
     */
    @Nullable
    @WorkerThread
    private static ExifInterface readExifFromFile(@NonNull File file) {
        try {
            return new ExifInterface(file.getAbsolutePath());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the {@link ExifInterface} for the given input, or null if there is an error
     *         getting the information or the platform cannot read it from a stream.
     */
    @Nullable
    @WorkerThread
    private static ExifInterface readExifFromStream(@NonNull InputStream stream) {
        // ExifInterface can only be built from a stream on API 24 and higher. Below that there is
        // no EXIF, so there is no rotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return new ExifInterface(stream);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Crops the given {@link Bitmap} if the source is not a square.
     *
     * @return the cropped {@link Bitmap}, or the input image if the source is already
     *         square.
     */
    @NonNull
    @WorkerThread
    private static Bitmap cropToSquare(@NonNull Bitmap original) {
        if (original.getHeight() == original.getWidth()) {
            return original;
        }

        Bitmap cropped;
        // The crop is centred with a side equal to the shorter dimension. For example, 300x200 is
        // cut as 200x200 starting at x = 150 - 100 = 50.
        if (original.getWidth() >= original.getHeight()) {
            cropped = Bitmap.createBitmap(original,
                    original.getWidth() / 2 - original.getHeight() / 2, 0,
                    original.getHeight(), original.getHeight());
        } else {
            cropped = Bitmap.createBitmap(original,
                    0, original.getHeight() / 2 - original.getWidth() / 2,
                    original.getWidth(), original.getWidth());
        }

        return cropped;
    }

    /**
     * Calculates the power of 2 sample size that brings the decoded picture within the
     * given maximum dimensions. Returns 1 if no downsampling is needed.
     */
    @IntRange(from = 1)
    @WorkerThread
    private static int calculateInSampleSize(@NonNull BitmapFactory.Options options,
            @IntRange(from = 0) int maxWidth, @IntRange(from = 0) int maxHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;

        // Calculate ratios of height and width to maximun allowed height and width.
        double widthRatio = maxWidth > 0 ? (double) maxWidth / (double) width : 1;
        // A maximum of 0 or less leaves that side unconstrained, with a ratio of 1.
        double heightRatio = maxHeight > 0 ? (double) maxHeight / (double) height : 1;

        // Keep minimal ratio
        double ratio = Math.min(widthRatio, heightRatio);

        // It doesn't make sense to go over the original size and we should return 1 in the place of bad inputs
        if (ratio < 1) {
            // Smallest power of 2 that brings the picture within the maximum
            ratio = Math.log(ratio) / Math.log(0.5);
            // The ceiling picks the next power of 2 so the result fits within the limits. For
            // example, 4000x3000 with a maximum of 1200 gives ratio 0.3, log2 of 1/0.3 ≈ 1.74,
            // rounded up to 2, so the sample size is 4 and the decode is 1000x750.
            ratio = Math.ceil(ratio);
            ratio = Math.pow(2, (int) ratio);
        } else {
            ratio = 1;
        }

        return (int) ratio;
    }

    /**
     * Decodes the {@link Bitmap} using the {@link BitmapFactory.Options} provided while
     * potentially applying a sample size. This method will always use
     * {@link BitmapFactory.Options#inJustDecodeBounds} as false.
     *
     * @param sampleSize the sample size to apply to the bitmap; values up to 1 decode at
     *        full size
     * @return the newly decoded {@link Bitmap}, which may be smaller depending on the
     *         provided sample size, or null if the stream is empty
     */
    @Nullable
    @WorkerThread
    private static Bitmap decodeSampled(@NonNull InputStream stream, @Nullable BitmapFactory.Options options,
            @IntRange(from = 0) int sampleSize) throws IOException {
        // available() of 0 is treated as no data, and nothing is decoded.
        if (stream.available() == 0) {
            return null;
        }

        if (options == null) {
            options = new BitmapFactory.Options();
        }

        // decode the full bitmap this time
        options.inJustDecodeBounds = false;

        // A sample size of 1 or less leaves the options' own inSampleSize unchanged. The passed
        // options object is modified in place.
        if (sampleSize > 1) {
            options.inSampleSize = sampleSize;
        }

        return BitmapFactory.decodeStream(stream, null, options);
    }
}
