/*
 * Holds a fixed drawable resource ID, used as the small icon of the push service's notifications.
 */
package com.baidu.ds.push;

public final class AppResources {

    public static final class DrawableResources {
        public static final int ic_launcher = 2130903042;
    }
}
