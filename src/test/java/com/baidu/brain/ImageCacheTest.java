package com.baidu.brain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.baidu.brain.card.CardController;
import com.baidu.brain.cache.datacache.Md5Util;
import com.baidu.brain.image.view.ImageLoadListener;
import com.baidu.brain.image.view.ImageLoader;
import com.baidu.brain.server.CardImageServer;
import com.baidu.brain.viewgenerator.ViewIds;

import org.junit.After;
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
    private CardImageServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BrainTestSupport.startFramework(context);
        server = new CardImageServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void cardImageIsDownloadedOnceThenServedFromTheCacheProvider() throws Exception {
        String url = server.putImage("/cards/event.png", 32, 16, 0x1E88E5);
        TestCard card = new TestCard("201", "e", "du", "duecm")
                .res("i1", "img", "all", url)
                .res("t1", "title", "all", "Scan finished");

        View view = CardController.getInstance(context).generateView("1", card, null);
        ImageView image = (ImageView) view.findViewById(ViewIds.brainEventImg);
        waitFor(image);
        assertNotNull(image.getDrawable());
        assertEquals(1, server.hits("/cards/event.png"));

        ImageView second = new ImageView(context);
        final int[] completed = {0};
        ImageLoader.getInstance(context).load(url, second, new ImageLoadListener() {
            @Override public void onLoadStart() { }
            @Override public void onLoadFailed(String uri, View v, String reason) { }
            @Override public void onLoadComplete() { completed[0]++; }
        });
        waitFor(second);
        assertNotNull(second.getDrawable());
        assertEquals(1, completed[0]);
        assertEquals(1, server.hits("/cards/event.png"));
    }

    @Test
    public void iconThatFailsToLoadIsReplacedByTheDefaultIcon() throws Exception {
        TestCard card = new TestCard("202", "f", "du", "dufunin")
                .res("i1", "icon", "all", server.url("/cards/missing.png"))
                .res("t1", "title", "all", "Booster");

        View view = CardController.getInstance(context).generateView("1", card, null);
        ImageView icon = (ImageView) view.findViewById(ViewIds.brainFunIcon);
        waitFor(icon);

        assertNotNull(icon.getDrawable());
        assertEquals(ResourceIds.DrawableRes.du_icon_default_app_40,
                Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private byte[] read(Uri uri, String key) {
        Cursor cursor = context.getContentResolver().query(uri, null, "key=?",
                new String[] {Md5Util.md5(key)}, null);
        byte[] data = cursor.moveToNext() ? cursor.getBlob(0) : null;
        cursor.close();
        return data;
    }

    @Test
    public void cacheProviderStoresAndReadsSmallAndLargeEntries() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".brain.cache");
        byte[] small = new byte[100];
        byte[] large = new byte[10000];
        Arrays.fill(small, (byte) 1);
        Arrays.fill(large, (byte) 2);
        for (Object[] entry : new Object[][] {{"small", small}, {"large", large}}) {
            ContentValues values = new ContentValues();
            values.put("key", Md5Util.md5((String) entry[0]));
            values.put("data", (byte[]) entry[1]);
            context.getContentResolver().insert(uri, values);
        }

        assertArrayEquals(small, read(uri, "small"));
        assertArrayEquals(large, read(uri, "large"));
        assertNull(read(uri, "missing"));
    }
}
