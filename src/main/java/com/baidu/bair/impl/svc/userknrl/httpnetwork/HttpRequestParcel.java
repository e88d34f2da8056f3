/*
 * Moves an HttpRequest across a Parcel field by field, and the reading side rebuilds the request
 * through its setters. writeToParcel writes the flags field, then a 1 or 0 presence marker, then
 * each request property in a fixed sequence. The Parcel constructor reads them back in that same
 * sequence, so adding, removing or reordering a value on one side alone shifts every later read.
 * Optional groups (string body, key stores) always fill the same number of slots, keeping the
 * layout fixed. CREATOR builds instances through HttpRequestParcelCreator.
 */
package com.baidu.bair.impl.svc.userknrl.httpnetwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.bair.ext.svc.httpnetwork.HttpRequest;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.util.HashMap;

/**
 * @ClassName: HttpRequestParcel
 */
public class HttpRequestParcel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new HttpRequestParcelCreator();
    public HttpRequest request;
    public int flags = 0;

    public HttpRequestParcel(HttpRequest request) {
        this.request = request;
    }

    /**
     * Accepts only the layout writeToParcel produces; if the presence marker after flags is not 1,
     * request stays null and no further values are read.
     */
    protected HttpRequestParcel(Parcel in) {
        flags = in.readInt();
        if (1 == in.readInt()) {
            request = new HttpRequest();
            // read tag
            request.setTag(in.readString());
            // read url
            request.setUrl(in.readString());
            // read downLoadFilePath
            request.setDownLoadFilePath(in.readString());
            // read uploadFilePath
            request.setUploadFilePath(in.readString());
            // read StringBody
            String key = in.readString();
            String value = in.readString();
            // Both parts are passed on even when they are the two nulls written for a request
            // without a string body.
            request.setStringBody(key, value);
            // read bytesBody
            int length = in.readInt();
            // -1 (no body) and 0 leave the byte body unset. Otherwise the buffer is sized from
            // this length, and readByteArray reads the array that writeByteArray stored next,
            // whose own stored length must equal it; a 5-byte body reads as 5, then the 5 bytes.
            if (length > 0) {
                byte[] buff = new byte[length];
                in.readByteArray(buff);
                request.setBytesBody(buff);
            }
            // read Headers
            request.setHeaders(in.readHashMap(HashMap.class.getClassLoader()));
            // read Params
            request.setParams(in.readHashMap(HashMap.class.getClassLoader()));
            // read executingNetType
            request.setExecutingNetType(in.readInt());
            // read timeout
            request.setForceTimeout(in.readLong());
            // read overWrite
            request.setOverwrite((Boolean) in.readValue(boolean.class.getClassLoader()));
            // read privateKeys
            try {
                // All three strings are read before KeyStore.getInstance, so the slots are
                // consumed even when it throws. The three nulls written for a request without
                // private keys make getInstance throw IllegalArgumentException for the missing
                // provider, and the catch leaves private keys unset.
                String keyStoreType = in.readString();
                String keyStoreProvider = in.readString();
                String keyStorePassword = in.readString();
                KeyStore privateKeys = KeyStore.getInstance(keyStoreType, keyStoreProvider);
                request.setPrivateKeys(privateKeys, keyStorePassword);
            } catch (KeyStoreException | NoSuchProviderException | IllegalArgumentException | NullPointerException e) {
            }
            // read privateCertificates
            try {
                // Same scheme with two slots; the nulls written without certificates fail in
                // getInstance and leave certificates unset.
                String keyStoreType = in.readString();
                String keyStoreProvider = in.readString();
                KeyStore privateCertificates = KeyStore.getInstance(keyStoreType, keyStoreProvider);
                request.setPrivateCertificates(privateCertificates);
            } catch (KeyStoreException | NoSuchProviderException | IllegalArgumentException | NullPointerException e) {
            }
            // read createTime
            request.setCreateTime(in.readLong());
            // read auto
            request.setAuto((Boolean) in.readValue(boolean.class.getClassLoader()));
            // read trycount
            request.setTryCount(in.readInt());
            // read delaytime
            request.setDelayTime(in.readLong());
            // read bDataToMem
            request.setbDataToMem((Boolean) in.readValue(boolean.class.getClassLoader()));
            // read limitMemSize
            request.setLimitMemSize(in.readLong());
            // read subjectStr
            request.setSubjectStr(in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flag
        dest.writeInt(this.flags);
        // Writes the flags field, not the flags argument, then either 1 and the request or 0
        // alone.
        if (request != null) {
            // flag
            dest.writeInt(1);
            // save tag
            dest.writeString(request.getTag());
            // save url
            dest.writeString(request.getUrl());
            // save downLoadFilePath
            dest.writeString(request.getDownLoadFilePath());
            // save uploadFilePath
            dest.writeString(request.getUploadFilePath());
            // save StringBody
            if (request.getStringBody() != null) {
                // Key, then value; a missing string body still fills both slots with null.
                dest.writeString((String) request.getStringBody().first);
                dest.writeString((String) request.getStringBody().second);
            } else {
                dest.writeString(null);
                dest.writeString(null);
            }
            // save bytesBody
            if (request.getBytesBody() != null && request.getBytesBody().length > 0) {
                // Length first so the reader can size its buffer; writeByteArray also stores its
                // own length.
                dest.writeInt(request.getBytesBody().length);
                dest.writeByteArray(request.getBytesBody());
            } else {
                dest.writeInt(-1); // null length = -1
            }
            // save Headers
            dest.writeMap(request.getHeaders());
            // save Params
            dest.writeMap(request.getParams());
            // save executingNetType
            dest.writeInt(request.getExecutingNetType());
            // save timeout
            dest.writeLong(request.getForceTimeout());
            // save overWrite
            dest.writeValue(request.getOverwrite());
            // save privateKeys
            if (request.getPrivateKeys() != null) {
                // Always three slots: type, provider and password, or three nulls without private
                // keys, matching the three reads in the constructor.
                dest.writeString(request.getPrivateKeys().getType());
                dest.writeString(request.getPrivateKeys().getProvider().toString());
                dest.writeString(request.getKeyStorePassword());
            } else {
                dest.writeString(null);
                dest.writeString(null);
                dest.writeString(null);
            }
            // save privateCertificates
            if (request.getPrivateCertificates() != null) {
                // Two slots, or two nulls without certificates, matching the constructor's two
                // reads.
                dest.writeString(request.getPrivateCertificates().getType());
                dest.writeString(request.getPrivateCertificates().toString());
            } else {
                dest.writeString(null);
                dest.writeString(null);
            }
            // save createTime
            dest.writeLong(request.getCreateTime());
            // save auto
            dest.writeValue(request.getAuto());
            // save trycount
            dest.writeInt(request.getTryCount());
            // save delaytime
            dest.writeLong(request.getDelayTime());
            // save bDataToMem
            dest.writeValue(request.isbDataToMem());
            // save limitMemSize
            dest.writeLong(request.getLimitMemSize());
            // save subjectStr
            dest.writeString(request.getSubjectStr());
        } else {
            // flag
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
