/*
 * Static argument checks that throw InvalidParameterException with one fixed message. The
 * overloads named check, validate, checkString, checkBytes, checkInt and checkLong only forward to
 * checkNotNull, checkPageSize or checkLongRange.
 */
package com.baidu.bair.impl.common;

import java.security.InvalidParameterException;

public final class ArgChecker {
    
    public static void checkNotNull( final Object obj ) {
        
        if ( obj == null ) {
            throw new InvalidParameterException("bair error: please check param");
        }
        
    }
    
    public static void checkLongRange( final long size ) {
        
        // Rejects only values below -1, since a long can never be greater than Long.MAX_VALUE; -1
        // and every larger value pass.
        if ( size < -1 || size > Long.MAX_VALUE ) {
            throw new InvalidParameterException("bair error: please check param");
        }
        
    }
    
    public static void checkPageSize( final int size ) {
        
        // Passes only 1 to 4095: the first mask rejects any bit above the low twelve, including
        // every negative value, and the second rejects 0. For example, 4096 and -1 both throw.
        if ( ( size & 0xfffff000 ) != 0 || ( size & 0x00000fff ) == 0 ) {
            throw new InvalidParameterException("bair error: please check param");
        }
        
    }
    
    public static void check( final Object obj ) {
        checkNotNull(obj);
    }
    
    public static void validate( final Object obj ) {
        checkNotNull(obj);
    }
    
    public static void checkString( final String s ) {
        checkNotNull(s);
    }
    
    public static void checkBytes( final byte[] b ) {
        checkNotNull(b);
    }
    
    /**
     * Each int overload applies the same 1 to 4095 range check, whatever its parameter is called.
     */
    public static void check( final int netType ) {
        checkPageSize(netType);
    }
    
    public static void validate( final int netType ) {
        checkPageSize(netType);
    }
    
    public static void checkInt( final int netType ) {
        checkPageSize(netType);
    }
    
    public static void checkLong( final long size ) {
        checkLongRange(size);
    }
    
}
