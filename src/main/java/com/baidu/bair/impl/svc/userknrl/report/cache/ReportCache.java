/*
 * All stages share cacheDir and the seq counter. Files are handled in the lexicographic order of
 * their names, which begin with a millisecond stamp, so earlier files come first. Every file is
 * encrypted by CryptoUtil on write and decrypted on read, so a file that cannot be decrypted reads
 * as an empty string.
 */
package com.baidu.bair.impl.svc.userknrl.report.cache;

import android.content.Context;

import com.baidu.bair.impl.report.data.ReportBuilder;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;
import com.baidu.bair.impl.svc.userknrl.upload.gzip.post.GzipPoster;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Report cache of the report kernel. Records are kept in memory (addEntry, which wakes the report
 * thread), saved one per encrypted file "e_*" (saveEntries), merged per header into packets "p_*"
 * (packageCacheFiles) and uploaded one packet at a time (reportCached); a packet stays on disk
 * until the upload succeeds. Files older than seven days are dropped.
 */
public final class ReportCache {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_NO_FILES = 2;
    public static final int RESULT_BODY_ERROR = 3;
    public static final int RESULT_HEADER_ERROR = 4;

    /**
     * 7 × 24 × 3600 × 1000 = 604,800,000 ms, compared against each file's lastModified time.
     */
    private static final long EXPIRE_MS = 7L * 24 * 3600 * 1000;

    /**
     * Replaced by init(), so a reference obtained earlier keeps pointing at the old object.
     */
    private static ReportCache instance = new ReportCache();

    /**
     * addEntry calls notifyAll on this object, so any thread waiting on it wakes up.
     */
    public final Object lock = new Object();
    public Context context;
    public String appId;
    /**
     * While this is null, listFiles finds nothing, so packaging and upload see an empty cache.
     */
    public String cacheDir;

    /**
     * Guarded by its own monitor rather than by lock, so adding a record never waits on a thread
     * that holds lock.
     */
    private final List<JSONObject> entries = new ArrayList<JSONObject>();
    /**
     * Suffix added to every file name so that two files made in the same millisecond still get
     * different names. Only a new instance from init() starts it again at 0.
     */
    private long seq;

    public static synchronized ReportCache getInstance() {
        return instance;
    }

    /** Starts over with an empty cache (the kernel was released). */
    public static synchronized void init() {
        // The new instance starts with null context, appId and cacheDir, and the old instance's
        // in-memory entries are not carried over.
        instance = new ReportCache();
    }

