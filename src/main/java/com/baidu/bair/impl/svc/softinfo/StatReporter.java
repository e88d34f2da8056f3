/*
 * Reports an app's software details by writing an event code, the number 10, the soft id, version,
 * language, supply id and extra text into a parcel. The parcel is then scheduled on the bpc
 * service with handler id 2 and mode 2.
 */
package com.baidu.bair.impl.svc.softinfo;

import android.os.Parcel;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

/**
 * 
 *          <p>
 *          此类用于上报APP软件信息：如 软件id，软件版本，语言，渠道号及附加信息
 * 
 */

public final class StatReporter {
    private static StatReporter instance = new StatReporter();

    private StatReporter() {
    }

    public static StatReporter getInstance() {
        return instance;
    }

    public static void reportInfo(int evt, AppSoftInfo softinfo,
            String extraInfo) {
        BpcRequest req = new BpcRequest();
        final Parcel p = Parcel.obtain();
        // Parcel fields are read back in the order they were written, so the handler depends on
        // this exact sequence; softinfo must not be null.
        p.writeInt(evt);
        p.writeInt(10);
        p.writeString(softinfo.getSoftid());
        p.writeString(softinfo.getSoftversion());
        p.writeString(softinfo.getAppLang());
        p.writeString(softinfo.getSupplyid());
        p.writeString(extraInfo);
        p.setDataPosition(0);
        req.payload = p;
        req.handlerId = 2;
        req.mode = 2;
        SvcFrameworkImpl.SvcFrameworkHolder.getInstance().bpcService.schedule(req);
    }
}
