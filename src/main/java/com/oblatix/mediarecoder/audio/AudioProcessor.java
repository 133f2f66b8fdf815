package com.oblatix.mediarecoder.audio;

import android.media.AudioRecord;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.utils.LogUtil;

import java.util.Arrays;

/**
 * Thread reading PCM from a started AudioRecord. Each read goes to the ack listener and, while the
 * hard encoder is open, to the encode listener and the AAC encoder.
 */
public class AudioProcessor extends Thread {
    private static final String TAG = "AudioProcessor";
    private final AudioRecord mAudioRecord;
    private final AudioConfiguration mAudioConfiguration;
    private final Object mEncodeLock = new Object();
    private volatile boolean mRunning = true;
    private volatile boolean mMute;
    private volatile OnAudioAckListener mAckListener;
    private volatile OnAudioEncodeListener mEncodeListener;
    /** Guarded by mEncodeLock; null while the hard encoder is closed. */
    private AudioEncoder mAudioEncoder;

    public AudioProcessor(AudioRecord audioRecord, AudioConfiguration audioConfiguration) {
        super("AudioProcessor");
        mAudioRecord = audioRecord;
        mAudioConfiguration = audioConfiguration;
    }

    public void setAudioAckListener(OnAudioAckListener listener) {
        mAckListener = listener;
    }

    public void setAudioHEncodeListener(OnAudioEncodeListener listener) {
        synchronized (mEncodeLock) {
            mEncodeListener = listener;
            if (null != mAudioEncoder) {
                mAudioEncoder.setOnAudioEncodeListener(listener);
            }
        }
    }

    /**
     * Muted PCM is handed on as silence.
     */
    public void setMute(boolean mute) {
        mMute = mute;
    }

    /**
     * Opens the AAC encoder; from then on every read is also encoded.
     */
    public void openHardEncode() {
        synchronized (mEncodeLock) {
            if (null != mAudioEncoder) {
                return;
            }
            AudioEncoder encoder = new AudioEncoder(mAudioConfiguration);
            encoder.setOnAudioEncodeListener(mEncodeListener);
            if (encoder.start()) {
                mAudioEncoder = encoder;
            }
        }
    }

    /**
     * Stops and releases the AAC encoder; reading goes on.
     */
    public void stopEncode() {
        synchronized (mEncodeLock) {
            if (null != mAudioEncoder) {
                mAudioEncoder.stop();
                mAudioEncoder = null;
            }
        }
    }

    /**
     * Stops the encoder and waits for the reading thread to end. The AudioRecord is left to its
     * owner.
     */
    public void stopAudioProcessor() {
        mRunning = false;
        stopEncode();
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[AudioUtils.getPcmFrameSize(mAudioConfiguration)];
        while (mRunning) {
            int len = mAudioRecord.read(buffer, 0, buffer.length);
            if (len < 0) {
                // The recorder is not recording (or is gone): nothing more will come.
                LogUtil.e(TAG, "AudioRecord read error " + len);
                break;
            }
            if (mMute) {
                Arrays.fill(buffer, 0, len, (byte) 0);
            }
            OnAudioAckListener ackListener = mAckListener;
            if (null != ackListener) {
                ackListener.onAudioPCM(buffer, len);
            }
            synchronized (mEncodeLock) {
                if (null != mAudioEncoder) {
                    if (null != mEncodeListener) {
                        mEncodeListener.onAudioPCM(buffer, len);
                    }
                    mAudioEncoder.offerEncoder(buffer, len);
                }
            }
        }
    }
}
