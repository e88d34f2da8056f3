/*
 * Turns a stack trace into a short hex key by hashing the joined class and method names of its
 * frames. Traces that differ only in line numbers or messages therefore get the same key.
 */
package com.baidu.bair.impl.util;

/**
 * <p/>
 * To add support for unify the stack hash code
 */
public final class StackTraceHasher
{

	/**
	 * Concatenates the class and method names of all stack elements, including those of the causes,
	 * into a single string and returns java.lang.String.hashCode() of it in hex.
	 */
	public static String hashStackTrace( Throwable t )
	{
		StringBuilder contactedClassAndMethodNameStr = new StringBuilder();

		Throwable cur = t;
		while( cur != null )
		{
			for( StackTraceElement ste : cur.getStackTrace() )
			{
				contactedClassAndMethodNameStr.append( ste.getClassName() );
				contactedClassAndMethodNameStr.append( ste.getMethodName() );
			}

			// The frames of each cause are appended after those of the throwable that wraps it,
			// outermost first.
			cur = cur.getCause();
		}

		// toHexString treats the hash as unsigned, so -1 gives ffffffff; results are 1 to 8 hex
		// digits.
		return Integer.toHexString( contactedClassAndMethodNameStr.toString().hashCode() );
	}

	public static String hashStackTrace( StackTraceElement[] stackTrace )
	{
		StringBuilder contactedClassAndMethodNameStr = new StringBuilder();

		for( StackTraceElement ste : stackTrace )
		{
			contactedClassAndMethodNameStr.append( ste.getClassName() );
			contactedClassAndMethodNameStr.append( ste.getMethodName() );
		}

		// For a throwable with no cause and this same trace, this gives the same key as the
		// Throwable overload.
		return Integer.toHexString( contactedClassAndMethodNameStr.toString().hashCode() );
	}
}
