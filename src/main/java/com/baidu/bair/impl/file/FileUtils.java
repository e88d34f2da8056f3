/*
 * Helpers for file naming and copying: a hex string built from the MD5 of text, a path in a folder
 * that doesn't yet exist, and a whole-file copy through NIO channels.
 */
package com.baidu.bair.impl.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtils {

    public static String md5Hex( String target ){
        // Starts as the input, so if MD5 is unavailable the input string itself is returned.
        String md5Str = target;
        try {
            byte[] MD5in = target.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(MD5in);
            byte[] md = mdInst.digest();
            StringBuilder sb = new StringBuilder();
            for(byte b : md){
                // Each byte adds its hex digits with no zero padding: 0x05 adds "5" and 0xab adds
                // "ab".
                sb.append(Integer.toHexString((b&0xFF)));
            }
            md5Str = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    public static String uniqueFilePath( String folder, String fileName, int startIndex ) {
        String outFileName = fileName;
        File outputFile = new File( folder + File.separator + outFileName );
        int suffixId = startIndex;

        // append "(n)" before the extension until the name is free
        while ( outputFile.exists() ) {
            // Uses the last dot so only the final extension is kept after the suffix: "a.tar.gz"
            // with startIndex 1 becomes "a.tar(1).gz", and "log" becomes "log(1)".
            int pos = outFileName.lastIndexOf( "." );
            if ( pos >= 0 ) {
                String postfix = outFileName.substring( pos );
                outFileName =  outFileName.substring( 0, pos );
                outFileName = outFileName + "(" + suffixId + ")" + postfix;
            }
            else {
                outFileName = outFileName + "(" + suffixId + ")";
            }

            outputFile = new File( folder + File.separator + outFileName );
            // The number rises by one on every pass in which the tried name already exists.
            suffixId++;
        }

        // If the first name is free, no suffix is added and this is simply the absolute path of
        // folder plus fileName.
        return outputFile.getAbsolutePath();
    }

    public static void copyFile( File in, File out ) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream( in );
            fos = new FileOutputStream( out );
            inChannel = fis.getChannel();
            outChannel = fos.getChannel();
            // Copies every byte from position 0 in a single transferTo call.
            inChannel.transferTo( 0, inChannel.size(), outChannel );

            fis.close();
            inChannel.close();
            fos.close();
            outChannel.close();

        } catch ( IOException e ) {
            // Any IOException from opening, transferring or closing is replaced by one that names
            // both paths.
            throw new IOException( "Fail to Copy file " + in.getAbsolutePath() + " to " + out.getAbsolutePath() );
        }

    }

}
