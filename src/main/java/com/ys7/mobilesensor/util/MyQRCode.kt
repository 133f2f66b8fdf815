/*
 * Turns a string into a black-and-white QR bitmap with ZXing, encoding the text as UTF-8.
 */
package com.ys7.mobilesensor.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object MyQRCode {
    /**
     * 生成二维码图片，宽高均为width（内容放不下时按二维码所需尺寸）
     */
    fun createQRCodeBmp(content: String, width: Int): Bitmap {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, width, hints)
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                // Pixels are stored row by row. With matrix width w, cell (x, y) lands at index
                // y*w + x; for example, (2, 1) with w = 200 lands at 202.
                pixels[y * w + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }
}
