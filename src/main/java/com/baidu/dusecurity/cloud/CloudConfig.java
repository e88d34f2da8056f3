/*
 * Lazily created, process-wide holder for cloud control settings. getInstance hands out one shared
 * object. initController fetches an ICloudController from SvcFramework and marks the object ready.
 * cloudListener writes the results it receives into the CloudPreferences SharedPreferences file,
 * and getString reads stored values back from the same file. That file is the only state the
 * listener and getString share, so a value appears only after a result with code 1 has been
 * handled.
 */
package com.baidu.dusecurity.cloud;

import android.content.Context;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.cloudcontrol.CloudControlResult;
import com.baidu.bair.ext.svc.cloudcontrol.ICloudController;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Application wide cloud control results access helper class
 *
 */
public class CloudConfig {

    /**
     * Instance of this object
     */
    private static volatile CloudConfig instance = null;
    /**
     * Context
     */
    public Context context;

    /**
     * Ready of this object
     */
    public AtomicBoolean ready = new AtomicBoolean(false);

    /**
     * Controller of this object
     */
    public ICloudController controller = null;

    /**
     * Set to 1000 by initController; not read anywhere in this class.
     */
    public int pollIntervalMs;

    public int cacheTtlMs;

    public int bufferSize;

    /**
     * Private constructor
     *
     * @param context context
     */
    private CloudConfig(Context context) {
        this.context = context;
    }

    /**
     * get instance of cloud configuration
     *
     * @param context context
     * @return cloud configuration
     */
    public static CloudConfig getInstance(Context context) {
        // Double-checked locking on the volatile field: only the first caller's context is kept,
        // and contexts passed later are ignored.
        if (instance == null) {
            synchronized (CloudConfig.class) {
                if (instance == null) {
                    instance = new CloudConfig(context);
                }
            }
        }
        return instance;
    }

    /**
     * Obtain the cloud controller; returns whether it is available
     */
    public final boolean initController() {
        // Once ready is true, it returns true without touching SvcFramework; while it is false,
        // every call tries again and reassigns the three tuning fields and the controller.
        if (!ready.get()) {
            synchronized (CloudConfig.class) {
                pollIntervalMs = 1000;
                cacheTtlMs = 1800000;
                bufferSize = 4094;
                controller = SvcFramework.getInstance().getCloudControlService().getCloudController(null);
                // A null controller leaves ready false and returns false, so the next call retries
                // the lookup.
                if (controller != null) {
                    ready.set(true);
                } else {
                    ready.set(false);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Handles each CloudControlResult in the list in turn; only results whose result field equals
     * 1 are applied, and the rest are skipped.
     */
    public ICloudController.IListener cloudListener = new ICloudController.IListener() {

        @Override
        public Boolean onCloudControlResult(List list) {
            for (Object objVal : list) {
                CloudControlResult result = (CloudControlResult) objVal;
                if (1 == result.result) {
                    // The result's newversion is stored as CloudVersion before its values are
                    // applied.
                    context.getApplicationContext()
                            .getSharedPreferences("CloudPreferences", Context.MODE_PRIVATE)
                            .edit().putInt("CloudVersion", result.newversion).apply();
                    for (Object objVal2 : result.values.keySet()) {
                        String key = (String) objVal2;
                        CloudControlResult.Value value = (CloudControlResult.Value) result.values.get(key);
                        // op 0 and op 1 both store v under k, op 2 removes k, and any other op is
                        // ignored; for example, a value with op 2 and k "x" deletes the stored
                        // "x". Each change is saved with its own apply().
                        switch (value.op) {
                            case 0:
                            case 1:
                                context.getApplicationContext()
                                        .getSharedPreferences("CloudPreferences", Context.MODE_PRIVATE).edit()
                                        .putString(value.k, value.v).apply();
                                break;
                            case 2:
                                context.getApplicationContext().getSharedPreferences("CloudPreferences", Context.MODE_PRIVATE).edit()
                                        .remove(value.k).apply();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Returns true no matter how many results were applied.
            return true;
        }
    };

    /**
     * Reads the application context's CloudPreferences, the file the listener writes, and returns
     * defaultValue until the key has been stored.
     */
    public final String getString(String key, String defaultValue) {
        return this.context.getApplicationContext().getSharedPreferences("CloudPreferences", Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
