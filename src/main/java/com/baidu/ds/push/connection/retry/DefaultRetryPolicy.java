/*
 * Turns a failure reason into a retry delay in seconds: 3 for reasons 1 and 2, and 3 for reason 0
 * except every third consecutive one, which returns 0 and restarts the count; any other reason
 * returns 0.
 */
package com.baidu.ds.push.connection.retry;

public class DefaultRetryPolicy implements RetryPolicy {
	private static final String TAG = DefaultRetryPolicy.class.getSimpleName();
	
	private int failCount = 0;

	@Override
	public final long getRetryDelay(int reason) {
		long delay = 0;
		
		if (reason == 0) {
			failCount += 1;
			
			if (failCount >= 3) {
				delay = 0;

				failCount = 0;	
			} else {
				delay = 3;
			}
		} else if (reason == 1){
			delay = 3;
		} else if (reason == 2) {
			delay = 3;
		}
		
        return delay;
	}

	@Override
	public final void reset() {
		failCount = 0;
	}
}
