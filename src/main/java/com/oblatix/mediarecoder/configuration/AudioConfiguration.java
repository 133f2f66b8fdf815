package com.oblatix.mediarecoder.configuration;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;

/**
 * Microphone capture and AAC encoding settings.
 */
public final class AudioConfiguration {
    public final String mime;
    /** MediaCodecInfo.CodecProfileLevel value, e.g. AACObjectLC. */
    public final int aacProfile;
    /** Sample rate in Hz. */
    public final int frequency;
    public final int channelCount;
    /** AudioFormat encoding of the PCM, e.g. ENCODING_PCM_16BIT. */
    public final int encoding;
    /** Encoder bit rate in bps. */
    public final int bps;

    private AudioConfiguration(String mime, int aacProfile, int frequency, int channelCount,
                               int encoding, int bps) {
        this.mime = mime;
        this.aacProfile = aacProfile;
        this.frequency = frequency;
        this.channelCount = channelCount;
        this.encoding = encoding;
        this.bps = bps;
    }

    /**
     * AAC-LC, 16000 Hz, mono, 16 bit, 64000 bps: what AudioParam tells the platform.
     */
    public static AudioConfiguration createDefault() {
        return new AudioConfiguration("audio/mp4a-latm", MediaCodecInfo.CodecProfileLevel.AACObjectLC,
                16000, 1, AudioFormat.ENCODING_PCM_16BIT, 64000);
    }
}
