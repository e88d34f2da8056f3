/*
 * Checks the package and signature whitelist from both sides. A package on the shipped list is
 * accepted whatever its certificate. A package off the list is refused until the update callback
 * hands over a database listing it with its certificate MD5. After the update the same whitelist
 * instance accepts that pair and refuses the same package under another certificate's MD5. Two
 * packages with different one-entry certificates are installed so that their MD5 values differ.
 */
package com.baidu.dusecurity.module.antivirus.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.dusecurity.module.ModuleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;

/**
 * The package/signature whitelist: shipped as the asset antivirus_white_list.db, matched by the
 * MD5 of the app's signing certificate, replaced when the module update delivers a new database.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusWhitelistTest {

    /**
     * Installs a package signed with a single certificate made from these bytes, which getSignMd5
     * reads back.
     */
    private static void install(String pkg, byte[] cert) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.signatures = new Signature[] {new Signature(cert)};
        shadowOf(ModuleTestSupport.app().getPackageManager()).installPackage(info);
    }

    @Test
    public void shippedListAndModuleUpdateDecideWhichSignedAppsAreWhitelisted() throws Exception {
        Context context = ModuleTestSupport.app();
        // The state is reset before getInstance, so the whitelist is built for this test's
        // application and not taken from an earlier test.
        ModuleTestSupport.appStart();
        install("com.example.whitelisted", new byte[] {1, 2, 3});
        install("com.example.signed", new byte[] {4, 5, 6});
        AntivirusWhitelist whitelist = AntivirusWhitelist.getInstance(context);

        // the shipped row for com.example.whitelisted accepts any signature
        assertTrue(whitelist.isWhiteListed("com.example.whitelisted",
                AntivirusWhitelist.getSignMd5(context, "com.example.whitelisted")));
        // Taken from the installed certificate, so the update row below can list exactly this
        // value.
        String md5 = AntivirusWhitelist.getSignMd5(context, "com.example.signed");
        assertFalse(whitelist.isWhiteListed("com.example.signed", md5));

        // the module update delivers a database that lists the app with its certificate MD5
        File update = new File(context.getCacheDir(), "antivirus_white_list.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(update, null);
        // The table and columns follow the shipped database: a package name and a signature MD5.
        db.execSQL("CREATE TABLE white_list(_id integer primary key, pkg text, signmd5 text )");
        // The values are bound, so the MD5 string goes in unchanged.
        db.execSQL("INSERT INTO white_list(pkg, signmd5) VALUES (?, ?)", new Object[] {"com.example.signed", md5});
        db.close();
        HashMap<String, String> params = new HashMap<String, String>();
        // The update arrives as a map from the key "DB/antivirus_white_list.db" to the new file's
        // path.
        params.put("DB/antivirus_white_list.db", update.getAbsolutePath());
        new VirusScanCallback(context).onUpdate(params);

        // The instance fetched before the update now accepts the pair, so the update reaches
        // existing holders.
        assertTrue(whitelist.isWhiteListed("com.example.signed", md5));
        // The new row accepts only its own certificate MD5, so the other package's MD5 is refused
        // for com.example.signed.
        assertFalse(whitelist.isWhiteListed("com.example.signed",
                AntivirusWhitelist.getSignMd5(context, "com.example.whitelisted")));
    }
}
