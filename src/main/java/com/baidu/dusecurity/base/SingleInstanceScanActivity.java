/*
 * Finishes older instances so each concrete subclass keeps only its newest one, and inherits
 * ScanSupportActivity's lifecycle work. A static WeakHashMap maps the class name to a weak
 * reference to the latest instance. onCreate finishes the earlier one and records itself.
 * onDestroy clears the entry only if it still refers to this activity.
 */
package com.baidu.dusecurity.base;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.baidu.xsecurity.common.util.debug.DebugLog;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Parent class for all activities which should have only one instance and also support one tap clean.
 *
 */
@SuppressLint("Registered")
public class SingleInstanceScanActivity extends ScanSupportActivity {
    /**
     * Separate from SingleInstanceActivity's map, so the two hierarchies track their instances on
     * their own even when class names differ only by base.
     */
    private static WeakHashMap instances;
    private String instanceKey;

    static {
        instances = new WeakHashMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new StringBuilder("==== onCreate").append(this.getScreen()).append(this.instanceKey);
        DebugLog.log();
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, so the new instance is already in ActivityStack when the
        // older one is told to finish.
        final SingleInstanceScanActivity instance = this.getScreen();
        if (instance != null) {
            instance.finish();
        }
        final WeakHashMap map = SingleInstanceScanActivity.instances;
        synchronized (map) {
            SingleInstanceScanActivity.instances.put(this.instanceKey, new WeakReference(this));
        }
    }

    /**
     * The key is the concrete class name, set on the first call; it returns null both when there
     * is no entry and when the weak referent has been collected.
     */
    private SingleInstanceScanActivity getScreen() {
        if (this.instanceKey == null) {
            this.instanceKey = this.getClass().getName();
        }
        final WeakReference ref = (WeakReference) SingleInstanceScanActivity.instances.get(this.instanceKey);
        if (ref != null) {
            return (SingleInstanceScanActivity) ref.get();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        new StringBuilder("==== onDestroy").append(this.getScreen());
        DebugLog.log();
        super.onDestroy();
        // Only the instance that is still registered removes the entry, so a newer instance that
        // replaced this one keeps its slot.
        if (this.getScreen() == this) {
            final WeakHashMap map = SingleInstanceScanActivity.instances;
            synchronized (map) {
                SingleInstanceScanActivity.instances.remove(this.instanceKey);
            }
        }
    }
}
