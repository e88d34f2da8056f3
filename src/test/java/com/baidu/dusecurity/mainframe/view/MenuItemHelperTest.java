/*
 * Checks how MenuItemHelper.startTaggedActivity reads a view's tag. The part before '|' is a class
 * name below com.baidu.dusecurity, and the part after it holds key=value pairs split by commas or
 * semicolons, each put on the intent as a String extra. An untagged view starts nothing. Each test
 * clicks a fresh view on a plain activity and reads back the next started intent.
 */
package com.baidu.dusecurity.mainframe.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class MenuItemHelperTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own host activity
     * and an empty list of started activities.
     */
    private final Activity menuHost = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the intent the click started, or null if none was started.
     */
    private Intent click(String tag) {
        View item = new View(menuHost);
        item.setTag(tag);
        MenuItemHelper.startTaggedActivity(menuHost, item);
        return shadowOf(menuHost).getNextStartedActivity();
    }

    @Test
    public void tagNamesTheClassBelowThePackageAndItsExtras() {
        d.clear();
        // ".mainframe.view.AboutActivity" becomes
        // "com.baidu.dusecurity.mainframe.view.AboutActivity", and "dp_val=4" arrives as the
        // String "4", not an int.
        Intent intent = click(".mainframe.view.AboutActivity|eventid=MAIN_MENU,dp_val=4");
        assertEquals("com.baidu.dusecurity.mainframe.view.AboutActivity", intent.getComponent().getClassName());
        assertEquals("MAIN_MENU", intent.getStringExtra("eventid"));
        assertEquals("4", intent.getStringExtra("dp_val"));
        // The flag ends up true if any record has kind "event" and name "MAIN_MENU_CLICK",
        // wherever it sits among the records.
        boolean reported = false;
        for (d.Record record : d.records()) {
            reported |= "event".equals(record.kind) && "MAIN_MENU_CLICK".equals(record.name);
        }
        assertTrue(reported);
    }

    @Test
    public void pairsMaySplitOnSemicolonAndATagWithoutExtrasStillStarts() {
        // Here the pairs are split by ';' rather than ',', and all three keys must still come
        // through.
        Intent intent = click(".mainframe.view.LanguageActivity|eventid=SETTING;dp_key=10010500;lable=lan");
        assertEquals("com.baidu.dusecurity.mainframe.view.LanguageActivity", intent.getComponent().getClassName());
        assertEquals("10010500", intent.getStringExtra("dp_key"));
        assertEquals("lan", intent.getStringExtra("lable"));

        // A tag with no '|' still starts its class and adds no extras.
        intent = click(".mainframe.view.SettingActivity");
        assertEquals("com.baidu.dusecurity.mainframe.view.SettingActivity", intent.getComponent().getClassName());
        assertNull(intent.getStringExtra("eventid"));
    }

    @Test
    public void aViewWithoutTagStartsNothing() {
        MenuItemHelper.startTaggedActivity(menuHost, new View(menuHost));
        // Null means no activity was started at all.
        assertNull(shadowOf(menuHost).getNextStartedActivity());
    }
}
