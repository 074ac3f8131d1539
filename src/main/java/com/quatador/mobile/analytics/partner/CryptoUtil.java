/*
 * Encrypts and decrypts short strings with AES under a key derived from the device's ANDROID_ID,
 * and exchanges ciphertext as lowercase hex text. The constructor sets up both ciphers once.
 * encrypt and decrypt then reuse them, and they return their input unchanged when any step throws.
 */
package com.quatador.mobile.analytics.partner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    private Cipher encryptCipher;

    private Cipher decryptCipher;

    @SuppressLint("GetInstance")
    public CryptoUtil(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // generate a 128-bit key based on ANDROID_ID
        byte[] aesKey = fromHex(androidId + androidId);

        // The ANDROID_ID text is doubled and read as hex, so a 16-hex-digit id becomes 32 digits
        // and thus 16 key bytes.
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
        // A setup failure is swallowed and leaves a cipher unusable; later calls then throw inside
        // encrypt or decrypt and return their input as-is.
        try {
            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec, encryptCipher.getParameters());
            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec);
        } catch (Exception e) {
        }
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private String toHex(byte[] buf, int offset, int len) {
        char[] out = new char[len * 2];
        int pos = 0;
        for (int i = offset; i < offset + len; i++) {
            // Masking with 0xFF drops sign extension: byte 0xA3 (-93) becomes 163 and is written
            // as 'a' then '3'.
            final int bits = (int) buf[i] & 0xFF;
            out[pos++] = HEX_DIGITS[(bits >> 4) & 0x0F];
            out[pos++] = HEX_DIGITS[bits & 0x0F];
        }
        return new String(out);
    }

    public String decrypt(String source) {
        try {
            byte[] e = decryptCipher.doFinal(fromHex(source));
            return new String(e, "UTF-8");
        } catch (Exception e) {
        }
        return source;
    }

    public String encrypt(String source) {
        try {
            byte[] result = encryptCipher.doFinal(source.getBytes("UTF-8"));
            return toHex(result, 0, result.length);
        } catch (Exception e) {
        }
        return source;
    }

    private byte[] fromHex(String hex) {
        // Two hex characters make one byte; with an odd length the last character is ignored, so
        // "abc" yields the single byte 0xab.
        byte[] binary = new byte[hex.length() >> 1];
        for (int i = 0, j = 0; i < binary.length; i++) {
            int value = (hexCharToValue(hex.charAt(j++)) << 4)
                    | hexCharToValue(hex.charAt(j++));

            binary[i] = (byte) (value & 0xff);
        }

        return binary;
    }

    private int hexCharToValue(int ch) {
        if (ch >= '0' && ch <= '9') {
            return ch - '0';
        }
        if (ch >= 'a' && ch <= 'f') {
            return ch - 'a' + 0xa;
        }
        if (ch >= 'A' && ch <= 'F') {
            return ch - 'A' + 0xa;
        }
        return -1;
    }

}
