/*
 * Callback receiving one export record and a list of card metadata.
 */
package com.baidu.brain.image;

import com.baidu.brain.card.model.ExportMetaData;

import java.util.List;

public abstract interface ResultCallback {
    public abstract void onResult(ExportMetaData exportMetaData, List list);
}
