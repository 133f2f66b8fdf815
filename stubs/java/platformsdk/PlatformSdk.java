/* Plain stand-in for the platform SDK (device SDK + vendor cloud), not the real one. */
package platformsdk;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ys7.mobilesensor.platformmng.EzNativeCallback;
import com.ys7.mobilesensor.platformmng.EzPreviewCallback;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device SDK behind NativeApi (native-lib.c hands every call here) and the cloud it talks to.
 * The SDK part keeps what the app sends; the cloud part (bindUser ... flipCamera) answers through
 * the callbacks the app gave to setCallback, on the caller's thread.
 */
public final class PlatformSdk {
    private static final String TAG = "PlatformSdk";
    /** startNative: the dev_path file can't be read as JSON. */
    public static final int ERR_DEV_PATH = -2;
    /** startNative: dev_path lacks the product key, device name or licence. */
    public static final int ERR_DEV_INFO = -3;
    private static final long CONNECT_MS = 200;

    private static volatile EzNativeCallback nativeCb;
    private static volatile EzPreviewCallback previewCb;
    private static volatile boolean logEnabled;
    private static volatile String devPath, devId, devMasterKey, serverName, identifyCode;
    private static volatile int serverPort;
    private static volatile boolean running, online;
    private static volatile String userId = "";
    private static volatile boolean avCoderStarted;
    private static final Set<Integer> previewLines = new HashSet<>();
    private static final List<String> statusReports = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> alarms = Collections.synchronizedList(new ArrayList<>());
    private static final Map<Integer, List<byte[]>> frames = new ConcurrentHashMap<>();
    private static final Map<Long, BcdDetector> detectors = new ConcurrentHashMap<>();
    private static long lastBcdHandle;

    private PlatformSdk() {
    }

    // ---- device SDK: NativeApi calls

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    /** Kept only: the stand-in writes no debug file. */
    public static void setDebugFile(String path) {
    }

    public static void setCallback(EzNativeCallback nativeCB, EzPreviewCallback previewCB) {
        nativeCb = nativeCB;
        previewCb = previewCB;
    }

