/*
 * Finds, checks and unpacks hot-patch files. loadPatches scans a directory, keeps each file that
 * starts with MAGIC, parses through readPatchHeader and passes verifySignature against an RSA
 * public key read from the app assets, deletes every other file, and returns the entries oldest
 * timestamp first. Parsing records in dataOffset where the dex bytes begin and in marker two bytes
 * sampled from them; extractDex later uses both to copy the dex out of the patch file or to reuse
 * a dex written earlier. The context is used only to open the key asset.
 */
package com.baidu.bair.impl.patch;

import android.content.Context;

import com.baidu.bair.impl.svc.userknrl.upload.gzip.codec.IntBytesCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Patch Manager
 */
public final class PatchManager {

    private static String MAGIC = "BAIRPATCH";

    private Context context;

    public final class PatchEntry {
        public String fileName;
        // 目标文件名
        public String targetName;
        public String appVersion;
        public long timestamp;
        // 补丁的详细信息
        public PatchInfo info;
        public List classNames;
        // dex文件在补丁文件里面的offset
        public int dataOffset;
        /**
         * Byte length of the dex data; readPatchHeader returns null when it is zero or negative.
         */
        public int dataLength;
        /**
         * Base64 signature stored after the dex data.
         */
        public String signature;
        /**
         * Two bytes sampled from the dex data at positions derived from dataLength, or 0 and 1 for
         * short data; they are part of the signed content and are compared again by extractDex.
         */
        public byte[] marker = new byte[2];
    }

    public final class PatchInfo {
        public String packageName;
        public String versionName;
        public String buildId;
        public String checksum;
        public String extraInfo;
    }

    /*
     * compare delta file by timestamp
     */
    private final class PatchComparator implements Comparator {
        @Override
        public final int compare(Object lhs, Object rhs) {
            PatchEntry left = (PatchEntry)lhs;
            PatchEntry right = (PatchEntry)rhs;
            long leftTime = left.timestamp;
            long rightTime = right.timestamp;
            // Explicit comparison sorts ascending and avoids the int overflow that subtracting two
            // longs and casting would risk.
            return leftTime > rightTime ? 1 : leftTime < rightTime ? -1 : 0;
        }
    }

    /**
     * Output slot for readString and readInt; readPatchHeader reuses one holder, so each value is
     * copied out before the next read.
     */
    public final class ValueHolder {// 输出参数
        public Object value;
    }

    public PatchManager(Context context) {
        this.context = context;
    }

    /**
     * 获取有效补丁列表，有效补丁文件的条件如下：
     * 1、文件以BAIRPATCH标识开头。
     * 2、成功读取文件头信息。
     * 3、验证补丁文件的签名，验证通过。
     * 
     * @param dirPath 补丁所在目录
     * @return 符合条件的补丁列表
     */
    public final List loadPatches(String dirPath) {
        List patchList = new LinkedList();
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, which yields an
        // empty list.
        if (files == null) {
            return patchList;
        }
        for (File file : files) {
            try {
                byte[] marker = new byte[MAGIC.length()];
                FileInputStream in = new FileInputStream(file);
                int length = in.read(marker, 0, MAGIC.length());
                // A file shorter than the magic gives a shorter string, so it fails the comparison
                // and is deleted.
                String str = length > 0 ? new String(marker, 0, length) : "";
                if (str.equals(MAGIC)) {
                    // The stream now sits just past the magic, which is where readPatchHeader
                    // expects to start.
                    PatchEntry entry = readPatchHeader(in);
                    if (entry != null) {
                        boolean verifyResult = verifySignature(entry);
                        if (verifyResult) {
                            // fileName is set only for accepted entries; extractDex opens the
                            // patch file by this name.
                            entry.fileName = file.getName();
                            patchList.add(entry);
                        } else {
                            // 补丁验证未通过删除该补丁文件
                            file.delete();
                        }
                    } else {
                        // 文件格式不对，删除
                        file.delete();
                        new StringBuilder("file ").append(file.getAbsolutePath()).append(" wrong format delete!");
                    }
                } else {
                    // 不是补丁文件，删除
                    file.delete();
                    new StringBuilder("file ").append(file.getAbsolutePath()).append(" is not BariHotfix patch delete!");
                }
            } catch (FileNotFoundException e) {
                new StringBuilder("file ").append(file.getAbsolutePath()).append(" is not exists ");
            } catch (IOException e) {
                new StringBuilder("read ").append(file.getAbsolutePath()).append(" failed");
            }
        }
        Collections.sort(patchList, new PatchComparator());
        return patchList;
    }

