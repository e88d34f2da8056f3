/*
 * Runnable that looks up a list of card metadata and an export record for one key from
 * CardManager, then hands both to the callback on whatever thread runs it.
 */
package com.baidu.brain.image;

import com.baidu.brain.card2.CardManager;
import com.baidu.brain.card.model.CardRecord;
import com.baidu.brain.card.model.ExportMetaData;

import java.util.List;

public final class CacheQueryTask implements Runnable {

    final CacheManager manager;
    final ResultCallback callback;
    final String key;

    public CacheQueryTask(CacheManager manager, String key, ResultCallback callback) {
        this.manager = manager;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void run() {

        List cardMetaDataList = CardManager.getInstance(this.manager.context).getCardMetaData(this.key);

        ExportMetaData exportMetaData = CardManager.getInstance(this.manager.context).getExportMetaData(this.key);

        // With no stored export record the callback still gets one, built from a fresh CardRecord
        // whose title is the key and whose other fields keep their defaults.
        if (exportMetaData == null) {
            CardRecord cardRecord = new CardRecord();
            cardRecord.title = this.key;
            exportMetaData = new ExportMetaData(cardRecord.title, cardRecord.url,
                    cardRecord.width, cardRecord.height, cardRecord.level, cardRecord.params, (byte) 0);
        }

        this.callback.onResult(exportMetaData, cardMetaDataList);
    }
}
