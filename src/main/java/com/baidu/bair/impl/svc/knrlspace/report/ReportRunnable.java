/*
 * Runs the background report loop. It sleeps on ReportCache's lock for nTimer milliseconds or
 * until notified, and sends quality statistics once more than 10 seconds have passed. It then
 * either flushes in-memory entries to files or, when online, uploads cached files to the runtime's
 * service URL. Each branch sets nTimer to 100 ms while work remains and to 10 minutes when idle,
 * offline or failing; an interrupt during the wait ends the loop.
 */
package com.baidu.bair.impl.svc.knrlspace.report;

import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;
import com.baidu.bair.impl.svc.userknrl.report.core.ReportStatistics;
import com.baidu.bair.impl.svc.userknrl.report.cache.ReportCache;

import java.io.File;
import java.util.Date;

public final class ReportRunnable implements Runnable
{
    //100毫秒
    private static int activeIntervalMs = 100;
    //10分钟
    private static int idleIntervalMs = 10*60*1000;
    //10秒
    private static int qualityIntervalMs = 10*1000;

	@Override
	public void run()
	{
	    // Starting at the active interval makes the first pass run within 100 ms; quality data is
	    // first sent more than 10 seconds after the thread starts.
	    int nTimer = activeIntervalMs;
	    long lastQualityTs = (new Date()).getTime();

        while (true) {
            // wait for the timer or a wake-up
            synchronized (ReportCache.getInstance().lock) {
                try {
                    // Released early by a notifyAll such as NetChangeListener's; an interrupt
                    // raised at any other point is still caught here, since wait throws at once
                    // when the interrupt flag is already set.
                    ReportCache.getInstance().lock.wait(nTimer);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

			//report quality data
            long currentTs = (new Date()).getTime();
            // Checked only once per wake, so while idling at 10 minutes the quality report can be
            // delayed that long.
            if( (currentTs - lastQualityTs) > qualityIntervalMs){
                ReportCache.getInstance().countStatistics();
                ReportStatistics.getInstance().report();
                SvcFrameworkImpl.InstanceHolder.get().getLogSvc().d("Bair_Report_ReportRunnable", "ReportStatistics.getInstance().pushQualityData()" +
                        (currentTs - lastQualityTs));
                lastQualityTs = currentTs;
            }

            // if the cache has entries, save them to file first
            if (!ReportCache.getInstance().isEmpty())
            {
                // Writing entries out takes priority over uploading; the short timer brings the
                // loop back quickly to save more or, once the cache is empty, to upload.
                ReportCache.getInstance().saveEntries();
                nTimer = activeIntervalMs;
                SvcFrameworkImpl.InstanceHolder.get().getLogSvc().d("Bair_Report_ReportRunnable", "saveCaches,set nTimer:" + nTimer);
            }
            else
            {
                //clear expired cache first
                ReportCache.getInstance().clearExpired();
                // When the net type masked with 0xffe is zero, the loop skips uploading and waits
                // the idle interval, which a network change notification can cut short.
                if ( (SvcFrameworkImpl.InstanceHolder.get().getNetMonitorSvc().getCurNetType() &
                		0xffe ) == 0)
                {
                    nTimer = idleIntervalMs;
                    SvcFrameworkImpl.InstanceHolder.get().getLogSvc().d("Bair_Report_ReportRunnable", "check network not connected,set nTimer:" + nTimer);
                    continue;
                }
                SvcFrameworkImpl.InstanceHolder.get().getLogSvc().d("Bair_Report_ReportRunnable", "check network connected");


                boolean hasCacheFile = false;
                File dir = new File( ReportCache.getInstance().cacheDir );
                // list() returns null when the directory is missing or cannot be read, which is
                // treated the same as empty.
                String[] files = dir.list();
                if ( (files == null) || (files.length == 0) )
                {
                    hasCacheFile = false;
                }
                else
                {
                    hasCacheFile = true;
                }

                if (hasCacheFile)
                {
                    // The result code of this upload chooses the next timer.
                    int ret = ReportCache.getInstance().reportCached(
                    		SvcFrameworkImpl.InstanceHolder.get().runtime.getServiceUrl());
                    if (ret == ReportCache.RESULT_SUCCESS)
                    {
                        nTimer = activeIntervalMs;
                        SvcFrameworkImpl.InstanceHolder.get().getLogSvc()
                        .d("Bair_Report_ReportRunnable", "reportOne success,set nTimer:" + nTimer);
                    }
                    else if (ret == ReportCache.RESULT_FAILED)
                    {
                        nTimer = idleIntervalMs;
                        SvcFrameworkImpl.InstanceHolder.get().getLogSvc()
                        .d("Bair_Report_ReportRunnable", "reportOne failed,set nTimer:" + nTimer);
                    }
                    else if (ret == ReportCache.RESULT_NO_FILES)
                    {
                        SvcFrameworkImpl.InstanceHolder.get().getLogSvc()
                        .d("Bair_Report_ReportRunnable", "reportOne no mission");
                        // If packageCacheFiles succeeds the loop comes back after 100 ms to report
                        // again; otherwise it idles for 10 minutes.
                        if (ReportCache.getInstance().packageCacheFiles())
                        {
                            nTimer = activeIntervalMs;
                            SvcFrameworkImpl.InstanceHolder.get().getLogSvc()
                        	.d("Bair_Report_ReportRunnable", "pack cache success,set nTimer:" + nTimer);
                        }
                        else
                        {
                            nTimer = idleIntervalMs;
                            SvcFrameworkImpl.InstanceHolder.get().getLogSvc()
                        	.d("Bair_Report_ReportRunnable", "no cache need to send,set nTimer:" + nTimer);
                        }
                    }
                    else if(ret == ReportCache.RESULT_BODY_ERROR)
                    {
                    	// Body and header errors leave nTimer unchanged, so the next wait uses
                    	// whatever interval the previous pass set.
                    	SvcFrameworkImpl.InstanceHolder.get().getLogSvc()
                        .d("Bair_Report_ReportRunnable", "packet parse body error,abandon it");
                    }
                    else if(ret == ReportCache.RESULT_HEADER_ERROR)
                    {
                    	SvcFrameworkImpl.InstanceHolder.get().getLogSvc()
                        .d("Bair_Report_ReportRunnable", "packet parse header error,abandon it");
                    }
                }
                else
                {
                    nTimer = idleIntervalMs;
                    SvcFrameworkImpl.InstanceHolder.get().getLogSvc().d("Bair_Report_ReportRunnable", "no mission,set nTimer:" + nTimer);
                }
            }
        }
	}

}
