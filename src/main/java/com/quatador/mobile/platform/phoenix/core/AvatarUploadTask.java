package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.yahoo.mobile.client.share.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;

/**
 * Uploads a bitmap as the user's avatar. Execute with a Context, an access token and a Callback,
 * in that order. A null result means failure, with errorCode and errorMessage already set.
 */
class AvatarUploadTask extends AsyncTask<Object, Void, ImageUploadResponse> {
    interface Callback {
        void onSuccess(String url);

        void onFailure(int respCode, String msg);
    }

    private int errorCode;
    private String errorMessage;
    private Callback callback;
    private final Bitmap bitmap;
    /**
     * The "image/jpeg" media type and the ".jpg" file name assume this format, so all three must
     * change together.
     */
    private static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    AvatarUploadTask(@NonNull Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void onPostExecute(ImageUploadResponse result) {
        // A parsed result without a resized URL is reported as code 2. A null result reports
        // whatever doInBackground recorded.
        if (result != null) {
            final String uploadUrl = result.getResizedUrl();
            if (!Util.isEmpty(uploadUrl)) {
                callback.onSuccess(uploadUrl);
            } else {
                callback.onFailure(2, "ImageUrl is empty");
            }
        } else {
            callback.onFailure(errorCode, errorMessage);
        }
    }

    @Override
    protected ImageUploadResponse doInBackground(Object... objects) {
        final Context context = (Context) objects[0];
        final String accessToken = (String) objects[1];
        // Assigned before the try so onPostExecute always has a callback, even when the upload
        // throws.
        callback = (Callback) objects[2];
        final AccountNetworkAPI networkAPI = AccountNetworkAPI.getInstance(context);
        try {
            List<AccountNetworkAPI.MultipartPart> parts = new ArrayList<>();

            // imageCropParams
            parts.add(new AccountNetworkAPI.MultipartPart("image_post_body", buildCropParams(bitmap.getWidth(), bitmap.getHeight())));

            // imageFileData
            parts.add(new AccountNetworkAPI.MultipartPart("image_file", buildFileName(), RequestBody.create(MediaType.parse("image/jpeg"), compressBitmap(bitmap))));

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", "Bearer " + accessToken);

            String response = networkAPI.postMultipart(context, buildUploadUri(context), headerMap, parts);

            return ImageUploadResponse.parseImageUpload(response);
        } catch (HttpConnectionException ce) {
            errorCode = ce.getRespCode();
            errorMessage = ce.getMessage();
        } catch (JSONException | IOException e) {
            // we do not care what errors occurred, will return 'failure'
            errorCode = 1;
            errorMessage = e.getMessage();
        }
        return null;
    }

    /**
     * Generate a unique file name to upload.
     * @return unique file name
     */
    private static String buildFileName()
    {
        return "avatar_" + System.currentTimeMillis() + ".jpg";
    }

    private Uri buildUploadUri(Context context) {
        AuthConfig config = AuthConfig.fromContext(context);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority(config.getHost())
                .appendEncodedPath("api/v3/users/@me/images");

        BaseUriBuilder auth =  new BaseUriBuilder(builder);

        return auth.initBuilder(context).build();
    }

    /**
     * Compress the image with full quality & return the raw binary content.
     * @param bitmap image content in bitmap format
     * @return compressed image raw binary content
     * @throws IOException if the bitmap cannot be compressed
     */
    byte[] compressBitmap(@NonNull Bitmap bitmap) throws IOException {
        // compress with 100% quality
        final int DEFAULT_QUALITY = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // compress signals failure by returning false, so it is turned into an exception here.
        if (bitmap.compress(compressFormat, DEFAULT_QUALITY, baos)) {
            return baos.toByteArray();
        } else {
            throw new IOException("Unable to compress bitmap");
        }
    }

    /**
     * Build the crop params as per contract
     * @param width of the image
     * @param height of the image
     * @return string of crop params
     */
    @VisibleForTesting
    String buildCropParams(int width, int height) {
        // Centered square crop on the shorter side. For example, 400x300 gives edge 300, cropx 50
        // and cropy 0. Integer division rounds down, so 301x300 gives cropx 0.
        int edge = (width < height) ? width : height;

        // Cropx - starting position x where to crop
        int cropx = (width - edge) / 2;

        // Cropy - starting position y where to crop
        int cropy = (height - edge) / 2;

        return String.format(
                "{\"cropx\":%s,\"cropy\":%s,\"cropw\":%s,\"croph\":%s}",
                cropx, cropy, edge, edge);
    }
}
