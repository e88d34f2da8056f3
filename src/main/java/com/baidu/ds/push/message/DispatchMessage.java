/*
 * Carries a typed byte payload between components through Android's Parcel mechanism. CREATOR
 * rebuilds an instance with the Parcel constructor, which must read fields in the order
 * writeToParcel writes them: type first, then the payload length, then its bytes. Only type and
 * the payload go into the parcel. target is set only by the public constructor.
 */
package com.baidu.ds.push.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content Data included
 *
 */
public class DispatchMessage implements Parcelable {
    public static int TYPE_NOTIFICATION = 1;
    public static int TYPE_MESSAGE = 2;
    /**
     * TYPE_CUSTOM shares the value 2 with TYPE_MESSAGE, so a type check cannot tell the two apart.
     */
    public static int TYPE_CUSTOM = TYPE_MESSAGE;

    public static int FLAG_MASK = 0xff;
    
    /**
     * Identifier for this object
     */
    public String target;

    /** Content type */
    public int type;
    /** payload data */
    public byte[] data;

    /**
     * Constructor
     * 
     * @param p
     */
    protected DispatchMessage(Parcel p) {
        type = p.readInt();
        
        int len = p.readInt();
        // A length of zero or less leaves data null, so an empty payload comes back as null rather
        // than an empty array.
        if (len > 0) {
            data = new byte[len];
            p.readByteArray(data);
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
        this.target = serviceId;
        this.type = type;
        this.data = payload;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);

        if (data != null) {
            // The length goes before the bytes because the Parcel constructor reads it first to
            // size the array that readByteArray fills.
            dest.writeInt(data.length);
            dest.writeByteArray(data);
        }
    }

    /**
     * Constructing
     */
    public static final Parcelable.Creator<DispatchMessage> CREATOR = new Parcelable.Creator<DispatchMessage>() {
        @Override
        public DispatchMessage createFromParcel(final Parcel in) {
            return new DispatchMessage(in);
        }

        @Override
        public DispatchMessage[] newArray(final int size) {
            return new DispatchMessage[size];
        }
    };
}
