package com.baidu.ds.push.connection.retry;

public interface RetryPolicy {
	
	/**
	 * 
	 * @param reason 重试原因
	 * @return
	 */
	public long getRetryDelay(int reason);
	
	public void reset();
}
