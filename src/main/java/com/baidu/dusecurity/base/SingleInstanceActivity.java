/*
 * Finishes older instances so each concrete subclass keeps only its newest one. A static
 * WeakHashMap maps the class name to a weak reference to the latest instance. onCreate finishes
 * any earlier instance it finds and then records itself. onDestroy removes the entry only if it
 * still points to this activity.
 */
package com.baidu.dusecurity.base;

import android.os.Bundle;

import com.baidu.xsecurity.common.util.debug.DebugLog;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Parent class for all activities which should have only one instance.
 * 
 */
public abstract class SingleInstanceActivity extends MainActivity {
    /**
     * Shared by every subclass; the key is the runtime class name and the value is a WeakReference
     * to the newest instance, so the map does not keep an activity alive.
     */
    private static WeakHashMap instances;
    private String instanceKey;

    static {
        instances = new WeakHashMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new StringBuilder("==== onCreate").append(this.onSpanClick()).append(this.instanceKey);
        DebugLog.log();
        super.onCreate(savedInstanceState);
        final SingleInstanceActivity instance = this.onSpanClick();
        // Any earlier live instance of the same class is finished before this one takes its slot.
        if (instance != null) {
            instance.finish();
        }
        final WeakHashMap map = SingleInstanceActivity.instances;
        synchronized (map) {
            SingleInstanceActivity.instances.put(this.instanceKey, new WeakReference(this));
        }
    }

    /**
     * Sets instanceKey to the runtime class name on first use, so subclasses A and B get separate
     * slots and never finish each other; it returns null when there is no entry or the referent
     * has been collected.
     */
    private SingleInstanceActivity onSpanClick() {
        if (this.instanceKey == null) {
            this.instanceKey = this.getClass().getName();
        }
        final WeakReference ref = (WeakReference) SingleInstanceActivity.instances.get(this.instanceKey);
        if (ref != null) {
            return (SingleInstanceActivity) ref.get();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        new StringBuilder("==== onDestroy").append(this.onSpanClick());
        DebugLog.log();
        super.onDestroy();
        // The identity check is needed because a newer instance may already have replaced the
        // entry; removing it anyway would erase the newer one's registration.
        if (this.onSpanClick() == this) {
            final WeakHashMap map = SingleInstanceActivity.instances;
            synchronized (map) {
                SingleInstanceActivity.instances.remove(this.instanceKey);
            }
        }
    }
}
