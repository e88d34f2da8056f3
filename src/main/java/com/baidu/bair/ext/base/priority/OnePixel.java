package com.baidu.bair.ext.base.priority;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

public class OnePixel {

	// Adds a 1x1 floating window holding a button
	public static void popOnePixelFloat(Context context) {
		try {
			WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			windowParams.format = PixelFormat.RGBA_8888;
			windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			windowParams.gravity = Gravity.LEFT | Gravity.TOP;
			windowParams.x = 0;
			windowParams.y = 0;

			windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			RelativeLayout relativeLayout;
			relativeLayout = new RelativeLayout(context);
			relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));

			Button btnClose = new Button(context);
			btnClose.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
			relativeLayout.addView(btnClose);

			windowManager.addView(relativeLayout, windowParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
