/*
 * Per-view data kept in a View's tag. bindClickAction overwrites actionType, which starts as
 * "NO_ACTION".
 */
package com.baidu.brain.viewgenerator.util;

import android.view.GestureDetector;

import com.baidu.brain.card.model.CardData;

public final class ViewTag
{

    public String label = "";
    public String actionType = "NO_ACTION";
    public CardData cardMetaData;
    public int position;
    public GestureDetector gestureDetector;
    public String url;

    public ViewTag()
    {
    }

}
