package com.oblatix.mediarecoder.ui;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.camera.CameraListener;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.CodecEncoder;
import com.oblatix.mediarecoder.controller.EZMediaRecoder;
import com.oblatix.mediarecoder.controller.audio.NormalAudioController;
import com.oblatix.mediarecoder.utils.LogUtil;

import java.nio.ByteBuffer;

/**
 * Camera preview that can go live. The configured camera is opened when the view's surface is
 * created and released when it is destroyed. Between start() and stop() the preview frames are
 * encoded to H.264 and the microphone to AAC (through NormalAudioController); encoded frames,
 * format changes and the raw YUV/PCM go to the OnCodecListener.
 */
public class CameraLivingView extends SurfaceView implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    private static final String TAG = "CameraLivingView";

    /** startError code: the video encoder could not be created or started. */
    public static final int VIDEO_ENCODER_ERROR = 1;

    public interface LivingStartListener {
        void startSuccess();

        void startError(int error);
    }

    private CameraConfiguration mCameraConfiguration = new CameraConfiguration.Builder().build();
    private VideoConfiguration mVideoConfiguration = new VideoConfiguration.Builder().build();
    private volatile CameraListener mCameraListener;
    private volatile EZMediaRecoder.OnCodecListener mCodecListener;
    private volatile LivingStartListener mLivingStartListener;

    private Camera mCamera;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /** Degrees the preview is turned for display. */
    private int mRotation;
    private boolean mFlip;
    /** Non-null while living. */
    private VideoEncoder mVideoEncoder;

    private final OnAudioEncodeListener mAudioEncodeListener = new OnAudioEncodeListener() {
        @Override
        public void onAudioEncode(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            EZMediaRecoder.OnCodecListener listener = mCodecListener;
            if (null != listener) {
                listener.onAudioFrame(buffer, info);
            }
        }

        @Override
        public void onAudioFormatChanged(MediaFormat format) {
            EZMediaRecoder.OnCodecListener listener = mCodecListener;
            if (null != listener) {
                listener.onAudioFormatChanged(format);
            }
        }

        @Override
        public void onAudioPCM(byte[] pcm, int size) {
            EZMediaRecoder.OnCodecListener listener = mCodecListener;
            if (null != listener) {
                listener.onAudioPCM(pcm, size);
            }
        }
    };

    public CameraLivingView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setCameraOpenListener(CameraListener listener) {
        mCameraListener = listener;
    }

    public void setOnCodecListener(EZMediaRecoder.OnCodecListener listener) {
        mCodecListener = listener;
    }

    public void setLivingStartListener(LivingStartListener listener) {
        mLivingStartListener = listener;
    }

    /**
     * Used the next time the camera opens.
     */
    public synchronized void setCameraConfiguration(CameraConfiguration configuration) {
        mCameraConfiguration = configuration;
    }

    /**
     * Used by the next start().
     */
    public synchronized void setVideoConfiguration(VideoConfiguration configuration) {
        mVideoConfiguration = configuration;
    }

    public void setSpeakerphoneOn(boolean on) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(on);
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    /**
     * Starts the video encoder and the microphone encoding. Reports startSuccess, or
     * startError(VIDEO_ENCODER_ERROR). Does nothing while already living. Video frames flow
     * whenever the camera is open.
     */
    public synchronized void start() {
        if (null != mVideoEncoder) {
            LogUtil.d(TAG, "already living");
            return;
        }
        VideoEncoder encoder = new VideoEncoder(mVideoConfiguration);
        if (!encoder.start()) {
            LivingStartListener listener = mLivingStartListener;
            if (null != listener) {
                listener.startError(VIDEO_ENCODER_ERROR);
            }
            return;
        }
        mVideoEncoder = encoder;
        NormalAudioController audioController = NormalAudioController.getInstance();
        audioController.setAudioEncodeListener(mAudioEncodeListener);
        audioController.start();
        LogUtil.d(TAG, "living start");
        LivingStartListener listener = mLivingStartListener;
        if (null != listener) {
            listener.startSuccess();
        }
    }

    /**
     * Stops both encoders; the preview goes on.
     */
    public synchronized void stop() {
        if (null == mVideoEncoder) {
            return;
        }
        NormalAudioController audioController = NormalAudioController.getInstance();
        audioController.stop();
        audioController.setAudioEncodeListener(null);
        mVideoEncoder.stop();
        mVideoEncoder = null;
        LogUtil.d(TAG, "living stop");
    }

    /**
     * Asks the video encoder for a key frame; false when not living.
     */
    public synchronized boolean requestSyncFrame() {
        if (null == mVideoEncoder) {
            return false;
        }
        mVideoEncoder.requestSyncFrame();
        return true;
    }

    /**
     * Swaps front and back. An open camera is reopened with the other facing; onCameraChange
     * follows unless that open fails.
     */
    public synchronized void switchCamera() {
        CameraConfiguration old = mCameraConfiguration;
        mCameraConfiguration = new CameraConfiguration.Builder()
                .setFacing(old.facing == CameraConfiguration.Facing.BACK
                        ? CameraConfiguration.Facing.FRONT : CameraConfiguration.Facing.BACK)
                .setOrientation(old.orientation)
                .setPreview(old.height, old.width)
                .build();
        if (null != mCamera) {
            closeCamera();
            if (!openCamera()) {
                return;
            }
        }
        CameraListener listener = mCameraListener;
        if (null != listener) {
            listener.onCameraChange();
        }
    }

    /**
     * Turns the flash torch on when it is off, off when it is on. Nothing without an open camera.
     */
    public synchronized void switchTorch() {
        if (null == mCamera) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())
                ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(parameters);
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
        if (null == mVideoEncoder) {
            return;
        }
        EZMediaRecoder.OnCodecListener listener = mCodecListener;
        if (null != listener) {
            listener.onVideoYUV(data, mPreviewWidth, mPreviewHeight, mRotation, mFlip);
        }
        mVideoEncoder.offerFrame(data, mPreviewWidth, mPreviewHeight);
    }

    /**
     * Opens the camera with the configured facing and starts its NV21 preview on this view's
     * surface. Reports onOpenSuccess or onOpenFail.
     */
    private boolean openCamera() {
        CameraConfiguration configuration = mCameraConfiguration;
        int facing = configuration.facing == CameraConfiguration.Facing.FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            return openFail(CameraListener.CAMERA_NOT_SUPPORT);
        }
        try {
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(configuration.width, configuration.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            mRotation = displayRotation(info, configuration.orientation);
            mCamera.setDisplayOrientation(mRotation);
            mCamera.setPreviewDisplay(getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtil.e(TAG, "open camera " + cameraId + " failed: " + e);
            closeCamera();
            return openFail(CameraListener.CAMERA_OPEN_FAILED);
        }
        mPreviewWidth = configuration.width;
        mPreviewHeight = configuration.height;
        mFlip = facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        LogUtil.d(TAG, "camera " + cameraId + " open, rotation " + mRotation);
        CameraListener listener = mCameraListener;
        if (null != listener) {
            listener.onOpenSuccess();
        }
        return true;
    }

    private boolean openFail(int error) {
        EZMediaRecoder.collectCaptureAndEncodeError(10150);
        CameraListener listener = mCameraListener;
        if (null != listener) {
            listener.onOpenFail(error);
        }
        return false;
    }

    private void closeCamera() {
        if (null == mCamera) {
            return;
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * Preview rotation for a screen held as given (landscape: turned 90 degrees from a phone's
     * natural portrait); the front camera's preview is mirrored.
     */
    private static int displayRotation(Camera.CameraInfo info, CameraConfiguration.Orientation orientation) {
        int degrees = orientation == CameraConfiguration.Orientation.LANDSCAPE ? 90 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * H.264 encoder fed with the preview frames (NV21 turned into NV12); a drain thread hands its
     * output to the OnCodecListener.
     */
    private class VideoEncoder extends CodecEncoder {
        private final VideoConfiguration mConfiguration;
        private byte[] mNv12;
        private long mStartNs;

        VideoEncoder(VideoConfiguration configuration) {
            super("VideoEncoder", 10153);
            mConfiguration = configuration;
        }

        /**
         * False (error 10153 kept) when the encoder can't be had.
         */
        boolean start() {
            MediaFormat format = MediaFormat.createVideoFormat(mConfiguration.mime,
                    mConfiguration.width, mConfiguration.height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mConfiguration.maxBps);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mConfiguration.fps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mConfiguration.ifi);
            mStartNs = System.nanoTime();
            return startCodec(format);
        }

        /**
         * Queues one NV21 frame as NV12; dropped when the encoder has no free input buffer in time.
         */
        void offerFrame(byte[] nv21, int width, int height) {
            int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                return;
            }
            int ySize = width * height;
            int size = ySize * 3 / 2;
            if (null == mNv12 || mNv12.length != size) {
                mNv12 = new byte[size];
            }
            System.arraycopy(nv21, 0, mNv12, 0, ySize);
            // NV21 interleaves V,U after the Y plane; NV12 interleaves U,V.
            for (int i = ySize; i < size; i += 2) {
                mNv12[i] = nv21[i + 1];
                mNv12[i + 1] = nv21[i];
            }
            ByteBuffer input = mMediaCodec.getInputBuffer(index);
            input.clear();
            input.put(mNv12, 0, size);
            mMediaCodec.queueInputBuffer(index, 0, size, (System.nanoTime() - mStartNs) / 1000, 0);
        }

        void requestSyncFrame() {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mMediaCodec.setParameters(params);
        }

        @Override
        protected void onFormatChanged(MediaFormat format) {
            EZMediaRecoder.OnCodecListener listener = mCodecListener;
            if (null != listener) {
                listener.onVideoFormatChanged(format);
            }
        }

        @Override
        protected void onEncoded(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            EZMediaRecoder.OnCodecListener listener = mCodecListener;
            // The codec config buffer (SPS/PPS) goes out too: the stream needs it.
            if (null != listener) {
                listener.onVideoFrame(buffer, info);
            }
        }
    }
}
