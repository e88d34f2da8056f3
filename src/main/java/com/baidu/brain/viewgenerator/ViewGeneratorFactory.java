/*
 * Returns whatever ViewGenerator.getInstance gives for the context.
 */
package com.baidu.brain.viewgenerator;

import android.content.Context;

public final class ViewGeneratorFactory {
	public static CardViewGenerator create(Context ctx) {
		return ViewGenerator.getInstance(ctx);
	}
}
