package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class ImageUploadResponse {
    private String imageUrl = "";
    private int size;

    private ImageUploadResponse(String url, int size) {
        this.imageUrl = url;
        this.size = size;
    }

    /**
     * @param inputSize Needs to be of the format:
     *                  Size"x"
     * @return Size as indicated in the beginning of the string
     * @throws JSONException Is thrown if no 'x' separating size is found 
     */
    private static int parseSize(@NonNull String inputSize) throws JSONException {
        // "192x192" gives 192. Only the digits before the first 'x' are read. A non-numeric prefix
        // throws NumberFormatException, not JSONException.
        int xLoc = inputSize.indexOf('x');
        if (xLoc < 0) {
            throw new JSONException("Unexpected format for size field");
        }
        int size = Integer.parseInt(inputSize.substring(0, xLoc));
        return size;
    }

    /**
     * @param result The image upload response JSON
     * @return new instance of ImageUploadResponse
     * @throws JSONException If a mandatory field is missing
     */
    static ImageUploadResponse parseImageUpload(String result) throws JSONException {
        JSONObject response = new JSONObject(result).getJSONObject("imageupload");
        String resultImageUrl = response.getString("imageUrl");
        int resultSize = parseSize(response.getString("size"));
        return new ImageUploadResponse(resultImageUrl, resultSize);
    }

    public String getResizedUrl() {
        String resizedUrl;

        // Swaps the first "<size>." in the URL for "192.". For example, size 64 and "img_64.jpg"
        // give "img_192.jpg".
        String searchString = String.valueOf(size) + ".";
        int loc = imageUrl.indexOf(searchString);

        int reqSize = 192;

        // The URL is kept as is when it is already 192, when the size text is absent, or when it
        // starts the URL.
        if (size == reqSize || loc <= 0) {
            resizedUrl = imageUrl;
        } else {
            String prefix = imageUrl.substring(0, loc) + String.valueOf(reqSize) + "." ;  
            String suffix = imageUrl.substring(loc + searchString.length());
            resizedUrl = prefix + suffix;
        }

        return resizedUrl;

    }
}
