/*
 * Process-wide singleton created lazily with double-checked locking; the volatile field makes the
 * constructed object, including its CardRegistry, visible to threads that skip the lock.
 */
package com.baidu.brain;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BrainManager {

  private static volatile BrainManager instance;

  public Context context;

  private AtomicBoolean initialized = new AtomicBoolean(false);

  private CardRegistry cardRegistry = null;

  private BrainManager() {
    super();
    cardRegistry = new CardRegistry();
  }

  public static BrainManager getInstance() {
    if (null == instance) {
      synchronized (BrainManager.class) {
        if (null == instance) {
          instance = new BrainManager();
        }
      }
    }
    return instance;
  }

}
