package com.ys7.mobilesensor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ys7.mobilesensor.app.util.LogUtil;

/**
 * 未捕获异常处理
 */
public class MIUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "MobileSensor";
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
    private Context mContext;

    public MIUncaughtExceptionHandler(Context context) {
        LogUtil.d(TAG, "uncaught create");
        mContext = context;
        // Keeps the previous default handler. uncaughtException never delegates to it.
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtil.d(TAG, "uncaught exception. package name " + mContext.getPackageName());
        LogUtil.d(TAG, "uncaught exception. process name " + getProcessName(mContext));
        LogUtil.d(TAG, "uncaught exception. thread group name " + t.getThreadGroup().getName());
        e.printStackTrace();

        // Closes all tracked activities before the process is killed.
        BaseActivity.finishAllActivity();
        // new Thread -> Looper.prepare -> Looper.loop
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(MIUncaughtExceptionHandler.this.mContext, "应用出现异常，正在为您重启", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }).start();

        try {

            // Gives the toast about 2 seconds to show before the process is killed.
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            Log.e(TAG, "error : " + ex);
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 获取进程名字
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }
}
