/*
 * Hashes a file's contents with MD5, reading it in 8 KB chunks so a large file is never held in
 * memory at once.
 */
package com.ys7.mobilesensor.util

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object MD5Utils {
    /**
     * 文件的MD5，32位小写十六进制
     */
    fun getMD5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) {
                    break
                }
                digest.update(buffer, 0, read)
            }
        }
        // and 0xFF turns a negative byte such as -1 into 255, which %02x prints as ff.
        return digest.digest().joinToString("") { String.format("%02x", it.toInt() and 0xFF) }
    }
}
