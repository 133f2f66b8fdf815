package com.ys7.mobilesensor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.ys7.mobilesensor.app.util.LogUtil;

/**
 * 本地服务，同进程
 */
public class LocalService extends Service {

    /**
     * In-process half of a service pair. Each half binds the other and reacts when the link drops.
     */
    private static final String TAG = "MobileSensor-Daemon";

    public LocalBinder binder;
    private LocalConn conn;
    public ProcessService remoteBinder;

    /**
     * 开启service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "local: service started. ret " + super.onStartCommand(intent, flags, startId));
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.kjtech.app.N1";
            String channelName = "Channel One";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            notification = new Notification.Builder(getApplicationContext())
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("安心看护")
                    .setContentText("正在看护中")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(icon)
                    .build();
        }
        // Below O a blank Notification is used. The id 10001 is also used by RemoteService, which
        // runs in a separate process.
        startForeground(10001, notification);
        Intent intentRemote = new Intent(this, RemoteService.class);
        // conn is created in onCreate, which runs before onStartCommand.
        bindService(intentRemote, conn, BIND_IMPORTANT);
        // The system will not recreate this service after a kill. Recovery depends on the peer
        // service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance lets readyExit and postLoadInfo reach the peer. Until this runs it
        // is null, and those calls do nothing.
        instance = this;
        binder = new LocalBinder();
        if (conn == null) {
            conn = new LocalConn();
        }
        LogUtil.i(TAG, "local: service create.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "local: service destroy.");
        // Releases the binding made in onStartCommand.
        unbindService(conn);
        stopForeground(true);
    }

    private static LocalService instance;

    public static LocalService getInstance() {
        return instance;
    }

    /**
     * Asks RemoteService to end its process. Does nothing if the peer is not connected.
     */
    public static void readyExit() {
        LogUtil.i(TAG, "local: readyExit.");
        try {
            if (getInstance() != null && getInstance().remoteBinder != null) {
                getInstance().remoteBinder.exitService();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void postLoadInfo(String json) {
        if (getInstance() != null && getInstance().remoteBinder != null) {
            try {
                getInstance().remoteBinder.postLoadInfo(json);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binder handed to RemoteService. Its calls do nothing in this process.
     */
    class LocalBinder extends ProcessService.Stub {

        @Override
        public String getProcessName() {
            return "LocalService";
        }

        @Override
        public void postLoadInfo(String json) {

        }

        @Override
        public void exitService() {

        }

    }

    class LocalConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i(TAG, "local: service connect.");
            // Stores the proxy before it is used, so the static helpers can reach the peer.
            remoteBinder = ProcessService.Stub.asInterface(service);
            try {
                LocalService.getInstance().remoteBinder.postLoadInfo("");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The peer process went away, so it is started and bound again.
            LogUtil.i(TAG, "local: service disconnect.");
            Intent intent = new Intent(LocalService.this, RemoteService.class);
            startService(intent);
            bindService(new Intent(LocalService.this, RemoteService.class), conn, LocalService.BIND_IMPORTANT);
        }

    }

}
