/*
 * Records the outcome of one router check item as two flags, passed and failed, and carries them
 * through a Parcel as a two-element boolean array. WifiScanResult stores these by key and picks a
 * key whose entry has passed true and failed false.
 */
package com.baidu.dusecurity.module.wifi.routerconfig;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 路由器检测条目的执行结果
 * 
 */
public class RouterItemCheckResult implements Parcelable {
    /** 检测通过/未通过 */
    public boolean passed = false;
    
    /** 检测失败 */
    public boolean failed = false;
    
    @Override
    public int describeContents() {
        return 0;
    }

    /** 记得与Parcel构造函数中的读取顺序同步 */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        boolean[] fields = new boolean[] {passed, failed};
        out.writeBooleanArray(fields);
    }
    
    /** 记得与writeToParcel同步 */
    private RouterItemCheckResult(Parcel in) {
        // Length 2 matches the array written in writeToParcel; index 0 is passed, index 1 is
        // failed.
        boolean[] fields = new boolean[2];
        in.readBooleanArray(fields);
        passed = fields[0];
        failed = fields[1];
    }

    /**
     * Both flags start false, so a new result counts as neither passed nor failed.
     */
    public RouterItemCheckResult() {
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new RouterItemCheckResult(in);
        }
        
        @Override
        public final Object[] newArray(int size) {
            return new RouterItemCheckResult[size];
        }
    };

}
