/*
 * Static helpers that send info and error messages, tagged with TAG, to the SvcFramework log
 * service.
 */
package com.baidu.brain.card2;

import com.baidu.bair.ext.svc.SvcFramework;

public final class CardLog
{
  public static String TAG = "cardprovider:";
  
  public static void logError(String message)
  {
    SvcFramework.getInstance().getLogService().e(TAG, message);
  }
  
  public static void logInfo(String message)
  {
    SvcFramework.getInstance().getLogService().i(TAG, message);
  }
}
