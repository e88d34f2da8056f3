/*
 * Service interface that returns a cloud controller for given app info.
 */
package com.baidu.bair.ext.svc.cloudcontrol;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.ISvc;

public interface ICloudControlSvc extends ISvc {
	
	public ICloudController getCloudController(AppSoftInfo appinfo);

}
