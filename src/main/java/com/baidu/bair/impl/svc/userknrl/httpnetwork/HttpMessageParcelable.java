/*
 * Carries an HttpMessage plus flags, start time, end time and timeout across a Parcel.
 * writeToParcel writes the four header values, then either 1 followed by the message fields or a
 * lone 0. The protected Parcel constructor reads them back in that exact order, so both sides must
 * change together. CREATOR rebuilds instances through that constructor.
 */
package com.baidu.bair.impl.svc.userknrl.httpnetwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.bair.ext.svc.httpnetwork.HttpMessage;

/**
 * @ClassName: HttpMessageParcelable
 */
public class HttpMessageParcelable implements Parcelable {
    public static final Parcelable.Creator CREATOR = new HttpMessageParcelableCreator();
    public HttpMessage message;
    public int flags = 0;
    public long startTime;
    public long endTime;
    public long timeout;

    protected HttpMessageParcelable(Parcel in) {
        flags = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        timeout = in.readLong();
        // read HttpMessage
        if (1 == in.readInt()) {
            // Only reached when the marker is 1; otherwise message stays null.
            message = new HttpMessage();
            message.what = in.readInt();
            message.message = in.readString();
            message.bytes = in.createByteArray();
            message.taskTag = in.readString();
            message.bToMem = (Boolean) in.readValue(boolean.class.getClassLoader());
        }
    }

    /**
     * flags, startTime, endTime and timeout stay 0 until set through their public fields.
     */
    public HttpMessageParcelable(HttpMessage message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the flags field, not the flags argument.
        dest.writeInt(this.flags);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(timeout);
        // HttpMessage
        if (message != null) {
            // flag
            dest.writeInt(1);
            // save what
            dest.writeInt(message.what);
            // save message
            dest.writeString(message.message);
            // save bytes
            dest.writeByteArray(message.bytes);
            // save taskTag
            dest.writeString(message.taskTag);
            // save bToMem
            dest.writeValue(message.bToMem);
        } else {
            // flag
            dest.writeInt(0);
        }
    }
}
