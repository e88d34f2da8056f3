/*
 * Card view that adds nothing, keeping every default of BaseCardView.
 */
package com.baidu.brain.viewgenerator.banner;

import android.content.Context;

public class DefaultCardView extends BaseCardView {
	public DefaultCardView(Context context) {
		super(context);
	}
}
