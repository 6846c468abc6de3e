/*
 * Repeats an action while the button is held. The long-click listener that setRepeatListener
 * installs posts a runnable, which calls the listener and re-posts itself every interval.
 * Releasing or cancelling the touch removes it.
 */
package com.dorbero.escwifi;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * A Button that, held past a long press, calls its RepeatListener every interval until it is
 * released. A plain tap still reaches its click listener.
 */
public class longPressButton extends Button {
	private RepeatListener repeatListener;
	private long interval;
	private long startTime;
	private int repeatCount;

	private final Runnable repeater = new Runnable() {
		@Override
		public void run() {
			// repeatCount starts at 0, and the elapsed time is measured from the long press.
			repeatListener.onRepeat(longPressButton.this, SystemClock.uptimeMillis() - startTime, repeatCount++);
			postDelayed(this, interval);
		}
	};

	public longPressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRepeatListener(RepeatListener listener, long interval) {
		this.repeatListener = listener;
		this.interval = interval;
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startTime = SystemClock.uptimeMillis();
				repeatCount = 0;
				post(repeater);
				// Returning true consumes the long click, so the click listener doesn't also fire
				// on release.
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(repeater);
		}
		return super.onTouchEvent(event);
	}
}
