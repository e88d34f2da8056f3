/*
 * Prints the data string of every package-removal broadcast it receives, and prints one more line
 * when that string equals a single fixed value; the action and tag locals are computed but not
 * used.
 */
package com.baidu.ds.push.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushAPPMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String TAG = PushAPPMonitor.class.getSimpleName();
        String action = intent.getAction();
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String data=intent.getDataString();
                System.out.println(data);
                if(data.equals("com.baidu.sampleuser.pushsdkdemo2")){
                    System.out.println("demo2 is removed");
            }
        }
    }

}
