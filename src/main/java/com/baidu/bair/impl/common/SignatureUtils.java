/*
 * Reads Android package signing data: the signatures of an APK file on disk or of an installed
 * package, the first signature's X.509 certificate as Base64 text, and whether the calling app's
 * debuggable flag is set. Each method catches every exception, prints its stack trace and returns
 * null or false instead.
 */
package com.baidu.bair.impl.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.baidu.bair.ext.base.misc.codec.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class SignatureUtils {
    
    /**
     * 获取安装包文件的签名数组信息
     */
    public static Signature[] getArchiveSignatures(Context ctx, String path) {
        Signature[] signatures = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            // getPackageArchiveInfo returns null for a file it can't parse. The
            // NullPointerException from the next line is then caught, and the method returns null.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatures;
    }
    
    /**
     * 获取已安装应用的签名数组信息
     */
    public static Signature[] getInstalledSignatures(Context ctx, final String pkgName) {
        Signature[] signatures = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            // A package that isn't installed makes getPackageInfo throw NameNotFoundException,
            // which is caught, so the method returns null.
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            signatures = pkgInfo.signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatures;
    }
    
    public static String getCertificateBase64(Signature[] signatures) {
        String publicKey = null;
        try {
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Only the first signature is used; a null or empty array throws here, and the method
            // returns null.
            final InputStream input = new ByteArrayInputStream(signatures[0].toByteArray());
            final X509Certificate cert = (X509Certificate) cf.generateCertificate(input);
            // getEncoded yields the DER form of the whole certificate, so the Base64 text covers
            // the full certificate and not the public key alone.
            publicKey = Base64.encodeBase64String(cert.getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }
    
    public static boolean isDebuggable(final Context ctx) {
        boolean ret = false;
        try {
            final ApplicationInfo info = ctx.getApplicationInfo();
            // Tests the single FLAG_DEBUGGABLE bit of the application flags.
            ret = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
}
