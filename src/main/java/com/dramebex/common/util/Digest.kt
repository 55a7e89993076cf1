/*
 * A hashing helper that turns bytes into a hex text checksum.
 */
package com.dramebex.common.util

import java.security.MessageDigest

object Digest {
    /**
     * MD5 of the bytes as lower-case hex, 32 characters.
     */
    fun checksum(bytes: ByteArray): String {
        // Java's Formatter treats a negative Byte under %x as value + 256, so byte -1 becomes "ff"
        // and every byte yields exactly two digits.
        return MessageDigest.getInstance("MD5").digest(bytes)
            .joinToString("") { String.format("%02x", it) }
    }
}
