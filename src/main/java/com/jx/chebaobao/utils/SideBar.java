/*
 * Draws 27 index labels, A to Z and "#", in equal slices of the view's height and maps each touch
 * to the slice under the finger. While a finger is down the bar is shaded and the touched label is
 * drawn in blue. Each change of label is reported to the listener and shown in the optional
 * TextView. Lifting or cancelling clears all of these.
 */
package com.jx.chebaobao.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧 A-Z 字母索引条。按住滑动时回调当前字母，并在 setTextView 给的 TextView 里放大显示。
 */
public class SideBar extends View {
	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener listener;
	private int choose = -1;// 当前按住的字母
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / letters.length;
		// Text size is 80% of the smaller of the slice height and the view width: a 540-pixel-high
		// bar has 20-pixel slices and 16-pixel text.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? 0xFF3399FF : 0xFF666666);
			float x = (getWidth() - paint.measureText(letters[i])) / 2;
			// The baseline sits a fifth of a slice above the slice's bottom, so in the example
			// above label 0 has its baseline at 16.
			canvas.drawText(letters[i], x, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Finds the slice under the finger: y 100 on a 540-pixel bar gives 100 / 540 * 27 = 5,
		// which is "F".
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(0x22000000);
			// Dragging above or below the bar gives an index out of range, which is ignored.
			// Staying on the current letter does not call the listener again.
			if (c != choose && c >= 0 && c < letters.length) {
				choose = c;
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		// Returning true for the down event keeps the gesture's later move and up events coming to
		// this view.
		return true;
	}
}
