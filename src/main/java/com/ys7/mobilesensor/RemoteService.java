package com.ys7.mobilesensor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * 远程 service - 独立进程
 */
public class RemoteService extends Service {

    /**
     * Runs in its own process. It holds a binding to LocalService and schedules an app relaunch
     * when that binding drops.
     */
    private static final String TAG = "MobileSensor-Daemon";
    private MIBinder binder;
    private MIConn conn;

    /**
     * 开启service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i(TAG, "remote: service started.");
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.kjtech.app.N2";
            String channelName = "Channel Two";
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
        // Same notification id as LocalService; the two services run in separate processes.
        startForeground(10001, notification);
        bindService(new Intent(this, LocalService.class), conn, BIND_IMPORTANT);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder must exist before onBind can return it.
        binder = new MIBinder();
        if (conn == null) {
            conn = new MIConn();
        }
        Log.i(TAG, "remote: service create.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "remote: service destroy.");
        unbindService(conn);
        stopForeground(true);
    }

    class MIBinder extends ProcessService.Stub {

        @Override
        public void exitService() {
            Log.i(TAG, "remote: service exit.");
            unbindService(conn);
            System.exit(0);
        }

        @Override
        public void postLoadInfo(String json) {
            Log.i(TAG, "remote: postLoadInfo: " + json);
        }

        @Override
        public String getProcessName() {
            return "RemoteService";
        }
    }

    class MIConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "remote: service connect.");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "remote: service disconnect.");
            restart();
        }
    }

    /**
     * service 异常重启
     */
    private void restart() {
        Log.i(TAG, "remote: service restart.");
        Intent intent = new Intent(getApplication().getApplicationContext(), CameraPreviewActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending restart, so repeated disconnects keep
        // only one scheduled launch.
        PendingIntent restartIntent = PendingIntent.getActivity(
                getApplication().getApplicationContext(), 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getApplication().getSystemService(
                Context.ALARM_SERVICE);
        // RTC does not wake the device. The launch fires 1 second later, or at the next wake after
        // that.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                restartIntent); // 1秒钟后重启应用
    }
}
