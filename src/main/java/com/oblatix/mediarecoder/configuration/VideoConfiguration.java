/*
 * Immutable H.264 settings, copied from the Builder at build(). CameraLivingView.start() turns
 * them into its VideoEncoder's MediaFormat: mime, width and height make the format, maxBps sets
 * the bit rate, fps the frame rate and ifi the key-frame interval. Nothing checks ranges here; a
 * value the codec rejects at configure makes start() report startError(VIDEO_ENCODER_ERROR).
 */
package com.oblatix.mediarecoder.configuration;

/**
 * H.264 encoder settings of CameraLivingView.
 */
public final class VideoConfiguration {
    public final int width;
    public final int height;
    /** Bit rates in bps; the encoder runs at maxBps. */
    public final int minBps;
    public final int maxBps;
    public final int fps;
    /** I-frame interval in seconds. */
    public final int ifi;
    public final String mime;

    private VideoConfiguration(Builder builder) {
        width = builder.width;
        height = builder.height;
        minBps = builder.minBps;
        maxBps = builder.maxBps;
        fps = builder.fps;
        ifi = builder.ifi;
        mime = builder.mime;
    }

    public static class Builder {
        private int width = 640;
        private int height = 480;
        private int minBps = 300000;
        private int maxBps = 800000;
        private int fps = 15;
        private int ifi = 2;
        private String mime = "video/avc";

        /**
         * Width comes first here, unlike CameraConfiguration.Builder.setPreview. The defaults,
         * 640x480, equal the default preview size, so one NV12 frame is 640*480*3/2 = 460800
         * bytes.
         */
        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBps(int minBps, int maxBps) {
            this.minBps = minBps;
            this.maxBps = maxBps;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setIfi(int ifi) {
            this.ifi = ifi;
            return this;
        }

        public Builder setMime(String mime) {
            this.mime = mime;
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration(this);
        }
    }
}
