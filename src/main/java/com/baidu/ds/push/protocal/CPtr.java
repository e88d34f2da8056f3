/*
 * Holds a native pointer value as a Java object, so native code can hand out handles that compare
 * equal exactly when they carry the same peer value.
 */
package com.baidu.ds.push.protocal;

public class CPtr {
	private long peer;

	protected long getPeer() {
		return peer;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		//check if same object
		if (o == this) {
			return true;
		}
		//check if same type
		if (CPtr.class != o.getClass()) {
			return false;
		}
		
		return (this.peer == ((CPtr)o).peer);
	}

	CPtr() {
	}
}
