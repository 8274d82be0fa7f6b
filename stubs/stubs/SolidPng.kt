/*
 * Stands in for the images the app's servers host (posters, course pictures, icons): a small PNG of
 * one colour, made on request, that the routes serve for Glide to load.
 */
package stubs

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** A [size] x [size] PNG filled with colour [rgb] (0xRRGGBB). */
fun solidPng(rgb: Int, size: Int = 8): ByteArray {
    val bytes = ByteArrayOutputStream()
    val out = DataOutputStream(bytes)
    fun chunk(type: String, data: ByteArray) {
        val typed = type.toByteArray() + data
        out.writeInt(data.size)
        out.write(typed)
        out.writeInt(CRC32().apply { update(typed) }.value.toInt())
    }
    val row = byteArrayOf(0) + ByteArray(size * 3) { i -> (rgb shr (16 - 8 * (i % 3))).toByte() }
    val pixels = ByteArrayOutputStream().also { raw -> DeflaterOutputStream(raw).use { z -> repeat(size) { z.write(row) } } }
    out.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
    chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", pixels.toByteArray())
    chunk("IEND", ByteArray(0))
    return bytes.toByteArray()
}

/** The reply for [solidPng]. */
fun pngReply(rgb: Int) = StubServer.Reply(200, solidPng(rgb), "image/png")
