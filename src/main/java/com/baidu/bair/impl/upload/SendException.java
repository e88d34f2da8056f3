/*
 * Checked exception for a failed report upload; it keeps the underlying cause available through
 * getCause.
 */
package com.baidu.bair.impl.upload;

/**
 * <p/>
 * Define a exception during sending report
 */
public final class SendException extends Exception
{
    public SendException( String msg, Throwable throwable )
    {
        super( msg, throwable );
    }
}
