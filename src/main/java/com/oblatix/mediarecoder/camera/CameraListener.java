package com.oblatix.mediarecoder.camera;

/**
 * Camera events of CameraLivingView.
 */
public interface CameraListener {
    /** No camera with the configured facing. */
    int CAMERA_NOT_SUPPORT = 1;
    /** Camera.open or the preview set-up failed. */
    int CAMERA_OPEN_FAILED = 2;

    void onOpenSuccess();

    void onOpenFail(int error);

    void onCameraChange();
}
