/*
 * Drains the dispatcher's queue on the calling thread, handing each task and the dispatcher's
 * context to the five-thread pool as a CacheLoadRunnable.
 */
package com.baidu.brain.cache.datacache;

public final class DispatchLoop
  implements Runnable
{
  final CacheDispatcher dispatcher;
  
  public DispatchLoop(CacheDispatcher dispatcher)
  {
    this.dispatcher = dispatcher;
  }
  
  public final void run()
  {
    while (!this.dispatcher.stopped)
    {
      CacheTask task = this.dispatcher.requests.dequeue();
      if (task != null) {
        this.dispatcher.executor.execute(new CacheLoadRunnable(task, this.dispatcher.context));
      } else {
        // A null from dequeue ends the loop, just as setting stopped does.
        return;
      }
    }
  }
}
