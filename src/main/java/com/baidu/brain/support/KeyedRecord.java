/*
 * Base record holding a tag and a CompositeKey of id, type and action.
 */
package com.baidu.brain.support;

public class KeyedRecord {
	
	protected CompositeKey key;
	protected String tag;

	public KeyedRecord(String id, String type, String action, String tag) {
		this.tag = tag;
		key = new CompositeKey(id, type, action);
	}
	
}
