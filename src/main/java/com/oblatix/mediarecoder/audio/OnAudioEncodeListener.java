package com.oblatix.mediarecoder.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Output of the AAC encoder opened by AudioProcessor.openHardEncode, plus the PCM it is fed.
 */
public interface OnAudioEncodeListener {
    void onAudioEncode(ByteBuffer buffer, MediaCodec.BufferInfo info);

    void onAudioFormatChanged(MediaFormat format);

    void onAudioPCM(byte[] pcm, int size);
}
