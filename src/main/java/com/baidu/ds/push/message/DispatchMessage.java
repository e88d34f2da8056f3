package com.baidu.ds.push.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content Data included
 *
 */
public class DispatchMessage implements Parcelable {
    public static int TYPE_1 = 1;
    public static int TYPE_2 = 2;
    public static int TYPE_3 = 3;

    public static int FLAG_MASK = 0xff;
    
    /**
     * Identifier for this object
     */
    public String key;

    /** Content type */
    public int code;
    /** payload data */
    public byte[] payload;

    /**
     * Constructor
     * 
     * @param p
     */
    protected DispatchMessage(Parcel p) {
        // Fields are read in the order writeToParcel writes them: code, then payload length, then
        // payload bytes.
        code = p.readInt();
        
        int len = p.readInt();
        // A zero or negative length leaves payload null.
        if (len > 0) {
            payload = new byte[len];
            p.readByteArray(payload);
        }
    }

    /**
     * Constructor
     * 
     * @param serviceId
     * @param type
     * @param payload
     */
    public DispatchMessage(String serviceId,int type,byte[] payload) {
        this.key = serviceId;
        this.code = type;
        this.payload = payload;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; key is not written, so it is null after
        // unparceling.
        dest.writeInt(code);

        // The length is written only for a non-null payload.
        if (payload != null) {
            dest.writeInt(payload.length);
            dest.writeByteArray(payload);
        }
    }

    /**
     * Constructing
     */
    public static final Parcelable.Creator<DispatchMessage> CREATOR = new Parcelable.Creator<DispatchMessage>() {
        @Override
        public DispatchMessage createFromParcel(final Parcel in) {
            // Unparceling goes through the protected Parcel constructor.
            return new DispatchMessage(in);
        }

        @Override
        public DispatchMessage[] newArray(final int size) {
            return new DispatchMessage[size];
        }
    };
}
