/*
 * Static helpers for display and encoding: shortening counts with K and 萬 suffixes, reformatting
 * UTC dates, decoding backslash-u escapes and percent-encoded UTF-8, percent-encoding characters
 * above Latin-1, and rendering CODE_128 barcodes and QR codes into ARGB bitmaps through ZXing. The
 * methods share no state; creatBarcode only delegates to encodeAsBitmap.
 */
package com.yahoo.hkdeals.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 二维码工具类
 *
 */
public class QRCodeUtils {

    /**
     * Shortens a count by its number of characters, not its value: under 4 characters it is
     * returned unchanged, 4 give K ("1234" to "1.2K", "1034" to "1K"), 5 give 萬 ("12345" to
     * "1.2萬"), 6 give 萬 with two leading digits ("123456" to "12.3萬", "120456" to "12萬"), and more
     * give "100萬+". Later digits are cut without rounding, so "1990" becomes "1.9K".
     */
    public static String CountFormat(String strN) {
        String strP = strN;
        List<String> listKEY = new ArrayList<>();
        for (int i = 0; i < strN.length(); i++) {
            String strSingle = strN.substring(i, i + 1);
            listKEY.add(strSingle);
        }
        if (listKEY.size() >= 4) {
            if (listKEY.size() == 4) {
                if (listKEY.get(1).equals("0")) {
                    strP = listKEY.get(0) + "K";
                } else {
                    strP = listKEY.get(0) + "." + listKEY.get(1) + "K";
                }
            } else if (listKEY.size() == 5) {
                if (listKEY.get(1).equals("0")) {
                    strP = listKEY.get(0) + "萬";
                } else {
                    strP = listKEY.get(0) + "." + listKEY.get(1) + "萬";
                }
            } else if (listKEY.size() == 6) {
                if (listKEY.get(2).equals("0")) {
                    strP = listKEY.get(0) + listKEY.get(1) + "萬";
                } else {
                    strP = listKEY.get(0) + listKEY.get(1) + "." + listKEY.get(2) + "萬";
                }
            } else if (listKEY.size() > 6) {
                strP = "100萬+";
            }
        }
        return strP;
    }

