/*
 * Each custom view reads its attributes by their index in these arrays. Example: in LineView,
 * lineEndX is index 0 and lineColor is index 5. Reordering an array moves those indexes for every
 * reader.
 */
package com.baidu.dusecurity;

import com.baidu.dusecurity.hydrogen.R;

/**
 * The attribute sets the custom views read by index. Each array rises in attribute id
 * (res/values/public.xml pins the ids), as obtainStyledAttributes needs.
 */
public final class StyleableAttrs {

    public static final class Styleable {
        public static final int[] LineView = {R.attr.lineEndX, R.attr.lineEndY, R.attr.lineStrokeWidth,
                R.attr.lineStartX, R.attr.lineStartY, R.attr.lineColor};
        public static final int[] CheckMarkView = {R.attr.lineEndX, R.attr.lineEndY, R.attr.lineStrokeWidth,
                R.attr.lineStartX, R.attr.lineStartY, R.attr.lineColor, R.attr.lineMidX, R.attr.lineMidY};
        public static final int[] ArcView = {R.attr.lineStrokeWidth, R.attr.lineColor, R.attr.arcRadius,
                R.attr.arcStartAngle, R.attr.arcCurrentProcess};
        public static final int[] Badge = {R.attr.badgeShow, R.attr.badgeKey, R.attr.badgeOffsetX,
                R.attr.badgeOffsetY, R.attr.badgeRadius, R.attr.badgeStrokeWidth, R.attr.badgeFillColor,
                R.attr.badgeStrokeColor};
        public static final int[] CustomScrollView = {R.attr.scrollMaxHeight};
        public static final int[] DuRevealButton = {R.attr.revealText};
    }

    public static final class SnackbarLayoutStyleable {
        /**
         * Framework attribute ids sort below the app's own, so android.R.attr.maxWidth has to stay
         * first in this array.
         */
        public static final int[] SnackbarLayout = {android.R.attr.maxWidth, R.attr.elevation,
                R.attr.maxActionInlineWidth};
    }
}
