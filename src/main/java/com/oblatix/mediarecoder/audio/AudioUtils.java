package com.oblatix.mediarecoder.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;

public class AudioUtils {

    /**
     * Bytes of 16-bit PCM in one AAC frame (1024 samples per channel), the amount AudioProcessor
     * reads at a time. 2048 for the default configuration.
     */
    public static int getPcmFrameSize(AudioConfiguration configuration) {
        return 1024 * configuration.channelCount * 2;
    }

    /**
     * A microphone recorder for the configuration, not yet started. Its buffer holds at least two
     * AAC frames of PCM.
     */
    public static AudioRecord getAudioRecord(AudioConfiguration configuration) {
        int channel = configuration.channelCount == 1
                ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int minBufferSize = AudioRecord.getMinBufferSize(configuration.frequency, channel,
                configuration.encoding);
        int bufferSize = Math.max(minBufferSize, 2 * getPcmFrameSize(configuration));
        return new AudioRecord(MediaRecorder.AudioSource.MIC, configuration.frequency, channel,
                configuration.encoding, bufferSize);
    }
}
