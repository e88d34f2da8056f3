/*
 * Draws a vertical A–Z plus "#" index bar and reports the letter under the finger. onDraw lays the
 * 27 letters out in equal slots, highlights the selected one and records each letter's y in
 * itemPositions. dispatchTouchEvent maps the touch y to a slot; when the slot changes it calls
 * showLetter, which notifies the listener and shows a popup beside the bar. Lifting the finger
 * clears the selection and posts dismissRunnable, so the popup hides after DISMISS_TIME ms.
 */
package com.baidu.dusecurity.module.permission.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.ui.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class BladeView extends View {

    public interface OnLetterSelectedListener {
        public void onLetterSelected(String c);
    }

    String[] LETTERS = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"
    };

    public BladeView(Context context) {
        super(context);
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    public BladeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // height available to the letters, without top and bottom padding
    int getHeight2(){
        return getHeight()-padding*2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        itemPositions.clear();
        
        final int height = getHeight2();
        final int width = getWidth();
        // Integer division: with 930 px available, each of the 27 slots is 34 px, and the
        // remainder is left unused at the bottom.
        final int singleHeight = height / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(Color.parseColor("#8a000000"));
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#485acb"));
            }
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // yPos is the text baseline at the bottom of slot i, moved down by the top padding.
            // For slot 2 with 34 px slots and 48 px padding it is 34*2+34+48 = 150.
            float yPos = singleHeight * i + singleHeight + padding;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // reset clears color and size, which is why they are set again at the top of every
            // iteration.
            paint.reset();
            
            // sideOffset is captured once from the first drawn width and kept after that, even if
            // the view is later resized.
            if(sideOffset == -1){
                sideOffset = width;
            }
            
            itemPositions.put(i, (int) yPos+textSize);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // The top padding is taken off the touch y before it is mapped to a slot.
        final float y = event.getY() - padding;
        final int oldSelected = selectedIndex;
        // Scales the padded y to a slot. With 48 px padding, 930 px available and a touch at
        // y=200, (152/930)*27 = 4.41 truncates to 4, which is "E". Deeper touches above the bar
        // give negative slots, and the checks below ignore them.
        int c = (int) (y / getHeight2() * LETTERS.length);
        if (c >= LETTERS.length) {
            c = LETTERS.length - 1;
        }
        switch (action) {
            case MotionEvent.ACTION_UP:
                touching = false;
                this.selectedIndex = -1;
                // 显示文字隐藏
                handler.postDelayed(dismissRunnable, DISMISS_TIME);
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Only a change of slot redraws and notifies, so holding still on one letter fires
                // the listener once.
                if (oldSelected != c && c >= 0 && c < LETTERS.length) {
                    showLetter(c);
                    this.selectedIndex = c;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldSelected != c && c >= 0 && c < LETTERS.length) {
                    showLetter(c);
                    this.selectedIndex = c;
                    invalidate();
                }
                break;
        }
        // Consumes every event without calling super, so the rest of the gesture keeps arriving
        // here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private OnLetterSelectedListener listener;

    public void setOnItemClickListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    private PopupWindow popupWindow;
    private TextView hintView;

    private void showLetter(int position) {
        if (listener != null) {
            listener.onLetterSelected(LETTERS[position]);

            // The popup is built on first use at 56 dp square and is reused after that.
            if (popupWindow == null) {
                handler.removeCallbacks(dismissRunnable);
                View hintViewBg = LayoutInflater.from(getContext()).inflate(R.layout.permission_bladebg, null);
                hintView = (TextView) hintViewBg.findViewById(R.id.text);
                popupWindow = new PopupWindow(hintViewBg,
                        (int) DensityUtil.dpToPx(getContext(), 56),
                        (int) DensityUtil.dpToPx(getContext(), 56));
            }

            String text;
            if(position == 0){
                text = "A";
            }else if(position == LETTERS.length-1){
                text = "#";
            }else{
                // Middle slots rebuild the letter from the index, e.g. position 4 gives 'A'+4 =
                // "E", which matches LETTERS.
                text = Character.toString((char)('A'+position));
            }
            
            // Puts the popup's right edge sideOffset pixels in from the root view's right edge,
            // just left of a bar that sits at that edge.
            int x = getRootView().getWidth()-(int)sideOffset-popupWindow.getWidth();
            // Relies on onDraw having already recorded this position; a missing entry fails on
            // unboxing.
            int y = (Integer) itemPositions.get(position);

            hintView.setText(text);

            if (popupWindow.isShowing()) {
                popupWindow.update(x, y, popupWindow.getWidth(), popupWindow.getHeight());
            } else {
                popupWindow.showAtLocation(getRootView(), Gravity.NO_GRAVITY, x, y);
            }
        }
    }

    int selectedIndex = -1;
    Paint paint = new Paint();
    boolean touching = false;
    private Handler handler = new Handler();
    private float sideOffset = -1;
    private Map itemPositions = new HashMap();
    /**
     * Field initializers run after the View constructor, so getContext() is already set here.
     */
    private int textSize = (int)DensityUtil.dpToPx(getContext(), 14);
    private int padding = (int)DensityUtil.dpToPx(getContext(), 16);

    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };


    private static final int DISMISS_TIME = 500;

}
