/*
 * Turns a view's tag into an explicit activity launch: the text before the first '|' names the
 * target class, and key=value pairs after it become string extras, some of which also drive click
 * reporting before the activity starts.
 */
package com.baidu.dusecurity.mainframe.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.security.datareport.DataReporter;

public final class MenuItemHelper {
	public static void startTaggedActivity(Context context, View view) {
		if (view.getTag() != null) {
			String[] values = view.getTag().toString().split("\\|");
			if (values.length > 0) {
				Intent intent = new Intent();
				String packageName = context.getPackageName();
				// The last segment of the app's package name is dropped and values[0] appended, so
				// package a.b.c with tag .ui.Foo targets a.b.ui.Foo.
				intent.setClassName(context, packageName.substring(0, packageName.lastIndexOf(".")) + values[0]);
				if (values.length > 1) {
				    // add param
					String[] params = values[1].split("[,|;]");
					for(int j = 0; j < params.length; j++) {
						// The -1 limit keeps a trailing empty value, so "k=" puts an empty extra,
						// while a pair with no '=' is skipped.
						String[] keys = params[j].split("=", -1);
						if (keys.length > 1) {
							intent.putExtra(keys[0], keys[1]);
						}
					}
				}

				String eventid = intent.getStringExtra("eventid");
				String lable = intent.getStringExtra("lable");
				String dp_key = intent.getStringExtra("dp_key");
				if (eventid != null) {
					if (lable == null) {
						lable = "";
					}
					DataReporter2.reportEvent(context,
							eventid + "_CLICK", lable);

					String strkey = eventid;
					String strval = intent.getStringExtra("dp_val");
					if (strval == null) {
						strval = "1";
					}

					if (strkey.equals("MAIN_MENU")) {
						DataReporter.instance().record(1001, 10010400, strval);
					} else if (strkey.equals("SETTING")) {
						DataReporter.instance().record(1001, Integer.valueOf(dp_key), strval);
					}
				}

				try {
					context.startActivity(intent);
				} catch (Exception e) {
					// the target activity may be missing; ignore
				}
			}
		}
	}
}
