/*
 * Wraps a Context to ask the package manager about the app's own package: whether a permission is
 * granted, and its PackageInfo. Both queries turn a null package manager or a runtime failure into
 * a negative answer, false or null, instead of throwing.
 */
package com.baidu.bair.impl.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.bair.impl.crash.BairConstants;
import com.baidu.bair.impl.logging.Logger;

/**
 * <p/>
 * Utility to query the current app's package through the context object
 */
public final class PackageChecker
{
	private final Context context;

	public PackageChecker( Context context )
	{
		this.context = context;
	}

	public boolean hasPermission( String permission )
	{
		PackageManager pm = this.context.getPackageManager();

		if( pm != null )
		{
			try
			{
				int checkResult = pm.checkPermission( permission, this.context.getPackageName() );
				// Only PERMISSION_GRANTED counts as true; a denied result, a null manager or a
				// RuntimeException all lead to false.
				return ( checkResult == PackageManager.PERMISSION_GRANTED );
			}
			catch ( RuntimeException re )
			{
			}
		}

		return false;
	}

	public PackageInfo getCurrentPackageInfo()
	{
		PackageInfo pi = null;

		PackageManager pm = this.context.getPackageManager();

		if( pm != null )
		{
			try
			{
				// Flags of 0 request only the basic package fields. Callers must handle null,
				// which is returned whenever the lookup fails.
				pi = pm.getPackageInfo( this.context.getPackageName(), 0 );
			}
			catch ( PackageManager.NameNotFoundException e )
			{
				Logger logger = BairConstants.logger;
				String tag = BairConstants.tag;
				new StringBuilder( "Failed to find PackageInfo for current App : " ).append( this.context.getPackageName() );
			}
			catch ( RuntimeException re )
			{
			}
		}
		return pi;
	}
}
