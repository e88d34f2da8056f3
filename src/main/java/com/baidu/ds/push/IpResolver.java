/*
 * Resolves the push server's host name to an address string and keeps the last result in a cache
 * file for when name lookup fails. fetchPublicIp resolves the name, writes the address and a line
 * break to PushFiles.ipCacheFile() and returns it. Only an UnknownHostException sends it to
 * readCachedIp, which returns the file's first line if isValidIp accepts it as a dotted four-part
 * address, and null otherwise.
 */
package com.baidu.ds.push;

import com.baidu.ds.push.util.PushFiles;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class IpResolver {
    /**
     * 解析主机IP。
     *
     * @return IP地址
     */
    public static String fetchPublicIp() {
        String serverIp = null;
        try {
            InetAddress serverAddr = InetAddress.getByName("push-host.example");
            serverIp = serverAddr.getHostAddress();
            // A failure to write the cache is printed and ignored; the newly resolved address is
            // still returned.
            File ipFile = PushFiles.ipCacheFile();
            try {
                FileOutputStream ipFileInput = new FileOutputStream(ipFile);
                OutputStreamWriter ipFileWriter = new OutputStreamWriter(ipFileInput);
                BufferedWriter ipContentWriter = new BufferedWriter(ipFileWriter);
                // readLine drops this line break when the cache is read back, so the stored line
                // compares as a bare address.
                ipContentWriter.write(serverIp + "\r\n");
                ipContentWriter.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // The cached value is used only when resolution fails, never when it succeeds.
            serverIp = readCachedIp();
        }
        return serverIp;
    }

    private static String readCachedIp() {
        File ipFile = PushFiles.ipCacheFile();
        try {
            FileInputStream ipFileInput = new FileInputStream(ipFile);
            InputStreamReader ipFileReader = new InputStreamReader(ipFileInput);
            BufferedReader ipReader = new BufferedReader(ipFileReader);
            String lineText = ipReader.readLine();
            if (isValidIp(lineText)) {
                return lineText;
            }
            // A missing or invalid first line gives null, and so does a missing or unreadable
            // file.
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isValidIp(String ip) {
        boolean valid = false;
        if (ip != null) {
            String[] parts = ip.split("\\.");
            if (parts.length == 4) {
                String[] splitArr = parts;
                int sLen = parts.length;
                int i = 0;
                while (i < sLen) {
                    String s = splitArr[i];
                    try {
                        int val = Integer.parseInt(s);
                        if ((val >= 256) || (val < 0)) {
                            return false;
                        }
                        i++;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
                valid = true;
            }
        }
        return valid;
    }
}
