package shadows;

import android.content.Context;

import com.baidu.droidsploit.VulnDroidNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the native APK vulnerability scanner libcork (VulnDroidNative), which can't be had.
 * Enabled for every test in robolectric.properties. vulnScanApk reads the APK's zip central
 * directory: two entries with one name give "MASTERKEY"; a certificate in a signature block
 * (META-INF/*.RSA, .DSA, .EC, PKCS#7) whose issuer is in the same block but whose signature that
 * issuer's key does not verify gives "FakeID"; otherwise null.
 */
@Implements(VulnDroidNative.class)
public class ShadowVulnDroidNative {

    @Implementation
    protected static boolean loadNativeLibrary(Context context) {
        return true;
    }

    @Implementation
    public String vulnScanApk(String path) {
        try {
            ByteBuffer zip = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
            int end = zip.limit() - 22;
            while (end >= 0 && zip.getInt(end) != 0x06054b50) {
                end--;
            }
            if (end < 0) {
                return null;
            }
            Set<String> names = new HashSet<String>();
            boolean duplicate = false;
            List<byte[]> blocks = new ArrayList<byte[]>();
            int entry = zip.getInt(end + 16);
            for (int i = 0, count = zip.getShort(end + 10) & 0xffff; i < count; i++) {
                byte[] name = new byte[zip.getShort(entry + 28) & 0xffff];
                zip.position(entry + 46);
                zip.get(name);
                String entryName = new String(name, StandardCharsets.UTF_8);
                duplicate |= !names.add(entryName);
                if (entryName.matches("META-INF/[^/]+\\.(RSA|DSA|EC)")) {
                    blocks.add(data(zip, zip.getInt(entry + 42), zip.getShort(entry + 10), zip.getInt(entry + 20), zip.getInt(entry + 24)));
                }
                entry += 46 + name.length + (zip.getShort(entry + 30) & 0xffff) + (zip.getShort(entry + 32) & 0xffff);
            }
            if (duplicate) {
                return "MASTERKEY";
            }
            for (byte[] block : blocks) {
                List<X509Certificate> certs = new ArrayList<X509Certificate>();
                for (Object cert : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(block))) {
                    certs.add((X509Certificate) cert);
                }
                for (X509Certificate cert : certs) {
                    for (X509Certificate issuer : certs) {
                        if (issuer != cert && issuer.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                            try {
                                cert.verify(issuer.getPublicKey());
                            } catch (Exception e) {
                                return "FakeID";
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** The entry's data from its local header: stored, or deflated (method 8). */
    private static byte[] data(ByteBuffer zip, int local, short method, int compressed, int size) throws Exception {
        byte[] raw = new byte[compressed];
        zip.position(local + 30 + (zip.getShort(local + 26) & 0xffff) + (zip.getShort(local + 28) & 0xffff));
        zip.get(raw);
        if (method == 0) {
            return raw;
        }
        java.util.zip.Inflater inflater = new java.util.zip.Inflater(true);
        inflater.setInput(raw);
        byte[] out = new byte[size];
        inflater.inflate(out);
        inflater.end();
        return out;
    }
}
