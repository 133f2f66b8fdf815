/*
 * Immutable camera settings made by Builder: build() copies the builder's fields, so calling its
 * setters again later leaves already built objects unchanged. CameraLivingView uses facing to pick
 * the camera to open, orientation for the display rotation, and width and height as the preview
 * size. switchCamera rebuilds one with only the facing swapped.
 */
package com.oblatix.mediarecoder.configuration;

/**
 * Which camera CameraLivingView opens, how the screen holds it and the preview size.
 */
public final class CameraConfiguration {
    public enum Facing {
        FRONT, BACK
    }

    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    public final Facing facing;
    public final Orientation orientation;
    public final int height;
    public final int width;

    private CameraConfiguration(Builder builder) {
        facing = builder.facing;
        orientation = builder.orientation;
        height = builder.height;
        width = builder.width;
    }

    public static class Builder {
        private Facing facing = Facing.BACK;
        private Orientation orientation = Orientation.LANDSCAPE;
        private int height = 480;
        private int width = 640;

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Height comes first here, the reverse of the setPreviewSize(width, height) call
         * CameraLivingView makes with these values.
         */
        public Builder setPreview(int height, int width) {
            this.height = height;
            this.width = width;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
