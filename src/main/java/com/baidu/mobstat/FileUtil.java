/*
 * Provides file helpers for the app's private storage and for paths under the external storage
 * root, builds HTTP connections, streams a response body to external storage, and checks
 * permissions. Most helpers log failures through LogUtil and return null, "" or false instead of
 * throwing. The exceptions are downloadFile and openConnection, which let IOException reach the
 * caller. A download is a two-step sequence: openConnection creates the connection with a proxy
 * chosen from the network state, and downloadFile then connects it and copies the body to disk.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public final class FileUtil {

    /**
     * HTTP proxy used by openConnection when the mobile network's extra info starts with "cmwap",
     * "uniwap" or "3gwap".
     */
    private static final Proxy wapProxy =
    new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));

    /**
     * HTTP proxy used by openConnection when the mobile network's extra info starts with "ctwap".
     */
    private static final Proxy ctWapProxy =
    new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));

    /**
     * Returns the external storage root with a trailing separator. Returns null unless the storage
     * is mounted, either writable or read-only.
     */
    public static String getExternalStoragePath() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return Environment.getExternalStorageDirectory() + File.separator;
        }
        return null;
    }

    /**
     * Only resolves the path and does not check whether the file exists. Returns null when
     * external storage is not readable.
     */
    public static File getExternalFile(String path) {
        File file = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // The media is at least readable
            File externalLoc = Environment.getExternalStorageDirectory();
            file = new File(externalLoc, path);
        }
        return file;
    }

    /**
     * Writes content as UTF-8 into the app's private files directory, and MODE_PRIVATE replaces
     * any earlier content. A null context does nothing. Other failures, including a
     * NullPointerException from null content, are logged and never thrown.
     */
    public static void writeFile(Context context, String path, String content) {
        if (context != null) {
            FileOutputStream fout = null;
            try {
                fout = context.openFileOutput(path, Context.MODE_PRIVATE);
                if (fout != null) {
                    fout.write(content.getBytes("utf-8"));
                } else {
                    LogUtil.warn("MoUtil.write fout is null:" + (fout == null));
                }
            } catch (Exception e) {
                LogUtil.warn("MoUtil.write", e);
            } finally {
                // Closing in finally releases the descriptor even when the write failed.
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (Exception e) {
                        LogUtil.warn("MoUtil.write", e);
                    }
                }
            }
        }
    }

    /**
     * 读取文本文件内容 注意文件过大时可能会影响性能
     * 
     * @param path 相对于内部存储目录中的路径
     * @return 读取到的字符串
     */
    public static String readFile(Context context, String path) {
        // Returns "" both for a missing or unreadable file and for an empty one, so callers cannot
        // tell these cases apart.
        try {
            byte[] data = readFileBytes(context, path);
            if (data != null) {
                return new String(data, "utf-8");
            }
        } catch (Exception e) {
            LogUtil.warn("MoUtil.read", e);
        }
        return "";
    }

    /**
     * 读取二进制文件内容 注意文件过大时可能会影响性能
     * 
     * @param path 相对于内部存储目录中的路径
     * @return 读取到的字节数组
     */
    private static byte[] readFileBytes(Context context, String path) {
        // Sizes the buffer from available() and fills it with a single read. Returns null when the
        // file cannot be opened.
        int size;
        byte[] buffer = null;
        FileInputStream fin = null;
        try {
            fin = context.openFileInput(path);
            if (fin != null) {
                size = fin.available();
                buffer = new byte[size];
                fin.read(buffer);
            }
        } catch (FileNotFoundException e) {
            LogUtil.error("MoUtil.readBinary", e);
        } catch (IOException e) {
            LogUtil.error("MoUtil.readBinary", e);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    LogUtil.error("MoUtil.readBinary", e);
                }
            }
        }
        return buffer;
    }

    public static boolean deleteFile(Context context, String path) {
        // Returns false when nothing was deleted, for example when the file does not exist.
        return context.deleteFile(path);
    }

    public static boolean fileExists(Context context, String path) {
        // Resolves the name in the same private directory that writeFile and readFile use.
        File f = context.getFileStreamPath(path);
        boolean res = f.exists();
        LogUtil.debug(res + " " + path);
        return res;
    }

    public static boolean deleteExternalFile(String path) {
        // Deleting requires writable storage (MEDIA_MOUNTED), while the read helpers also accept
        // read-only storage. Returns false when the file is absent.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalLoc = Environment.getExternalStorageDirectory();
            File file = new File(externalLoc + File.separator + path);
            return file.exists() && file.delete();
        }
        return false;
    }

    public static void writeExternalFile(String path, String content) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            FileOutputStream fout = null;
            try {
                File externalLoc = Environment.getExternalStorageDirectory();
                File file = new File(externalLoc + File.separator + path);
                // Creates missing parent directories and the file first. Opening with append set
                // to false then truncates any existing content.
                if (!file.exists()) {
                    File f = file.getParentFile();
                    if (f != null) {
                        f.mkdirs();
                        file.createNewFile();
                    }
                }
                fout = new FileOutputStream(file, false);
                fout.write(content.getBytes("utf-8"));
            } catch (FileNotFoundException e) {
                LogUtil.error("MoUtil.writeExt", e);
            } catch (IOException e) {
                LogUtil.error("MoUtil.writeExt", e);
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static String readExternalFile(String path) {
        // Stays "" when storage is unreadable, when the file is missing, or when reading fails.
        String data = "";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // The media is at least readable
            File externalLoc = Environment.getExternalStorageDirectory();
            File file = new File(externalLoc + File.separator + path);
            if (file.exists()) {
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(file);
                    byte[] buffer = new byte[fin.available()];
                    fin.read(buffer);
                    data = new String(buffer, "utf-8");
                } catch (FileNotFoundException e) {
                    LogUtil.error("MoUtil.readExt", e);
                } catch (IOException e) {
                    LogUtil.error("MoUtil.readExt", e);
                } finally {
                    if (fin != null) {
                        try {
                            fin.close();
                        } catch (IOException e) {
                            LogUtil.warn("MoUtil.readExt", e);
                        }
                    }
                }
            }
        }
        return data;

    }

    /**
     * Connects and copies the response body to urlPath, which is resolved as a relative path under
     * the external storage root. Returns true only after the copy finishes on writable storage.
     * Returns false for a null context, and also for unmounted storage even though the connection
     * was already made. IOExceptions from connecting, reading or writing propagate to the caller.
     */
    public static boolean downloadFile(Context context, String urlPath,
            HttpURLConnection connection) throws IOException {
        if (context != null) {
            LogUtil.debug(String.format("[%s]", urlPath));
            BufferedInputStream bin = null;
            BufferedOutputStream bout = null;
            try {
                connection.connect();
                bin = new BufferedInputStream(connection.getInputStream());
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    File externalLoc = Environment.getExternalStorageDirectory();
                    bout = new BufferedOutputStream(new FileOutputStream(externalLoc + File.separator
                            + urlPath));
                    // Copies in 5 KB chunks until read reports no more data.
                    byte[] buffer = new byte[5 * 1024];
                    int read;
                    while ((read = bin.read(buffer)) > 0) {
                        bout.write(buffer, 0, read);
                    }
                    return true;
                }
            } finally {
                // The input is closed first, and then closing bout flushes its buffered bytes.
                // Errors on either close are only printed.
                if (bin != null) {
                    try {
                        bin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                if (bout != null) {
                    try {
                        bout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return false;
    }

    /**
     * Chooses the route by availability. An available WiFi network connects directly. An available
     * mobile network uses a proxy when its extra info names one of the listed prefixes. Every
     * other case connects directly. The connection is returned unconnected, so the caller must
     * call connect, as downloadFile does.
     */
    public static HttpURLConnection openConnection(Context context, String urlPath)
            throws IOException {
        URL url = new URL(urlPath);
        HttpURLConnection connection = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable()) {
            LogUtil.debug("WIFI is available");
            connection = (HttpURLConnection) url.openConnection();
        } else if (mobileNetworkInfo != null && mobileNetworkInfo.isAvailable()) {
            String networkDesc;
            // Lower-casing means "CMWAP" also selects wapProxy, and treating a null name as ""
            // keeps the prefix checks from throwing.
            String networkName = mobileNetworkInfo.getExtraInfo();
            if (networkName != null) {
                networkDesc = networkName.toLowerCase();
            } else {
                networkDesc = "";
            }
            LogUtil.debug(networkDesc);
            if (networkDesc.startsWith("cmwap") || networkDesc.startsWith("uniwap")
                    || networkDesc.startsWith("3gwap")) {
                connection = (HttpURLConnection) url.openConnection(wapProxy);
            } else if (networkDesc.startsWith("ctwap")) {
                connection = (HttpURLConnection) url.openConnection(ctWapProxy);
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
        } else {
            LogUtil.debug("getConnection:not wifi and mobile");
            connection = (HttpURLConnection) url.openConnection();
        }

        // 50000 ms gives 50 seconds each for connecting and for reading.
        connection.setConnectTimeout(50000);
        connection.setReadTimeout(50000);
        return connection;
    }

    /**
     * 检查permission是否已经获得
     */
    public static boolean checkPermission(Context context, String permission) {
        // Any result other than PERMISSION_DENIED counts as granted. An exception during the check
        // yields false.
        boolean result = false;
        try {
            if (context.checkCallingOrSelfPermission(permission)
                    != PackageManager.PERMISSION_DENIED) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.warn("Check permission failed.");
        }
        return result;
    }

}
