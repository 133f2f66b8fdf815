package com.oblatix.mediarecoder.controller;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.oblatix.mediarecoder.utils.LogUtil;

import java.nio.ByteBuffer;

public class EZMediaRecoder {
    private static final String TAG = "EZMediaRecoder";
    private static volatile int sCaptureAndEncodeError = 0;

    /**
     * Keeps the last capture or encode error code (e.g. 10151: the microphone could not start).
     */
    public static void collectCaptureAndEncodeError(int code) {
        sCaptureAndEncodeError = code;
        LogUtil.e(TAG, "capture and encode error " + code);
    }

    /**
     * The last code given to collectCaptureAndEncodeError, 0 when none.
     */
    public static int getCaptureAndEncodeError() {
        return sCaptureAndEncodeError;
    }

    /**
     * Encoded frames, format changes and the raw PCM/YUV of a live CameraLivingView. Called on the
     * encoder and capture threads; the buffers are only valid during the call.
     */
    public interface OnCodecListener {
        void onAudioFrame(ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onVideoFrame(ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onAudioFormatChanged(MediaFormat format);

        void onVideoFormatChanged(MediaFormat format);

        void onAudioPCM(byte[] data, int len);

        void onVideoYUV(byte[] data, int width, int height, int rotate, boolean flipHorizental);
    }
}
