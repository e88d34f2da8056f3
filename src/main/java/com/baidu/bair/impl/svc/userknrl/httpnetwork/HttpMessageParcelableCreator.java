/*
 * Parcelable.Creator behind HttpMessageParcelable.CREATOR: it rebuilds an instance from a Parcel
 * through the reading constructor and allocates typed arrays.
 */
package com.baidu.bair.impl.svc.userknrl.httpnetwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: HttpMessageParcelableCreator
 */
final class HttpMessageParcelableCreator implements Parcelable.Creator {
    
    @Override
    public final Object createFromParcel(Parcel in) {
        return new HttpMessageParcelable(in);
    }

    
    @Override
    public final Object[] newArray(int size) {
        return new HttpMessageParcelable[size];
    }
}