    /**
     * Returns 0 when dev_path holds a product key, device name and licence, else ERR_DEV_PATH or
     * ERR_DEV_INFO. On 0 a connect thread reports the device online and the bound user id ("" when
     * none) once this has returned.
     */
    public static synchronized int startNative(String devPath, String devId, String devMasterKey,
                                               String serverName, int serverPort, String identifyCode) {
        PlatformSdk.devPath = devPath;
        PlatformSdk.devId = devId;
        PlatformSdk.devMasterKey = devMasterKey;
        PlatformSdk.serverName = serverName;
        PlatformSdk.serverPort = serverPort;
        PlatformSdk.identifyCode = identifyCode;
        JsonObject info;
        try {
            info = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(devPath)), StandardCharsets.UTF_8),
                    JsonObject.class);
        } catch (IOException | RuntimeException e) {
            log("dev_path unreadable: " + e);
            return ERR_DEV_PATH;
        }
        if (info == null) {
            log("dev_path empty");
            return ERR_DEV_PATH;
        }
        if (isBlank(info.get("dev_productKey")) || isBlank(info.get("dev_deviceName"))
                || isBlank(info.get("dev_deviceLicense"))) {
            log("dev_path lacks product key, device name or licence");
            return ERR_DEV_INFO;
        }
        running = true;
        new Thread(() -> {
            synchronized (PlatformSdk.class) {
                // entered only once startNative has returned
            }
            try {
                // the round trip to the cloud, which a real connect takes at least
                Thread.sleep(CONNECT_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (!running) {
                return;
            }
            online = true;
            log("online as " + info.get("dev_deviceName").getAsString());
            nativeCb.OnDeviceOnline();
            nativeCb.OnSetUserId(userId);
        }, "PlatformSdk-connect").start();
        return 0;
    }

    public static void stopNative() {
        running = false;
        online = false;
    }

    /** Adds the line; 1 when it is the first one (the app then starts camera and coder), else 0. */
    public static synchronized int startPreview(int previewId) {
        previewLines.add(previewId);
        return previewLines.size() == 1 ? 1 : 0;
    }

    public static synchronized int stopPreview(int previewId) {
        previewLines.remove(previewId);
        return 0;
    }

    public static synchronized void stopAllPreview() {
        previewLines.clear();
    }

    public static synchronized int getPreviewLines() {
        return previewLines.size();
    }

    public static int statusReport(String status) {
        statusReports.add(status);
        return 0;
    }

    public static void pushAlarm(String alarmPushJson, int jsonLen) {
        alarms.add(alarmPushJson);
    }

    /** type 1: video, 2: audio; the first len bytes are kept. */
    public static void sendAVData(byte[] data, int len, int type, long timeStamp) {
        getFrames(type).add(Arrays.copyOf(data, len));
    }

    /** Kept only: the stand-in's stream is not encrypted. */
    public static void setEncrypt(String key) {
    }

    public static int startAVCoder(String encryptKey) {
        avCoderStarted = true;
        return 0;
    }

    public static void stopAVCoder() {
        avCoderStarted = false;
    }

    /** Kept only: this cloud has no image storage to hand out upload urls for. */
    public static void getImgUploadUrls(String requestInfo) {
    }

    /** Starts a detector on the app's bcd_local_socket; returns its handle (> 0). */
    public static synchronized long createBcdDetect() {
        BcdDetector detector = new BcdDetector(++lastBcdHandle);
        detectors.put(lastBcdHandle, detector);
        detector.start();
        return lastBcdHandle;
    }

    public static void destroyBcdDetect(long bcdID) {
        BcdDetector detector = detectors.remove(bcdID);
        if (detector != null) {
            detector.finish();
        }
    }

    // ---- what the app sent, for tests and the start command

    public static String getDevPath() { return devPath; }
    public static String getDevId() { return devId; }
    public static String getDevMasterKey() { return devMasterKey; }
    public static String getServerName() { return serverName; }
    public static int getServerPort() { return serverPort; }
    public static String getIdentifyCode() { return identifyCode; }
    public static boolean isRunning() { return running; }
    /** True from the connect thread's online report until stopNative or goOffline. */
    public static boolean isOnline() { return online; }
    public static boolean isAvCoderStarted() { return avCoderStarted; }
    public static List<String> getStatusReports() { return statusReports; }
    public static List<String> getAlarms() { return alarms; }
    /** Frames of a type (1 video, 2 audio) in arrival order; its size is the count. */
    public static List<byte[]> getFrames(int type) {
        return frames.computeIfAbsent(type, t -> Collections.synchronizedList(new ArrayList<>()));
    }

    // ---- cloud side: each needs the device online (IllegalStateException otherwise)

    /** A user binds the device: OnSetUserId(userId), remembered for the next start. */
    public static void bindUser(String userId) {
        requireOnline();
        PlatformSdk.userId = userId;
        nativeCb.OnSetUserId(userId);
    }

    public static void unbindUser() {
        bindUser("");
    }

    public static void findMe() {
        requireOnline();
        nativeCb.OnFindMe();
    }

    public static void goOffline() {
        requireOnline();
        online = false;
        nativeCb.OnDeviceOffline();
    }

    /** A viewer opens preview session sid; returns the app's answer (1st line: the coder's result). */
    public static int openPreview(int sid) {
        requireOnline();
        return previewCb.onStartPreview(sid);
    }

    public static void closePreview(int sid) {
        requireOnline();
        previewCb.onStopPreview(sid);
    }

    public static int requestIFrame() {
        requireOnline();
        return previewCb.onForceIFrame();
    }

    public static void flipCamera() {
        requireOnline();
        previewCb.onFlipCamera();
    }

    private static void requireOnline() {
        if (!online) {
            throw new IllegalStateException("device not online");
        }
    }

    private static boolean isBlank(JsonElement e) {
        return e == null || e.isJsonNull() || e.getAsString().isEmpty();
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }

    /*
     * Baby-cry detector, a plain loudness rule rather than a cry model: it reads the PCM the app
     * writes to the "bcd_local_socket" local socket (mono, 16-bit little-endian, taken at 16000 Hz
     * as in AudioParam) in 100 ms blocks, and calls OnBcdDetectionCB(1) each time the RMS of 10
     * blocks in a row (1 s of audio) is above LOUD_RMS (about -21 dBFS).
     */
    private static final class BcdDetector extends Thread {
        private static final int SAMPLE_RATE = 16000;
        private static final int BLOCK_SAMPLES = SAMPLE_RATE / 10;
        private static final int LOUD_BLOCKS = 10;
        private static final double LOUD_RMS = 3000;
        private final LocalSocket socket = new LocalSocket();
        private volatile boolean stopped;

        BcdDetector(long handle) {
            super("PlatformSdk-bcd-" + handle);
        }

        @Override
        public void run() {
            byte[] block = new byte[BLOCK_SAMPLES * 2];
            int loudBlocks = 0;
            try {
                socket.connect(new LocalSocketAddress("bcd_local_socket"));
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (!stopped) {
                    in.readFully(block);
                    long sum = 0;
                    for (int i = 0; i < block.length; i += 2) {
                        int s = (short) ((block[i] & 0xff) | (block[i + 1] << 8));
                        sum += (long) s * s;
                    }
                    loudBlocks = Math.sqrt((double) sum / BLOCK_SAMPLES) > LOUD_RMS ? loudBlocks + 1 : 0;
                    if (loudBlocks == LOUD_BLOCKS) {
                        loudBlocks = 0;
                        nativeCb.OnBcdDetectionCB(1);
                    }
                }
            } catch (IOException e) {
                // the app closed its end, or finish() closed ours
                log(getName() + " ended: " + e);
            } finally {
                finish();
            }
        }

        void finish() {
            stopped = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
