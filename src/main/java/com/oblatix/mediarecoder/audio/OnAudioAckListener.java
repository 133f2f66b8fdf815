package com.oblatix.mediarecoder.audio;

/**
 * Callback that receives PCM buffers; it is registered through AudioProcessor.setAudioAckListener.
 */
public interface OnAudioAckListener {

    void onAudioPCM(byte[] pcmbuffer, int size);
}