    /** Cmd id of a ReportData JSON ({"cmdid":[...]}), or -1. */
    public static int parseFirstKey(String json) {
        // Only the first key is read. Example: {"12":[...]} gives 12, while {} or a non-numeric
        // key such as {"a":1} gives -1.
        try {
            Iterator keys = new JSONObject(json).keys();
            return keys.hasNext() ? Integer.parseInt((String) keys.next()) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Stored under the short keys n, p, h and b. If building the JSON fails, the record is dropped
     * silently.
     */
    public void addEntry(int netType, int protocolId, String header, String body) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("n", netType);
            entry.put("p", protocolId);
            entry.put("h", header);
            entry.put("b", body);
        } catch (JSONException e) {
            return;
        }
        synchronized (entries) {
            entries.add(entry);
        }
        // wakes the report thread so the record is saved and sent without waiting its idle time
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public boolean isEmpty() {
        synchronized (entries) {
            return entries.isEmpty();
        }
    }

    /**
     * Takes a snapshot and clears the list under the monitor, then writes outside it, so addEntry
     * is not held up by disk work.
     */
    public void saveEntries() {
        List<JSONObject> copy;
        synchronized (entries) {
            copy = new ArrayList<JSONObject>(entries);
            entries.clear();
        }
        for (JSONObject entry : copy) {
            // Names follow the pattern e_<millis>_<seq>. A record whose write fails is not kept
            // anywhere, because the memory copy is already cleared.
            writeFile(new File(cacheDir, "e_" + System.currentTimeMillis() + "_" + (seq++)), entry.toString());
        }
    }

    public void clearExpired() {
        long now = System.currentTimeMillis();
        // The empty prefix matches every file in the directory, so both e_ and p_ files expire.
        for (File f : listFiles("")) {
            if (now - f.lastModified() > EXPIRE_MS) {
                f.delete();
            }
        }
    }

    /** Merges the saved records into one packet per header; true when a packet was made. */
    public boolean packageCacheFiles() {
        // A LinkedHashMap keeps headers in the order first seen. Example: records with headers A,
        // B, A give two packets, with A's bodies merged first.
        Map<String, JsonMerger> packets = new LinkedHashMap<String, JsonMerger>();
        List<File> files = listFiles("e_");
        for (File f : files) {
            String text = readFile(f);
            try {
                JSONObject entry = new JSONObject(text);
                String header = entry.getString("h");
                JsonMerger merger = packets.get(header);
                if (merger == null) {
                    merger = new JsonMerger();
                    packets.put(header, merger);
                }
                merger.merge(entry.getString("b"));
            } catch (Exception e) {
                // an unreadable record is dropped
            }
            // Deleted whether or not the record parsed, so a bad record is never read twice.
            f.delete();
        }
        for (Map.Entry<String, JsonMerger> p : packets.entrySet()) {
            JSONObject packet = new JSONObject();
            try {
                packet.put("h", p.getKey());
                packet.put("b", p.getValue().merged.toString());
            } catch (JSONException e) {
                continue;
            }
            // Names follow the pattern p_<millis>_<seq>. A packet whose JSON cannot be built is
            // skipped, but its records are already deleted.
            writeFile(new File(cacheDir, "p_" + System.currentTimeMillis() + "_" + (seq++)), packet.toString());
        }
        // Returns true when at least one record parsed, even if no packet file was written.
        return !packets.isEmpty();
    }

    /** Uploads the oldest packet to url. */
    public int reportCached(String url) {
        List<File> packets = listFiles("p_");
        if (packets.isEmpty()) {
            return RESULT_NO_FILES;
        }
        // The first name in sorted order, so the packet with the earliest stamp goes first.
        File f = packets.get(0);
        String text = readFile(f);
        JSONObject packet;
        try {
            packet = new JSONObject(text);
        } catch (Exception e) {
            // A packet that cannot be parsed, including one that read as "" after a decrypt
            // failure, is deleted so later calls move on to the next packet.
            f.delete();
            return RESULT_HEADER_ERROR;
        }
        String header = packet.optString("h", "");
        if (header.length() == 0) {
            f.delete();
            return RESULT_HEADER_ERROR;
        }
        String body = packet.optString("b", "");
        if (body.length() == 0) {
            f.delete();
            return RESULT_BODY_ERROR;
        }
        // The header and body bytes use the platform's default charset, not the UTF-8 used for the
        // file contents.
        byte[] payload = ReportBuilder.packPayload(header.getBytes(), body.getBytes());
        try {
            // The file is deleted only after a successful post. A null url, a null payload, a
            // false result or an IOException all leave it for a later call.
            if (url != null && payload != null && GzipPoster.postGzip(url, payload)) {
                f.delete();
                return RESULT_SUCCESS;
            }
        } catch (IOException e) {
            // kept for the next try
        }
        return RESULT_FAILED;
    }

    public void countStatistics() {
        SvcFrameworkImpl.SvcFrameworkHolder.getInstance().getLogSvc()
                .d("Bair_Report_ReportCache", "cached files:" + listFiles("").size());
    }

    private List<File> listFiles(String prefix) {
        List<File> result = new ArrayList<File>();
        // A directory that is missing or unreadable gives null, which is treated as an empty
        // listing.
        File[] files = cacheDir == null ? null : new File(cacheDir).listFiles();
        if (files != null) {
            // Sorting File objects compares their path names, which gives the name order the
            // stages rely on.
            Arrays.sort(files);
            for (File f : files) {
                if (f.getName().startsWith(prefix)) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    private static void writeFile(File f, String text) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            out.write(CryptoUtil.encrypt(text.getBytes("UTF-8")).toByteArray());
        } catch (Exception e) {
            // Removes any half-written file so no later read sees a partial record.
            f.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String readFile(File f) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            // Reads the whole file into a buffer of its length; the loop handles short reads and
            // stops early at end of stream.
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            byte[] plain = CryptoUtil.decrypt(data);
            // A null decrypt result, or any exception, gives "", which the callers treat as
            // unparseable.
            return plain == null ? "" : new String(plain, "UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
