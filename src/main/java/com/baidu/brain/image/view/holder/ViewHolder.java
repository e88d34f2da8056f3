/*
 * Wraps a view in a weak reference so pending loads do not keep it alive, and reads integer fields
 * of ImageView by reflection.
 */
package com.baidu.brain.image.view.holder;

import android.view.View;
import android.widget.ImageView;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.log.ILogSvc;
import com.baidu.brain.image.BrainLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public final class ViewHolder {
    public Reference viewRef;

    public ViewHolder(View view) {this.viewRef = new WeakReference(view);}

    public final View getView() {
        return (View) this.viewRef.get();
    }

    /**
     * Looks the field up on ImageView itself, so the object must be an ImageView or a subclass; it
     * returns the value only when it is between 1 and 2147483646, and 0 otherwise.
     */
    public static int readIntField(Object object, String fieldName) {
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int v = Integer.valueOf(((Integer) field.get(object)).intValue()).intValue();
            if ((v > 0) && (v < 2147483647)) {
                return v;
            }
        } catch (Exception e) {
            ILogSvc logSvc = SvcFramework.getInstance().getLogService();
            StringWriter stringWriter = new StringWriter(1024);
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            printWriter.close();
            logSvc.e("brainCache", BrainLog.format("ViewHolder", "get image view field value error Exception: " + stringWriter.toString()));
        }
        return 0;
    }
}
