package shadows;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.security.acs.AcsNative;
import com.baidu.security.acs.ThreatInfo;
import com.baidu.security.scansdk.common.MD5Util;
import com.baidu.security.scansdk.model.BlackList;
import com.baidu.security.scansdk.model.BlackWhiteList;
import com.baidu.security.scansdk.model.FileScanResult;
import com.baidu.security.scansdk.model.FileScanResultThreatInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native scan engine libacs/libacs_sdk (the JNI methods of AcsNative), which
 * can't be had. Enabled for every test in robolectric.properties. It loads the virus library file
 * given to acsUpdateDatabase (JSON in the BlackWhiteList format: virus_desc + virus_data) and
 * matches a file by its MD5, then by package name, then by signing-cert SHA1; the APK keys come
 * from the package manager's reading of the archive.
 */
@Implements(AcsNative.class)
public class ShadowAcsNative {
    private BlackList library;

    @Implementation
    protected static void loadAcsSoFile(Context ctx) {
        AcsNative.sIsInitFail = false;
    }

    @Implementation
    public int acsInitialize(String cachePath) {
        return 0;
    }

    @Implementation
    public String acsVersion() {
        return "5.4.0";
    }

    @Implementation
    public int acsSetMode(int mode) {
        return 0;
    }

    @Implementation
    public int acsSetFilter(int filter) {
        return 0;
    }

    @Implementation
    public int acsUpdateDatabase(String sourceDb) {
        try {
            library = new BlackWhiteList(null, new String(Files.readAllBytes(new File(sourceDb).toPath()), "UTF-8")).blackList;
        } catch (Exception e) {
            library = null;
        }
        return library == null ? 1 : 0;
    }

    @Implementation
    public void acsRelease() {
        library = null;
    }

    @Implementation
    public ThreatInfo[] acsScan(String path) {
        if (library == null) {
            return null;
        }
        FileScanResult found = (FileScanResult) library.sfMap.get(MD5Util.getMD5(new File(path)));
        String[] keys = acsGetApkWhiteListKeys(path);
        if (found == null && keys != null) {
            found = (FileScanResult) library.pkgMap.get(keys[1]);
            if (found == null) {
                found = (FileScanResult) library.certMap.get(keys[0]);
            }
        }
        if (found == null || found.threatInfos == null) {
            return null;
        }
        List<ThreatInfo> threats = new ArrayList<ThreatInfo>();
        for (Object o : found.threatInfos) {
            FileScanResultThreatInfo info = (FileScanResultThreatInfo) o;
            ThreatInfo threat = new ThreatInfo();
            threat.name = info.name;
            threat.rating = code(0, info.rating);
            threat.privacies = codes(1, info.privacies);
            threat.risks = codes(2, info.risks);
            threats.add(threat);
        }
        return threats.toArray(new ThreatInfo[0]);
    }

    private static int code(int table, Object value) {
        String key = String.valueOf(value).replaceAll("[^A-Za-z]", "");
        String[] names = ThreatInfo.getDescription(table);
        for (int i = 0; i < names.length; i++) {
            if (names[i].replaceAll("[^A-Za-z]", "").equalsIgnoreCase(key)) {
                return i;
            }
        }
        return 0;
    }

    private static int[] codes(int table, List values) {
        int[] result = new int[values == null ? 0 : values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = code(table, values.get(i));
        }
        return result;
    }

    @Implementation
    public String acsGetApkSignSha1(String apkFilePath) {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        try {
            java.security.MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
            StringBuilder hex = new StringBuilder();
            for (byte b : sha1.digest(info.signatures[0].toByteArray())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Implementation
    public String[] acsGetApkWhiteListKeys(String apkPath) {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            return null;
        }
        return new String[]{acsGetApkSignSha1(apkPath), info.packageName, String.valueOf(info.versionCode)};
    }

    @Implementation
    public static int bdeVersionCode() {
        return 0;
    }

    @Implementation
    public static String[] dfcGetOperations(String file) {
        return null;
    }

    @Implementation
    public static byte[] bdeExtract(String[] permissions, String[] partialValueKeys, boolean[] partialValueKeysHolding) {
        return null;
    }
}
