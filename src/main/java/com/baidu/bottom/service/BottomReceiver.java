/*
 * Handles a broadcast at most once per 30 seconds, and the timestamp advances even when a later
 * check returns early. A new bi is cached only when its a() returns true; it is then handed, with
 * this receiver and the context, to an r that is started. While a bi is cached, further broadcasts
 * are ignored until resetAnalyzer clears it.
 */
package com.baidu.bottom.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.mobstat.aa;
import com.baidu.mobstat.bi;
import com.baidu.mobstat.r;

public class BottomReceiver extends BroadcastReceiver {

  private static long lastReceiveTime = 0L;

  private static bi analyzer = null;

  public static bi resetAnalyzer() {
    analyzer = null;
    return analyzer;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    long currentReceiveTime = System.currentTimeMillis();

    // 距上次处理不足30秒则忽略本次广播
    long intervalReceive = currentReceiveTime - lastReceiveTime;
    if (intervalReceive < 30000L) {
      aa.a("No need to handle receiver due to time strategy");
      return;
    }
    lastReceiveTime = currentReceiveTime;
    if (analyzer != null) {
      aa.a("Bottom has alread analyzed.");
      return;
    }
    bi tempAnalyzer = new bi();
    if (tempAnalyzer.a()) {
      analyzer = tempAnalyzer;
      r task = new r(this, context, tempAnalyzer);
      task.start();
    }

  }
}
