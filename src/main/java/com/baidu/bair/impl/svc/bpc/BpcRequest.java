/*
 * Carries one request between processes as a Parcelable record. It holds a fresh UUID request ID,
 * timing fields, status, mode, time-to-live and an opaque payload Parcel. writeToParcel and
 * readFromParcel must keep exactly the same field order, because each reads back what the other
 * wrote by position. The payload is written as marshalled bytes and rebuilt into a new Parcel on
 * read. The listener field is never written, so copies and rebuilt requests have none.
 */
package com.baidu.bair.impl.svc.bpc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class BpcRequest implements Parcelable {
	/**
	 * RequestCache uses this to rebuild requests from the bytes it has stored.
	 */
	public static final Parcelable.Creator CREATOR = new RequestCreator();

	private String protocolVersion = "1.0";

	/**
	 * Defaults are status 0, mode 1 and a TTL of 1000*60*60*24 = 86,400,000 ms, which is 24 hours
	 * after createTime.
	 */
	public BpcRequest() {
		requestId = UUID.randomUUID().toString();
		createTime = System.currentTimeMillis();
		status = 0;
		mode = 1;
		ttl = 1000 * 60 * 60 * 24;
	}

	/**
	 * Copies by writing the source into a Parcel and reading it back, so the copy gets its own
	 * payload Parcel; the source's payload must be non-null, since writeToParcel marshals it.
	 */
	public BpcRequest(BpcRequest request) {
		Parcel parcel = Parcel.obtain();
		request.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);

		readFromParcel(parcel);
	}

	/**
	 * Field order here must mirror writeToParcel.
	 */
	private void readFromParcel(Parcel parcel) {
		this.protocolVersion = parcel.readString();
		this.requestId = parcel.readString();
		this.state = parcel.readInt();
		this.flags = parcel.readInt();
		this.handlerId = parcel.readInt();
		this.createTime = parcel.readLong();
		this.startTime = parcel.readLong();
		this.endTime = parcel.readLong();
		this.ttl = parcel.readLong();
		this.status = parcel.readInt();
		this.payload = Parcel.obtain();

		byte[] array = parcel.createByteArray();
		this.payload.unmarshall(array, 0, array.length);
		// Rewinds the payload so whoever reads it starts from its first value.
		this.payload.setDataPosition(0);
		this.version = parcel.readString();
		this.mode = parcel.readInt();
	}

	protected BpcRequest(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(protocolVersion);
		parcel.writeString(requestId);
		parcel.writeInt(state);
		parcel.writeInt(this.flags);
		parcel.writeInt(handlerId);
		parcel.writeLong(createTime);
		parcel.writeLong(startTime);
		parcel.writeLong(endTime);
		parcel.writeLong(ttl);
		parcel.writeInt(status);
		parcel.writeByteArray(payload.marshall());
		parcel.writeString(version);
		parcel.writeInt(mode);
	}

	/**
	 * Set to 1 by RequestScheduler.schedule and to 2 by CacheResponseHandler when a response
	 * arrives.
	 */
	int state;
	private int flags;
	long createTime;
	long startTime;
	long endTime;

	public String requestId;
	public int handlerId;
	public String version;
	public int status;
	public long ttl;
	public Parcel payload;

	public int mode;

	/**
	 * Not parceled; ResponseHandler calls it on the request that was originally scheduled.
	 */
	public RequestListener listener;
}
