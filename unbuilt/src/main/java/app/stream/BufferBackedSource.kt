package app.stream

import H3.D_2
import H3.E_2
import H3.b
import H3.l_2

import R2.f_2

import java.io.EOFException
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer

/**
 * Maps f_2 reads onto buffer. Every read consumes bytes, and running out is reported as
 * IndexOutOfBoundsException instead of EOFException.
 */
class BufferBackedSource(private val buffer: l_2) : f_2() {

    override fun close() {
        buffer.a()
    }

    /**
     * Masking with 0xff returns the byte unsigned in 0..255. For example, -1 becomes 255.
     */
    override fun f0(): Int = try {
        (buffer.readByte().toInt() and 0xff)
    } catch (e: EOFException) {
        throw IndexOutOfBoundsException(e.message)
    }

    override fun i0(byteCount: Int) {
        try {
            buffer.skip(byteCount.toLong())
        } catch (e: EOFException) {
            throw IndexOutOfBoundsException(e.message)
        }
    }

    override fun e0(sink: ByteArray, offset: Int, byteCount: Int) {

        var remainingBytes = byteCount
        var currentOffset = offset
        // read may return fewer bytes than asked, so this loops until byteCount is filled. On -1,
        // bytes already copied stay in sink.
        while (remainingBytes > 0) {
            val bytesRead = buffer.read(sink, currentOffset, remainingBytes)
            if (bytesRead == -1) {
                throw IndexOutOfBoundsException("EOF trying to read $remainingBytes bytes")
            }
            remainingBytes -= bytesRead
            currentOffset += bytesRead
        }
    }

    /**
     * Writes [byteCount] bytes from the head of this buffer to [stream].
     * Fails if fewer than [byteCount] bytes remain.
     */
    @Throws(IOException::class)
    override fun c0(stream: OutputStream, byteCount: Int) {
        var remainingByteCount = byteCount.toLong()
        var segment = buffer.b_4

        b.f(buffer.c, 0, remainingByteCount)
        while (remainingByteCount > 0) {
            segment as D_2 // There are at least remainingByteCount bytes in the buffer.

            // Writes at most the bytes between segment.b and segment.c. For example, 10 requested
            // with segment.b=2 and segment.c=8 writes 6, then loops.
            val written = minOf(remainingByteCount, (segment.c - segment.b).toLong()).toInt()
            stream.write(segment.a, segment.b, written)

            // segment.b, buffer.c and the remaining count advance by the same amount on each pass.
            segment.b += written
            buffer.c -= written.toLong()
            remainingByteCount -= written.toLong()
            // Once segment is used up, buffer.b_4 is reassigned before toRecycle is passed to
            // E_2.a.
            if (segment.b == segment.c) {
                val toRecycle = segment
                segment = toRecycle.a()
                buffer.b_4 = segment
                E_2.a(toRecycle)
            }
        }
    }

    /**
     * Moves the first [byteCount] bytes of this buffer into a new buffer and wraps it.
     */
    override fun Z(byteCount: Int): f_2 {
        val head = l_2()
        // byteCount bytes move out of buffer into head, so this source no longer holds them.
        head.write(buffer, byteCount.toLong())
        return BufferBackedSource(head)
    }

    /**
     * Not supported.
     */
    override fun d0(source: ByteBuffer): Unit =
        throw UnsupportedOperationException()

    /**
     * The Long count is narrowed to Int.
     */
    override fun g0(): Int =
        buffer.c.toInt()

}
