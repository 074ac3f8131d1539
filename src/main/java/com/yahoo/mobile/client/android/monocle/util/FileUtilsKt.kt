@file:JvmName("FileUtilsKt")

package com.yahoo.mobile.client.android.monocle.util

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest

/**
 * Calculate md5 of a file
 * @return hex string
 */
fun File.md5() : String{

    // Read in 1 KB chunks, so memory use does not grow with file size.
    FileInputStream(this).use { fs ->
        val buffer = ByteArray(1024)
        val md5Digest = MessageDigest.getInstance("MD5")

        var bytesRead = fs.read( buffer)
        while ( bytesRead > 0) {
            md5Digest.update(buffer, 0, bytesRead)
            bytesRead = fs.read( buffer)
        }
        // Signum 1 keeps the value non-negative; toString(16) drops leading zeros, so the hex is
        // padded back to 32 characters.
        return BigInteger(1, md5Digest.digest()).toString(16).padStart(32, '0')
    }
}
