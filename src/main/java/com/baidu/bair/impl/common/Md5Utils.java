/*
 * Computes MD5 digests of a file's contents, a string or a byte array and renders them as hex text
 * with two digits per byte, so a digest gives 32 characters. fileMd5, stringMd5 and bytesMd5
 * return an empty string when MD5 is unavailable. bytesMd5Hex instead throws a RuntimeException,
 * and through toHex it can produce uppercase digits.
 */
package com.baidu.bair.impl.common;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    
    public static String fileMd5( String file_path ) {

        InputStream is = null;
        byte[] buffer = new byte[1024];
        int read = 0;
        MessageDigest md5 = null;
        
        try {
            md5 = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file_path);
            // Reads up to 1024 bytes per pass until read reports end of stream with -1.
            while ( (read = is.read(buffer)) > 0) {
                md5.update(buffer, 0, read);
            }
            is.close();
            
            byte[] digest = md5.digest();
            StringBuffer tmpBuf = new StringBuffer("");
            int tmp = 0;
            for( int i = 0; i < digest.length; ++i ) {
                tmp = digest[i];
                // Java bytes are signed, so -1 becomes 255 here and prints as ff. Values below 16,
                // such as 5, get a leading 0 so each byte yields exactly two digits.
                if( tmp < 0 ) {
                    tmp = 256 + tmp;
                }
                
                if (tmp < 16){
                    tmpBuf.append("0");
                } 
                tmpBuf.append( Integer.toHexString(tmp));
            }
            
            return tmpBuf.toString();
                    
        } catch (Exception ex) { }
        
        // Reached after any exception, such as a missing file or a read error, so failure and
        // success are told apart only by the empty result.
        return "";   
    }
    
    public static String stringMd5( String str ) {
        String value = "";
        
        if( null == str ) {
            return value;
        }
        
        MessageDigest md5 = null;
        
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            md5.update(str.getBytes());
            
            byte[] digest = md5.digest();
            StringBuffer tmpBuf = new StringBuffer("");
            int tmp = 0;
            for( int i = 0; i < digest.length; ++i ) {
                tmp = digest[i];
                // Uses the same signed-to-unsigned conversion and zero padding as fileMd5.
                if( tmp < 0 ) {
                    tmp = 256 + tmp;
                }
                
                if (tmp < 16){
                    tmpBuf.append("0");
                } 
                tmpBuf.append( Integer.toHexString(tmp));
            }
            
            value = tmpBuf.toString();
        } catch( NoSuchAlgorithmException ex ) { }
        
        return value;
    }
    
    public static String bytesMd5( byte[] bytes ) {
        MessageDigest md5 = null;
        String value = "";
        
        try {
            md5 = MessageDigest.getInstance("MD5");
            // Only NoSuchAlgorithmException is caught here, so any other exception from update or
            // digest propagates to the caller.
            md5.update(bytes);
            
            byte[] digest = md5.digest();
            StringBuffer tmpBuf = new StringBuffer("");
            int tmp = 0;
            for( int i = 0; i < digest.length; ++i ) {
                tmp = digest[i];
                if( tmp < 0 ) {
                    tmp = 256 + tmp;
                }
                
                if (tmp < 16){
                    tmpBuf.append("0");
                }
                tmpBuf.append( Integer.toHexString(tmp));
            }
            
            value = tmpBuf.toString();
        } catch( NoSuchAlgorithmException e) { }
        
        return value;
    }
    
    public static String bytesMd5Hex( byte[] bytes, boolean isUpperCase ) {
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update( bytes );
            final byte[] digest = md5.digest();
            
            return toHex(digest, "", isUpperCase);
            
        } catch ( final NoSuchAlgorithmException nsae ) {
            // Rethrows as an unchecked exception that carries only the original exception's text.
            throw new RuntimeException( nsae.toString() );
        }
    }
    
    /**
     * Renders each byte as two hex digits followed by split. Uppercasing, when requested, applies
     * only to the digits and not to split.
     */
    public static String toHex(byte[] values, String split, boolean isUpperCase) {
        final StringBuilder mySb = new StringBuilder();
        
        for (final byte value : values) {
            final String myHex = Integer.toHexString(value & 0xFF);
            if (isUpperCase) {
                mySb.append(myHex.toUpperCase());
            }else {
                mySb.append(myHex);
            }
            
            // pad a single hex digit with a leading zero
            if (myHex.length() == 1) {
                // Inserts a 0 before the single digit just appended, so 0x0A yields "a" and then
                // "0a".
                mySb.insert(mySb.length() - 1, "0");
            }
            
            // The separator follows every byte, including the last: with split ":" the bytes 0x0A
            // and 0xFF give "0a:ff:".
            mySb.append(split);
        }
        return mySb.toString();
    }
    
}
