package com.evnolin.mobile.acookieprovider

import com.evnolin.mobile.acookieprovider.annotation.OpenForTesting

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

@OpenForTesting
internal object ACookieSerializer {
    /**
     * Only the low 32 bits are kept, little-endian. For example, 1 becomes 01 00 00 00.
     */
    private fun toLittleEndianBytes(value: Long): ByteArray {
        val buffer = ByteBuffer.allocate(4)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(value.toInt())
        return buffer.array()
    }

    private fun writeCreationTime(cookie: ACookie, data: ByteArrayOutputStream) {
        data.write(1) // TLV type of the creation time
        data.write(4) // Length of a 32-bit integer is 4 bytes.
        data.write(toLittleEndianBytes(cookie.creationTime), 0, 4)
    }

    private fun writeTempId(cookie: ACookie, data: ByteArrayOutputStream) {
        val tempId = cookie.tempId
        data.write(2) // TLV type of the temp id
        // The length is a single byte.
        data.write(tempId.size)
        data.write(tempId, 0, tempId.size)
    }

    /**
     * Serializes the cookie to a byte array.
     * @return the byte array representation of the cookie.
     */
    fun serialize(cookie: ACookie): ByteArray {
        // Layout: version byte, flags byte, TLV type 1 (4-byte creation time), then TLV type 2
        // (temp id). 256 is only the initial capacity.
        val data = ByteArrayOutputStream(256)
        data.write(cookie.version.toInt())
        data.write(cookie.flags.toInt())
        writeCreationTime(cookie, data)
        writeTempId(cookie, data)
        return data.toByteArray()
    }
}
