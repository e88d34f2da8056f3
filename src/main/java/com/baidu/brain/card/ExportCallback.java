/*
 * Receives the sorted, filtered card list for a registered export id.
 */
package com.baidu.brain.card;

import com.baidu.brain.card.model.ExportMetaData;

import java.util.List;

public interface ExportCallback {
	void onExport(ExportMetaData exportData, List cards);
}
