/*
 * Contract for running a cloud-control check over a list of requests, each carrying a command id,
 * file version and extra string, with results delivered to a listener that can also be used to
 * cancel.
 */
package com.baidu.bair.ext.svc.cloudcontrol;

import java.util.List;

public abstract interface ICloudController {
	
	public   Boolean check(List req, int iTimeoutType, int iTimeout, int maxTryCount,IListener listener);
	public   Boolean cancel(IListener listener);

	/**
	 * a single cloud-control request
	 */
	public class CloudControlRequest {
		
		public int cmdid;

		public int fileversion;

		public String ext0;
		
		public CloudControlRequest(int cmd, int version,String ext0) {
			this.cmdid = cmd;
			this.fileversion = version;
			this.ext0=ext0;
		}
		
	}

	
	/**
	 * Receives the results of a cloud-control check.
	 */
	public interface IListener {
		public   Boolean onCloudControlResult(List items);

	}
}
