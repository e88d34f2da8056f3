/*
 * Creator behind HttpRequestParcel.CREATOR: it builds an HttpRequestParcel from a Parcel through
 * its reading constructor and allocates arrays of that type.
 */
package com.baidu.bair.impl.svc.userknrl.httpnetwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: HttpRequestParcelCreator
 */
final class HttpRequestParcelCreator implements Parcelable.Creator {
    
    @Override
    public final Object createFromParcel(Parcel in) {
        return new HttpRequestParcel(in);
    }

    
    @Override
    public final Object[] newArray(int size) {
        return new HttpRequestParcel[size];
    }
}
