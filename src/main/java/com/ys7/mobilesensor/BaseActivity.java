package com.ys7.mobilesensor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.ys7.mobilesensor.statistics.KilledMonitor;

import java.util.ArrayList;

/**
 * Base for screens. It keeps a static list of live activities in creation order.
 */
public class BaseActivity extends AppCompatActivity {

    protected static ArrayList<Activity> sActivityList = new ArrayList<Activity>();

    @Override
    protected void onRestart() {
        super.onRestart();
        KilledMonitor.INSTANCE.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivityList.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity by identity. The loop breaks right after the removal, so it never
        // keeps iterating over the changed list.
        for (Context context : sActivityList) {
            if (context == this) {
                sActivityList.remove(context);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the most recently created activity that is still alive. It throws if the list is
     * empty.
     */
    public static Context getTopActivity() {
        return sActivityList.get(sActivityList.size() - 1);
    }

    public static void finishAllActivity() {
        // Walks from newest to oldest. finish only leads to removal later in onDestroy, so the
        // indexes stay valid during the loop.
        for (int i = sActivityList.size() -1 ; i >= 0; i--) {
            sActivityList.get(i).finish();
        }
    }

    protected boolean hasThePermission(NeededPermissionEnum permission) {
        return ContextCompat.checkSelfPermission(getApplicationContext(), permission.mValue) == PackageManager.PERMISSION_GRANTED;
    }

    protected enum NeededPermissionEnum {
        /**
         * 10000 is the request code paired with this permission.
         */
        CAMERA("android.permission.CAMERA", 10000);

        public int mRequestCode;
        public String mValue;

        NeededPermissionEnum(String permission, int code) {
            mValue = permission;
            mRequestCode = code;
        }
    }
}
