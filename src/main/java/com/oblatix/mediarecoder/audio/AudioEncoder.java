package com.oblatix.mediarecoder.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.CodecEncoder;

import java.nio.ByteBuffer;

/**
 * AAC encoder fed with PCM by AudioProcessor. A drain thread hands every encoded frame and format
 * change to the OnAudioEncodeListener.
 */
public class AudioEncoder extends CodecEncoder {
    private static final int[] ADTS_FREQUENCIES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};
    // The ADTS header describes the default configuration: AAC-LC, 16000 Hz (index 8), mono.
    private static final AudioConfiguration ADTS_CONFIGURATION = AudioConfiguration.createDefault();
    private static final int ADTS_FREQUENCY_INDEX = frequencyIndex(ADTS_CONFIGURATION.frequency);

    private final AudioConfiguration mAudioConfiguration;
    private volatile OnAudioEncodeListener mListener;
    /** PCM bytes fed so far; gives each input its presentation time. */
    private long mPcmBytes;

    public AudioEncoder(AudioConfiguration audioConfiguration) {
        super("AudioEncoder", 10152);
        mAudioConfiguration = audioConfiguration;
    }

    public void setOnAudioEncodeListener(OnAudioEncodeListener listener) {
        mListener = listener;
    }

    /**
     * Creates and starts the encoder and its drain thread; false (error 10152 kept) when the
     * encoder can't be had.
     */
    public boolean start() {
        MediaFormat format = MediaFormat.createAudioFormat(mAudioConfiguration.mime,
                mAudioConfiguration.frequency, mAudioConfiguration.channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, mAudioConfiguration.aacProfile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mAudioConfiguration.bps);
        return startCodec(format);
    }

    /**
     * Queues PCM, split over as many input buffers as it needs. When the encoder has no free
     * buffer in time, the rest of the PCM is dropped.
     */
    public void offerEncoder(byte[] data, int size) {
        int frameBytes = 2 * mAudioConfiguration.channelCount;
        int offset = 0;
        while (offset < size) {
            int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                return;
            }
            ByteBuffer input = mMediaCodec.getInputBuffer(index);
            input.clear();
            int length = Math.min(size - offset, input.remaining());
            input.put(data, offset, length);
            long ptsUs = mPcmBytes / frameBytes * 1000000L / mAudioConfiguration.frequency;
            mMediaCodec.queueInputBuffer(index, 0, length, ptsUs, 0);
            mPcmBytes += length;
            offset += length;
        }
    }

    @Override
    protected void onFormatChanged(MediaFormat format) {
        OnAudioEncodeListener listener = mListener;
        if (null != listener) {
            listener.onAudioFormatChanged(format);
        }
    }

    @Override
    protected void onEncoded(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        OnAudioEncodeListener listener = mListener;
        // The codec config (AudioSpecificConfig) is not a frame: ADTS carries it.
        if (null != listener && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            listener.onAudioEncode(buffer, info);
        }
    }

    /**
     * Writes the 7-byte ADTS header (AAC-LC, 16000 Hz, mono) into packet[0..6]; packetLen is the
     * whole packet, header included.
     */
    public static void addADTStoPacket(byte[] packet, int packetLen) {
        int profile = ADTS_CONFIGURATION.aacProfile;
        int channels = ADTS_CONFIGURATION.channelCount;
        packet[0] = (byte) 0xFF;
        // MPEG-4, layer 0, no CRC
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (ADTS_FREQUENCY_INDEX << 2) + (channels >> 2));
        packet[3] = (byte) (((channels & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    private static int frequencyIndex(int frequency) {
        for (int i = 0; i < ADTS_FREQUENCIES.length; i++) {
            if (ADTS_FREQUENCIES[i] == frequency) {
                return i;
            }
        }
        return -1;
    }
}
