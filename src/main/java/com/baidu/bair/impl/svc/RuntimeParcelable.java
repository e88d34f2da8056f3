/*
 * Carries an AppRuntime's logging and mode settings across a binder call. writeToParcel writes
 * five values and the Parcel constructor reads them back in the same order. The constructor builds
 * a fresh AppRuntime around the context held by the BairServiceStub singleton. CREATOR is what the
 * framework uses to rebuild instances.
 */
package com.baidu.bair.impl.svc;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.bair.ext.AppRuntime;

public class RuntimeParcelable implements Parcelable {
    
    public AppRuntime runtime;
    public RuntimeParcelable(AppRuntime runtime) {
        this.runtime = runtime;
    }

    public static final Parcelable.Creator CREATOR = new RuntimeParcelableCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    protected RuntimeParcelable(Parcel in) {
        this.runtime = new AppRuntime(BairServiceStub.getInstance(null).context);
//        在AppRuntime结构改变时，修改此处。保持各个属性序列化及反序列化的“对应”
        runtime.setLogEnable((Boolean) in.readValue(boolean.class.getClassLoader()));
        runtime.setLogLevel(in.readInt());
        runtime.setLogType(in.readInt());
        runtime.setIsInternalMode((Boolean) in.readValue(boolean.class.getClassLoader()));
        runtime.setServiceSelfProtectedEnable((Boolean) in.readValue(boolean.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three booleans go through writeValue, which adds a type tag, so readValue returns a
        // Boolean for the casts on the reading side.
        dest.writeValue(this.runtime.getLogEnable());
        dest.writeInt(this.runtime.getLogLevel());
        dest.writeInt(this.runtime.getLogType());
        dest.writeValue(this.runtime.getIsInternalMode());
        dest.writeValue(this.runtime.getServiceSelfProtectedEnable());
    }

}
