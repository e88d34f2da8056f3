/*
 * Copies from in to out in 1024-byte chunks until in reports end of stream; neither stream is
 * flushed or closed here, so that stays with the caller.
 */
package com.baidu.bair.impl.patch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    /**
     * 从原流中读取字节写入目标流，直到原流读取完毕
     * 
     * @param in 原流
     * @param out 目标流
     * @throws IOException
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = in.read(buffer);
            if (-1 == read)
                break;

            out.write(buffer, 0, read);
        }
    }
}
