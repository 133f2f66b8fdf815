package com.ys7.mobilesensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ys7.mobilesensor.util.NetUtil;

public class NetWorkReceiver extends BroadcastReceiver {

    /**
     * Any received broadcast clears the network info cached in NetUtil.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NetUtil.INSTANCE.clearNetInfo();
    }
}
