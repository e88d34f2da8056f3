/*
 * Service that hands out a reporter for the given app's software info.
 */
package com.baidu.bair.ext.svc.report;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.ISvc;

public interface IReportSvc extends ISvc
{
    public abstract IReporter getReporter(AppSoftInfo appSoftInfo);
}
