package com.baidu.dusecurity.util;

import android.content.Context;
import android.content.pm.Signature;

import com.baidu.dusecurity.util.pm.PackageInfoProvider;

/**
 * Concatenates the char-string form of each signature in PackageInfoProvider's package info, with
 * no separator between them. It returns null if a NullPointerException occurs, for example when
 * the signatures array is null.
 */
public final class SignatureUtil {

	public static String getSignatureString(Context context) {
		try {
			PackageInfoProvider pkg = new PackageInfoProvider(context);
			Signature[] sigs = pkg.getPackageInfo().signatures;
			StringBuilder sb = new StringBuilder();
			for (Signature sig : sigs) {
				sb.append(sig.toCharsString());
			}
			return sb.toString();
		} catch (NullPointerException e) {
		}
		
		return null;
	}

}
