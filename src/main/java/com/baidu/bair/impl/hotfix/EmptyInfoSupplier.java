/*
 * Supplies no extra fields: getInfo returns null, so the report holds only the base fields.
 */
package com.baidu.bair.impl.hotfix;

import java.util.HashMap;

final class EmptyInfoSupplier implements Reporter.ReportInfoSupplier {
	final ServiceCore owner;

	EmptyInfoSupplier(ServiceCore owner) {
		this.owner = owner;
	}

	@Override
	public final HashMap getInfo() {
		return null;
	}
}
