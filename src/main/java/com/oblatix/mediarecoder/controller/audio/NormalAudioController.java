package com.oblatix.mediarecoder.controller.audio;

import android.media.AudioRecord;

import com.oblatix.mediarecoder.audio.AudioProcessor;
import com.oblatix.mediarecoder.audio.AudioUtils;
import com.oblatix.mediarecoder.audio.OnAudioAckListener;
import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecoder;
import com.oblatix.mediarecoder.utils.LogUtil;

/**
 * Process-wide controller that shares one AudioRecord and one AudioProcessor between the encode
 * path (start/stop) and PCM-only users (startAck/stopAck). mAudioScrCount counts the holders.
 */
public class NormalAudioController implements IAudioController {
    private static final String TAG = "NormalAudioController";
    private AudioRecord mAudioRecord;
    private AudioProcessor mAudioProcessor;
    private AudioConfiguration mAudioConfiguration;
    private OnAudioEncodeListener mListener;
    private OnAudioAckListener mAckListener;
    private boolean mMute;
    private boolean mAudioEncodeStart = false;
    /**
     * Number of active startAck holders. The recorder and processor exist only while this is above
     * zero.
     */
    private int mAudioScrCount = 0;

    private NormalAudioController() {
        mAudioConfiguration = AudioConfiguration.createDefault();
    }

    @Override
    public void setAudioConfiguration(AudioConfiguration audioConfiguration) {
        mAudioConfiguration = audioConfiguration;
    }
    private static NormalAudioController instance;

    /**
     * Creates the single instance on the first call.
     */
    public static NormalAudioController getInstance() {
        if (instance == null) {
            instance = new NormalAudioController();
        }
        return instance;
    }

    @Override
    public synchronized void setAudioEncodeListener(OnAudioEncodeListener listener) {
        mListener = listener;
        if (null != mAudioProcessor) {
            mAudioProcessor.setAudioHEncodeListener(mListener);
        }
    }

    public synchronized void setAudioAckListener(OnAudioAckListener listener) {
        mAckListener = listener;
        if (null != mAudioProcessor) {
            mAudioProcessor.setAudioAckListener(mAckListener);
        }
    }

    @Override
    public synchronized void start() {
        // start counts as one startAck holder, taken once until stop. stop releases that hold only
        // while this flag is set, so extra start or stop calls leave the other holders' count alone.
        boolean holding = mAudioEncodeStart;
        mAudioEncodeStart = true;
        LogUtil.d(TAG, "Audio Recording start");
        if (!holding) {
            startAck();
        }
        if (null != mAudioProcessor) {
            mAudioProcessor.openHardEncode();
            mAudioProcessor.setAudioHEncodeListener(mListener);
            LogUtil.d(TAG, "Audio Recording start with hard encode");
        }
    }

    /**
     * Only the first holder opens the recorder and processor; later calls just increase the count.
     */
    public synchronized void startAck() {
        LogUtil.d(TAG, "startAck mAudioScrCount " + mAudioScrCount);
        if (mAudioScrCount > 0) {
            mAudioScrCount++;
            return;
        }
        mAudioScrCount = 1;
        if (null == mAudioRecord) {
            mAudioRecord = AudioUtils.getAudioRecord(mAudioConfiguration);
            try {
                // If recording fails to start, the recorder is released and the count goes back to
                // 0, so the next startAck takes the creation path again.
                mAudioRecord.startRecording();
            } catch (Exception e) {
                EZMediaRecoder.collectCaptureAndEncodeError(10151);
                e.printStackTrace();
                mAudioScrCount = 0;
                mAudioRecord.release();
                mAudioRecord = null;
                return;
            }
        }
        if (null == mAudioProcessor) {
            mAudioProcessor = new AudioProcessor(mAudioRecord, mAudioConfiguration);
            mAudioProcessor.setAudioAckListener(mAckListener);
            mAudioProcessor.start();
            // Applies a mute state that was set before capture started.
            mAudioProcessor.setMute(mMute);
        }
    }

    @Override
    public synchronized void stop() {
        LogUtil.d(TAG, "Audio Recording stop");
        // If start was never called, stop leaves the ack count untouched.
        if (mAudioEncodeStart) {
            if (null != mAudioProcessor) {
                mAudioProcessor.stopEncode();
                mAudioProcessor.setAudioHEncodeListener(null);
            }
            stopAck();
            LogUtil.d(TAG, "Audio Recording stop with hard encode");
        } else {
            LogUtil.d(TAG, "Audio Recording stop without encode");
        }
        mAudioEncodeStart = false;
    }

    /**
     * Tears down only when the last holder leaves. A call with the count at 0 or 1 sets it to 0
     * and releases everything.
     */
    public synchronized void stopAck() {
        LogUtil.d(TAG, "stopAck mAudioScrCount " + mAudioScrCount);
        if (mAudioScrCount > 1) {
            mAudioScrCount--;
            return;
        }
        mAudioScrCount = 0;
        // The processor is stopped before the recorder it reads from is released.
        if (null != mAudioProcessor) {
            mAudioProcessor.stopAudioProcessor();
            mAudioProcessor = null;
        }
        if (null != mAudioRecord) {
            try {
                mAudioRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }
    }


    @Override
    public synchronized void pause() {
        LogUtil.d(TAG, "Audio Recording pause");
    }

    @Override
    public synchronized void resume() {
        LogUtil.d(TAG, "Audio Recording resume");
    }

    @Override
    public synchronized void mute(boolean mute) {
        LogUtil.d(TAG, "Audio Recording mute: " + mute);
        mMute = mute;
        if (null != mAudioProcessor) {
            mAudioProcessor.setMute(mMute);
        }
    }

    @Override
    public synchronized int getSessionId() {
        if (null != mAudioRecord) {
            return mAudioRecord.getAudioSessionId();
        }
        // -1 means no recorder is open.
        return -1;
    }
}
