package com.oblatix.mediarecoder.controller;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.oblatix.mediarecoder.utils.LogUtil;

import java.nio.ByteBuffer;

/**
 * A MediaCodec encoder whose drain thread hands every encoded buffer and format change on; the
 * audio and video encoders share it.
 */
public abstract class CodecEncoder {
    protected static final long TIMEOUT_US = 10000;
    private final String mName;
    private final int mErrorCode;
    protected MediaCodec mMediaCodec;
    private Thread mDrainThread;
    private volatile boolean mRunning;

    protected CodecEncoder(String name, int errorCode) {
        mName = name;
        mErrorCode = errorCode;
    }

    /**
     * Creates and starts the encoder for the format and its drain thread; false (error code kept)
     * when the encoder can't be had.
     */
    protected boolean startCodec(MediaFormat format) {
        try {
            mMediaCodec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
        } catch (Exception e) {
            LogUtil.e(mName, "encoder start failed: " + e);
            EZMediaRecoder.collectCaptureAndEncodeError(mErrorCode);
            if (null != mMediaCodec) {
                mMediaCodec.release();
                mMediaCodec = null;
            }
            return false;
        }
        mRunning = true;
        mDrainThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        }, mName);
        mDrainThread.start();
        return true;
    }

    protected abstract void onFormatChanged(MediaFormat format);

    /**
     * One encoded buffer of info.size > 0 bytes.
     */
    protected abstract void onEncoded(ByteBuffer buffer, MediaCodec.BufferInfo info);

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (mRunning) {
                int index = mMediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    onFormatChanged(mMediaCodec.getOutputFormat());
                } else if (index >= 0) {
                    if (info.size > 0) {
                        onEncoded(mMediaCodec.getOutputBuffer(index), info);
                    }
                    mMediaCodec.releaseOutputBuffer(index, false);
                }
            }
        } catch (IllegalStateException e) {
            LogUtil.e(mName, "encoder stopped: " + e);
            EZMediaRecoder.collectCaptureAndEncodeError(mErrorCode);
        }
    }

    /**
     * Ends the drain thread, then stops and releases the encoder.
     */
    public void stop() {
        mRunning = false;
        try {
            mDrainThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mMediaCodec.stop();
        mMediaCodec.release();
        mMediaCodec = null;
    }
}