    /**
     * verity patch
     * 
     * @param entry
     * @return return true if patch is valid else return false
     */
    private boolean verifySignature(PatchEntry entry) {
        try {
            InputStream in = context.getAssets().open("rsa_public_key.pem");

            if (in != null) {
                byte[] buffer = new byte[1024];
                int n = 0;
                StringBuffer sb = new StringBuffer();
                while ((n = in.read(buffer)) != -1) {
                    String key = new String(buffer, 0, n);
                    sb.append(key);
                }
                in.close();
                String publicKey = sb.toString();
                StringBuffer buf = new StringBuffer();
                // The signed message is these header fields joined in this order, with timestamp
                // and dataLength as decimal text; changing the order or any field's formatting
                // breaks every existing signature.
                buf.append(entry.targetName).append(entry.appVersion).append(entry.timestamp).append(entry.dataLength)
                        .append(entry.info.packageName).append(entry.info.versionName).append(entry.info.buildId)
                        .append(entry.info.checksum).append(entry.info.extraInfo).append(new String(entry.marker));
                return SignatureVerifier.verify(buf.toString(), entry.signature, publicKey);
            } else {
                throw new IOException();
            }
        } catch (IOException e) {
            // Any I/O failure, including a missing key asset, counts as a failed check, so
            // loadPatches deletes the file.
            return false;
        }
    }

