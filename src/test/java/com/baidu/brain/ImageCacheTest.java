package com.baidu.brain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.baidu.bair.server.BairStubServer;
import com.baidu.brain.card.CardController;
import com.baidu.brain.cache.datacache.Md5Util;
import com.baidu.brain.image.view.ImageLoader;
import com.baidu.brain.viewgenerator.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** ImageLoader -> RequestQueue -> CacheLoadRunnable: a miss downloads, the cache provider keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    private Context context;
    private BairStubServer server;
    private Uri cache;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = BrainTestSupport.startFramework();
        cache = Uri.parse("content://" + context.getPackageName() + ".brain.cache");
    }

    private static void waitFor(ImageView view) throws InterruptedException {
        for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private byte[] read(String key) {
        Cursor cursor = context.getContentResolver().query(cache, null, "key=?",
                new String[] {Md5Util.md5(key)}, null);
        byte[] data = cursor.moveToNext() ? cursor.getBlob(0) : null;
        cursor.close();
        return data;
    }

    @Test
    public void cardImageIsDownloadedOnceThenServedFromTheCacheProvider() throws Exception {
        String url = BrainTestSupport.putImage(server, "event.png", 32, 16);
        TestCard card = new TestCard("201", "e", "du", "duecm")
                .res("i1", "img", "all", url)
                .res("t1", "title", "all", "Scan finished");

        View view = CardController.getInstance(context).generateView("1", card, null);
        ImageView image = (ImageView) view.findViewById(ViewIds.brainEventImg);
        waitFor(image);
        assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // the download callback shows the image before it stores it
        for (int i = 0; i < 100 && read(url) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(read(url));

        // the server now holds another picture under that name: a second load shows the cached one
        BrainTestSupport.putImage(server, "event.png", 8, 8);
        ImageView second = new ImageView(context);
        ImageLoader.getInstance(context).load(url, second, null);
        waitFor(second);
        assertEquals(32, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void iconThatFailsToLoadIsReplacedByTheDefaultIcon() throws Exception {
        TestCard card = new TestCard("202", "f", "du", "dufunin")
                .res("i1", "icon", "all", server.baseUrl() + "/files/missing.png")
                .res("t1", "title", "all", "Booster");

        View view = CardController.getInstance(context).generateView("1", card, null);
        ImageView icon = (ImageView) view.findViewById(ViewIds.brainFunIcon);
        waitFor(icon);

        assertEquals(ResourceIds.DrawableRes.du_icon_default_app_40,
                Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cacheProviderStoresAndReadsSmallAndLargeEntries() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] small = new byte[100];
        byte[] large = new byte[10000];
        Arrays.fill(small, (byte) 1);
        Arrays.fill(large, (byte) 2);
        for (Object[] entry : new Object[][] {{"small", small}, {"large", large}}) {
            ContentValues values = new ContentValues();
            values.put("key", Md5Util.md5((String) entry[0]));
            values.put("data", (byte[]) entry[1]);
            context.getContentResolver().insert(cache, values);
        }

        assertArrayEquals(small, read("small"));
        assertArrayEquals(large, read("large"));
        assertNull(read("missing"));

        // a loop over the one-row cursor ends after its row, and moveToFirst reaches that row
        Cursor cursor = context.getContentResolver().query(cache, null, "key=?",
                new String[] {Md5Util.md5("small")}, null);
        int rows = 0;
        while (rows < 3 && cursor.moveToNext()) {
            rows++;
        }
        assertEquals(1, rows);
        assertTrue(cursor.moveToFirst());
        assertArrayEquals(small, cursor.getBlob(0));
        cursor.close();
    }
}