    /**
     * Converts a UTC date string to local dd/MM/yyyy through TimerUtils; returns an empty string
     * when StringUtils.isEmpty reports the input empty or when conversion throws, after printing
     * the stack trace.
     */
    public static String DateFormat(String strDate) {
        String strFromDate = "";
        if (!StringUtils.isEmpty(strDate)) {
            try {
                strFromDate = TimerUtils.utc2Local(strDate,"dd/MM/yyyy");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strFromDate;
    }

    /**
     * Replaces each backslash-u escape with the UTF-16 char of its four hex digits and copies
     * other text unchanged, so A, backslash-u4e2d, B gives A中B. Non-hex digits after the escape
     * make Integer.parseInt throw NumberFormatException.
     */
    public static String UtHz(String unicode) {
        StringBuilder sb = new StringBuilder();
        int i = -1;
        int pos = 0;
        while ((i = unicode.indexOf("\\u", pos)) != -1) {
            sb.append(unicode.substring(pos, i));
            // The four hex digits occupy i + 2 through i + 5, so this test ensures all of them
            // exist before parsing.
            if (i + 5 < unicode.length()) {
                pos = i + 6;
                sb.append((char) Integer.parseInt(unicode.substring(i + 2, i + 6), 16));
            } else {
                // incomplete escape at the end: keep it as is
                pos = i;
                break;
            }
        }
        sb.append(unicode.substring(pos));
        return sb.toString();
    }

    // 生成条形码
    public static Bitmap creatBarcode(String contents,
                                       int desiredWidth, int desiredHeight) {
        // Returns null when encodeAsBitmap cannot encode the contents.
        return encodeAsBitmap(contents, BarcodeFormat.CODE_128,
                desiredWidth, desiredHeight);
    }

    // 生成二维码
    public static Bitmap createQRCode(String url, final int widthAndHeight)
            throws WriterException {
        // Encodes url as a square QR code of widthAndHeight pixels with UTF-8 as the character
        // set; an encoding failure propagates as WriterException instead of returning null.
        Hashtable hs = new Hashtable();
        hs.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new MultiFormatWriter().encode(url,
                BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hs);
        // Bitmap size is taken from the matrix, not from the requested size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only dark modules are written; the rest keep the array's default 0, which in
                // ARGB_8888 is fully transparent, unlike encodeAsBitmap's opaque white background.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }

            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Renders any ZXing format as opaque black on opaque white; returns null and prints the stack
     * trace when ZXing rejects the contents or size.
     */
    protected static Bitmap encodeAsBitmap(String contents,
                                           BarcodeFormat format, int desiredWidth, int desiredHeight) {
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            result = writer.encode(contents, format, desiredWidth,
                    desiredHeight, null);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major layout: pixel (x, y) sits at y * width + x, matching the stride passed to
            // setPixels.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;

    }

    /**
     * Decodes percent-encoded UTF-8: each %XX becomes one byte, + becomes a space, and a lead byte
     * starts a sequence whose continuation bytes add six bits each until nDecode reaches zero. For
     * %E4%B8%AD, E4 sets nValue 4 with two bytes pending, B8 gives 0x138, and AD gives 0x4E2D,
     * appended as 中. A % needs two following characters or charAt throws
     * StringIndexOutOfBoundsException.
     */
    public static String toHanZi(String in) {
        StringBuffer out = new StringBuffer();
        int iLen = in.length();
        int nDecode = -1;
        int nValue = 0;
        for (int i = 0; i < iLen; i++) {
            int c = in.charAt(i);
            if (c == '%') {
                // two hex digits form one byte
                i++;
                char h = in.charAt(i);
                // Hex digit to value: '0' to '9' directly, letters counted from 'a' as 10 in
                // either case.
                int d1 = Character.isDigit(h) ? h - '0' : Character
                        .toLowerCase(h) - 'a' + 10;
                i++;
                h = in.charAt(i);
                int d2 = Character.isDigit(h) ? h - '0' : Character
                        .toLowerCase(h) - 'a' + 10;
                // Masking each digit to four bits keeps the byte within 0 to 255.
                c = (d1 & 0x0F) << 4 | d2 & 0x0F;
            } else if (c == '+') {
                c = ' ';
            }
            // A continuation byte emits a char only when it is the last one the lead byte
            // announced.
            if ((c & 0xC0) == 0x80) { // 10xxxxxx (continuation byte)
                nValue = (nValue << 6) | (c & 0x3F); // Add 6 bits to the decoded value
                if (--nDecode == 0) {
                    out.append((char) nValue);
                }
            } else if ((c & 0x80) == 0) { // 0xxxxxxx (ascii byte)
                out.append((char) c);
            } else if ((c & 0xE0) == 0xC0) { // 110xxxxx: sequence of 2 bytes
                nValue = c & 0x1F;
                nDecode = 1;
            } else if ((c & 0xF0) == 0xE0) { // 1110xxxx: sequence of 3 bytes
                nValue = c & 0x0F;
                nDecode = 2;
            } else if ((c & 0xF8) == 0xF0) { // 11110xxx: sequence of 4 bytes
                nValue = c & 0x07;
                nDecode = 3;
            } else if ((c & 0xFC) == 0xF8) { // 111110xx: sequence of 5 bytes
                nValue = c & 0x03;
                nDecode = 4;
            } else {
                nValue = c & 0x01;
                nDecode = 5;
            }
        }
        return (out.toString());
    }

    /**
     * Round-trips str through UTF-8 bytes: returns str itself when all bytes are ASCII or a '?'
     * byte (63) comes before any non-ASCII byte, otherwise a new String decoded from those bytes.
     * Null input returns null.
     */
    public static String toUTF8(String str) {
        if (str == null) {
            return null;
        }

        String ret = str;
        byte[] bs = null;
        try {
            bs = str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return ret;
        }

        for (int i = 0; i < bs.length; i++) {
            byte b = bs[i];
            if (b == '?') { // 63
                return (ret);
            } else if (b > 0) {
                continue;
            } else if (b < 0) {
                try {
                    ret = new String(bs, "UTF8");
                } catch (UnsupportedEncodingException e) {
                }
                return (ret);
            } else {
                continue;
            }
        }
        return (ret);
    }

    /**
     * Percent-encodes each char above 255 as uppercase UTF-8 byte hex, so 中 becomes %E4%B8%AD, and
     * copies chars 0 to 255 unchanged, including Latin-1 letters and '%' itself.
     */
    public static String toUtf8String(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0 && c <= 255) {
                sb.append(c);
            } else {
                byte[] b;
                try {
                    b = String.valueOf(c).getBytes("utf-8");
                } catch (Exception ex) {
                    System.out.println(ex);
                    // With no bytes the character is dropped from the output.
                    b = new byte[0];
                }
                for (int j = 0; j < b.length; j++) {
                    int k = b[j];
                    // Java bytes are signed, so 0xE4 reads as -28; adding 256 restores 228 before
                    // hex formatting.
                    if (k < 0)
                        k += 256;
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return sb.toString();
    }

}