    /**
     * 读取补丁文件头数据
     * 
     * @param in 补丁文件流，位置在文件头标识之后
     * @return 补丁描述类
     */
    private PatchEntry readPatchHeader(FileInputStream in) {
        // Layout after the magic: an 8-byte timestamp, seven length-prefixed strings (target name,
        // app version, package, version name, build id, checksum, extra info), length-prefixed
        // class names ended by a length of -1, a 4-byte dex length, the dex bytes, then a
        // length-prefixed signature.
        try {
            PatchEntry entry = new PatchEntry();
            byte[] tmpByte = new byte[4096];
            ValueHolder out = new ValueHolder();
            // dataOffset counts from the start of the file, so it begins at the magic length and
            // every header read adds its byte count; after the dex length it points at the first
            // dex byte, e.g. 9 + 8 = 17 after the timestamp.
            entry.dataOffset = MAGIC.length();
            Integer totalLength = 0;
            totalLength = in.read(tmpByte, 0, 8);
            if (totalLength < 0) {
                throw new IOException();
            }
            // Little-endian: byte 0 is the least significant.
            long timestamp = (tmpByte[0] & 0xff) | (long)(tmpByte[1] & 0xff) << 8 | (long)(tmpByte[2] & 0xff) << 16
                    | (long)(tmpByte[3] & 0xff) << 24 | (long)(tmpByte[4] & 0xff) << 32 | (long)(tmpByte[5] & 0xff)
                    << 40 | (long)(tmpByte[6] & 0xff) << 48 | (long)(tmpByte[7] & 0xff) << 56;
            entry.dataOffset += 8;
            out.value = timestamp;
            entry.timestamp = (Long) out.value;
            entry.dataOffset += readString(in, tmpByte, out);
            entry.targetName = (String) out.value;

            entry.dataOffset += readString(in, tmpByte, out);
            entry.appVersion = (String) out.value;

            PatchInfo info = new PatchInfo();
            entry.dataOffset += readString(in, tmpByte, out);
            info.packageName = (String) out.value;

            entry.dataOffset += readString(in, tmpByte, out);
            info.versionName = (String) out.value;

            entry.dataOffset += readString(in, tmpByte, out);
            info.buildId = (String) out.value;

            entry.dataOffset += readString(in, tmpByte, out);
            info.checksum = (String) out.value;

            entry.dataOffset += readString(in, tmpByte, out);
            info.extraInfo = (String) out.value;
            entry.info = info;
            entry.classNames = new LinkedList();
            while (true) {
                // Each class name costs 4 prefix bytes plus its length in dataOffset; a prefix of
                // -1 ends the list and adds only its 4 bytes.
                entry.dataOffset += readInt(in, tmpByte, out);
                Integer classLen = (Integer) out.value;
                if (-1 == classLen) {
                    // 已经读到末尾
                    break;
                }
                in.read(tmpByte, 0, classLen);
                entry.dataOffset += classLen;
                entry.classNames.add(new String(tmpByte, 0, classLen));
            }
            entry.dataOffset += readInt(in, tmpByte, out);
            entry.dataLength = (Integer) out.value;
            // 读取2个byte的内容
            if (entry.dataLength > 0) {
                // dex文件长度要大于0，否则为异常补丁
                if (entry.dataLength > 300) {
                    // Since i0 is at most 99 and i1 at most 199, i0 + i1 + 2 is at most 300, so
                    // for longer data both sampled bytes lie inside the dex. For dataLength 1234,
                    // i0 = i1 = 34: the bytes at dex offsets 34 and 69 are read, then 1234 - 70 =
                    // 1164 bytes are skipped to reach the dex end.
                    int i0 = entry.dataLength % 100;
                    int i1 = entry.dataLength % 200;
                    in.skip(i0);
                    in.read(entry.marker, 0, 1);
                    in.skip(i1);
                    in.read(entry.marker, 1, 1);
                    in.skip(entry.dataLength - (i0 + i1 + 2));
                } else {
                    // Data of 300 bytes or less is not sampled; the marker is fixed at 0 and 1.
                    entry.marker[0] = 0;
                    entry.marker[1] = 1;
                    in.skip(entry.dataLength);
                }
                // The signature follows the dex data, so its bytes are not added to dataOffset.
                readString(in, tmpByte, out);
                entry.signature = (String) out.value;
            } else {
                // Zero or negative dex length marks a malformed patch; loadPatches deletes the
                // file on null.
                entry = null;
                in.close();
                return entry;
            }
            in.close();
            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解压补丁中的dex到对应目录
     * 
     * @param patchDirPath 补丁存放路径
     * @param entry 补丁描述
     * @param dexDirPath dex输出路径
     * @return dex文件路径，失败返回null
     */
    public static String extractDex(String patchDirPath, PatchEntry entry, String dexDirPath) {
        if (entry == null) {
            return null;
        }

        if ((dexDirPath == null) || (patchDirPath == null)) {
            return null;
        }

        // The dex name replaces the target's extension, e.g. "fix.jar" becomes "fix.dex"; a target
        // name with no dot gives null.
        int idx = entry.targetName.lastIndexOf(".");
        if (-1 == idx) {
            return null;
        }
        String dexName = entry.targetName.substring(0, idx) + ".dex";
        File patchFile = new File(patchDirPath, entry.fileName);
        File dexFile = new File(dexDirPath, dexName);
        if (dexFile.exists()) {
            // 检查dex是落地内容是否正确
            try {
                if (entry.dataLength <= 0) {
                    dexFile.delete();
                    return null;
                }
                FileInputStream in1 = new FileInputStream(dexFile);
                byte[] marker = new byte[2];
                // Samples the same offsets readPatchHeader used, measured from the start of the
                // dex file, since that file holds exactly the dex data; for data of 300 bytes or
                // less both sides are 0 and 1, so an existing file is always reused.
                if (entry.dataLength > 300) {
                    int i0 = entry.dataLength % 100;
                    int i1 = entry.dataLength % 200;
                    in1.skip(i0);
                    in1.read(marker, 0, 1);
                    in1.skip(i1);
                    in1.read(marker, 1, 1);
                } else {
                    marker[0] = 0;
                    marker[1] = 1;
                }
                in1.close();
                if (marker[0] == entry.marker[0] || marker[1] == entry.marker[1]) {
                    // 文件已存在且格式正确
                    return dexFile.getAbsolutePath();
                } else {
                    dexFile.delete();
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }

        }
        try {
            FileInputStream in = new FileInputStream(patchFile);
            FileOutputStream out = new FileOutputStream(dexFile);
            // Positions the patch stream at the first dex byte, then copies exactly dataLength
            // bytes.
            in.skip(entry.dataOffset);
            copyBytes(in, out, entry.dataLength);
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            // A short read leaves a truncated dex; removing it keeps the next call from using it.
            dexFile.delete();
            e.printStackTrace();
            return null;
        }

        return dexFile.getAbsolutePath();
    }

    /**
     * Copies whole 1024-byte blocks, then the remainder: for length 2500 that is two blocks and
     * 452 bytes.
     */
    private static void copyBytes(InputStream in, OutputStream out, int length) throws IOException {
        byte[] buffer = new byte[1024];
        int readLength = 0;
        int i = length / 1024;
        int j = length - i * 1024;
        for (int k = 0; k < i; k++) {
            readLength = readFully(in, buffer, buffer.length);
            out.write(buffer, 0, readLength);
        }
        if (j > 0) {
            readLength = readFully(in, buffer, j);
            out.write(buffer, 0, readLength);
        }
    }

    /**
     * A single read may return fewer bytes than asked, so this loops; reaching end of stream
     * before count throws.
     */
    private static int readFully(InputStream in, byte[] buffer, int count) throws IOException {
        int total = 0;
        while (total < count) {
            int n = in.read(buffer, total, count - total);
            if (n < 0) {
                throw new IOException();
            }
            total += n;
        }
        return total;
    }

    /*
    * 读取一个4字节长度前缀的字符串
    */
    private static int readString(FileInputStream in, byte[] tmpByte, ValueHolder out) throws IOException {
        // read from file
        int len = in.read(tmpByte, 0, 4);
        if (len < 0)
            throw new IOException();
        // The 4-byte prefix is decoded by IntBytesCodec.bytesToInt; the byte order is set there. A
        // prefix larger than the 4096-byte buffer makes the next read throw, which readPatchHeader
        // turns into null.
        int v = IntBytesCodec.bytesToInt(tmpByte);
        len = in.read(tmpByte, 0, v);
        if (len < 0)
            throw new IOException();
        // Returns the 4 prefix bytes plus the string length, which is what callers add to
        // dataOffset.
        out.value = new String(tmpByte, 0, v);
        return (v + 4);
    }

    /*
    * 读取一个4字节的整型
    */
    private static int readInt(FileInputStream in, byte[] tmpByte, ValueHolder out) throws IOException {
        int len = in.read(tmpByte, 0, 4);
        if (len < 0) // input exception throw a exceptiom
            throw new IOException();
        out.value = IntBytesCodec.bytesToInt(tmpByte);
        // Always 4, the bytes consumed by the value.
        return 4;
    }

}
