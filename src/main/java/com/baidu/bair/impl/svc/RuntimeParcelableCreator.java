/*
 * Rebuilds RuntimeParcelable objects from parcels and supplies typed arrays of them;
 * RuntimeParcelable exposes it as CREATOR.
 */
package com.baidu.bair.impl.svc;

import android.os.Parcel;
import android.os.Parcelable;

final class RuntimeParcelableCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new RuntimeParcelable(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RuntimeParcelable[size];
    }
}
