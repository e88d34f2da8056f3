/*
 * Holds one scanned Wi-Fi network's state (encryption, connection, router-check results keyed by
 * integer, scan time) and can be carried through a Parcel. pickChannel turns that state into an
 * integer code: fixed codes for open or unchecked networks, otherwise a key taken from
 * routerResults. writeToParcel and the private Parcel constructor must keep the same field order,
 * and CREATOR uses that constructor to rebuild instances.
 */
package com.baidu.dusecurity.module.wifi.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.dusecurity.module.wifi.routerconfig.RouterItemCheckResult;

import java.util.HashMap;
import java.util.Map;

public class WifiScanResult implements Parcelable {
    public boolean encrypted = false;
    public boolean hidden = false;
    public boolean connected = false;
    
    /** 路由器检测相关信息 */
    public boolean routerChecked = false;
    /**
     * capabilities is only tested for null, in pickChannel.
     */
    public String capabilities = null;
    /**
     * It is written with writeMap, so each RouterItemCheckResult value is flattened through its
     * own Parcelable writing.
     */
    public Map<Integer, RouterItemCheckResult> routerResults;
    
    /** 扫描时间 */
    public long scanTime;
    
    @SuppressLint("UseSparseArrays")
    public WifiScanResult() {
        routerResults = new HashMap<Integer, RouterItemCheckResult>();
    }
    
    /**
     * 未加密时返回128或320；已加密且已检测时返回第一个通过且未失败的检测项的键，没有则返回-1；
     * 已加密但未检测时返回256。
     * 
     * @return 结果代码
     */
    public final int pickChannel() {
        // Stays -1 when an encrypted, checked network has no entry with passed true and failed
        // false, and also when the map is empty.
        int channel = -1;
        if (!encrypted) { // 未加密
            if (capabilities == null) {
                channel = 0x080;
            } else {
                channel = 0x140;
            }
        } else if (routerChecked) {
            // HashMap gives no set iteration order, so when several entries qualify, which key is
            // returned does not follow insertion order. A null value in the map would throw at the
            // field read below.
            for (Integer c : routerResults.keySet()) {
                RouterItemCheckResult r = routerResults.get(c);
                if (r.passed && !r.failed) {
                    channel = c.intValue();
                    break;
                }
            }
        } else {
            channel = 0x100;
        }
        return channel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // hidden and capabilities are not written, so an instance rebuilt from the Parcel has
        // hidden false and capabilities null.
        boolean[] fields = new boolean[] {encrypted, connected, routerChecked};
        out.writeBooleanArray(fields);
        out.writeLong(scanTime);
        out.writeMap(routerResults);
    }

    private WifiScanResult(Parcel in) {
        // The length 3 must match the array written by writeToParcel, or reading the array fails.
        boolean[] fields = new boolean[3];
        in.readBooleanArray(fields);
        encrypted = fields[0];
        connected = fields[1];
        routerChecked = fields[2];
        scanTime = in.readLong();
        // This class's loader lets the map values be rebuilt as RouterItemCheckResult through its
        // CREATOR.
        routerResults = in.readHashMap(getClass().getClassLoader());
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new WifiScanResult(in);
        }
        
        @Override
        public final Object[] newArray(int size) {
            return new WifiScanResult[size];
        }
    };
}
