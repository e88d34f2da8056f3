/*
 * Holds what DispatchLoop needs to drain a task queue: the queue, a fixed pool of five worker
 * threads and the context passed to each load task.
 */
package com.baidu.brain.cache.datacache;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CacheDispatcher
{
  Context context;
  ExecutorService executor;
  TaskQueue requests;
  /**
   * DispatchLoop checks this before each dequeue; setting it ends the loop.
   */
  public boolean stopped = false;
  
  public CacheDispatcher(TaskQueue requests, Context context)
  {
    this.requests = requests;
    this.executor = Executors.newFixedThreadPool(5);
    this.context = context;
  }
}
