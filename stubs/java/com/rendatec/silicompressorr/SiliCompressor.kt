/*
 * Stand-in for SiliCompressor (com.rendatec.silicompressorr, a fork of the SiliCompressor library,
 * not published): only compressVideo, as CamXVideoCaptureLongPressFragment calls it. Re-encodes
 * the video track to H.264 at the given size and bit rate with MediaCodec (YUV frames through
 * Image planes, scaled by nearest neighbour) and copies the audio track unchanged.
 */
package com.rendatec.silicompressorr

import android.content.Context
import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import java.io.File
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SiliCompressor private constructor(private val context: Context) {

    companion object {
        private const val TIMEOUT_US = 10_000L

        @JvmStatic
        fun with(context: Context): SiliCompressor = SiliCompressor(context.applicationContext)
    }

    /**
     * Writes destPath/VIDEO_<time>.mp4 and returns its path. listener gets the share done, 0..100,
     * as frames are encoded. Blocks: call it off the main thread.
     */
    fun compressVideo(uri: Uri, destPath: String, outWidth: Int, outHeight: Int, bitrate: Int,
                      listener: (Float) -> Unit): String {
        File(destPath).mkdirs()
        val outPath = destPath + File.separator + "VIDEO_" +
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".mp4"
        val extractor = MediaExtractor()
        extractor.setDataSource(context, uri, null)
        var videoTrack = -1
        var audioTrack = -1
        for (i in 0 until extractor.trackCount) {
            val mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME) ?: ""
            if (videoTrack < 0 && mime.startsWith("video/")) videoTrack = i
            if (audioTrack < 0 && mime.startsWith("audio/")) audioTrack = i
        }
        require(videoTrack >= 0) { "no video track in $uri" }
        val inFormat = extractor.getTrackFormat(videoTrack)
        val durationUs = inFormat.getLong(MediaFormat.KEY_DURATION)
        val rotation = if (inFormat.containsKey(MediaFormat.KEY_ROTATION)) inFormat.getInteger(MediaFormat.KEY_ROTATION) else 0
        // same orientation as the stored frames, even sizes for the encoder
        val portrait = inFormat.getInteger(MediaFormat.KEY_HEIGHT) > inFormat.getInteger(MediaFormat.KEY_WIDTH)
        val width = (if (portrait == outHeight > outWidth) outWidth else outHeight) and 1.inv()
        val height = (if (portrait == outHeight > outWidth) outHeight else outWidth) and 1.inv()

        val decoder = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME)!!)
        inFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
        decoder.configure(inFormat, null, null, 0)
        val outFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
        outFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
        outFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
        outFormat.setInteger(MediaFormat.KEY_FRAME_RATE,
            if (inFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) inFormat.getInteger(MediaFormat.KEY_FRAME_RATE) else 30)
        outFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        val muxer = MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        muxer.setOrientationHint(rotation)

        extractor.selectTrack(videoTrack)
        decoder.start()
        encoder.start()
        val info = MediaCodec.BufferInfo()
        var muxVideo = -1
        var muxAudio = -1

        // moves encoded frames to the muxer; true once the last one is written
        fun drainEncoder(): Boolean {
            while (true) {
                val index = encoder.dequeueOutputBuffer(info, TIMEOUT_US)
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    muxVideo = muxer.addTrack(encoder.outputFormat)
                    if (audioTrack >= 0) muxAudio = muxer.addTrack(extractor.getTrackFormat(audioTrack))
                    muxer.start()
                } else if (index >= 0) {
                    val eos = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                    if (info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        muxer.writeSampleData(muxVideo, encoder.getOutputBuffer(index)!!, info)
                    }
                    encoder.releaseOutputBuffer(index, false)
                    if (eos) return true
                } else {
                    return false
                }
            }
        }

        var inputDone = false
        var decodeDone = false
        var encodeDone = false
        val decoded = MediaCodec.BufferInfo()
        while (!encodeDone) {
            if (!inputDone) {
                val index = decoder.dequeueInputBuffer(TIMEOUT_US)
                if (index >= 0) {
                    val size = extractor.readSampleData(decoder.getInputBuffer(index)!!, 0)
                    if (size < 0) {
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        decoder.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            if (!decodeDone) {
                val index = decoder.dequeueOutputBuffer(decoded, TIMEOUT_US)
                if (index >= 0) {
                    val eos = decoded.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                    if (decoded.size > 0 || eos) {
                        var input = encoder.dequeueInputBuffer(TIMEOUT_US)
                        while (input < 0) {
                            drainEncoder()
                            input = encoder.dequeueInputBuffer(TIMEOUT_US)
                        }
                        var length = 0
                        if (decoded.size > 0) {
                            scale(decoder.getOutputImage(index)!!, encoder.getInputImage(input)!!)
                            length = width * height * 3 / 2
                        }
                        encoder.queueInputBuffer(input, 0, length, decoded.presentationTimeUs,
                            if (eos) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
                        listener(if (durationUs > 0) decoded.presentationTimeUs * 100f / durationUs else 0f)
                    }
                    decoder.releaseOutputBuffer(index, false)
                    decodeDone = eos
                }
            }
            encodeDone = drainEncoder()
        }

        if (muxAudio >= 0) {
            extractor.unselectTrack(videoTrack)
            extractor.selectTrack(audioTrack)
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            val format = extractor.getTrackFormat(audioTrack)
            val buffer = ByteBuffer.allocate(
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 1 shl 20)
            while (true) {
                info.size = extractor.readSampleData(buffer, 0)
                if (info.size < 0) break
                info.offset = 0
                info.presentationTimeUs = extractor.sampleTime
                info.flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                muxer.writeSampleData(muxAudio, buffer, info)
                extractor.advance()
            }
        }
        listener(100f)
        decoder.stop(); decoder.release()
        encoder.stop(); encoder.release()
        muxer.stop(); muxer.release()
        extractor.release()
        return outPath
    }

    /** Copies each of the Y, U and V planes of src onto dst, stretched to dst's size. */
    private fun scale(src: Image, dst: Image) {
        val crop = src.cropRect
        for (p in 0 until 3) {
            val shift = if (p == 0) 0 else 1
            val sw = crop.width() shr shift
            val sh = crop.height() shr shift
            val dw = dst.width shr shift
            val dh = dst.height shr shift
            val s = src.planes[p]
            val d = dst.planes[p]
            val sBuf = s.buffer
            val dBuf = d.buffer
            val sOff = (crop.top shr shift) * s.rowStride + (crop.left shr shift) * s.pixelStride
            for (y in 0 until dh) {
                val sRow = sOff + (y * sh / dh) * s.rowStride
                val dRow = y * d.rowStride
                for (x in 0 until dw) {
                    dBuf.put(dRow + x * d.pixelStride, sBuf.get(sRow + (x * sw / dw) * s.pixelStride))
                }
            }
        }
    }
}
