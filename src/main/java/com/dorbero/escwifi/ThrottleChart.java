/*
 * Edits a 17-point curve of the current profile. The points are decoded from the byte pairs that
 * curveData returns and written back into that same array on OK. The arrow buttons go through
 * step, which runs a move once per tap or repeatedly while held and redraws after each move; the
 * moves keep the curve non-decreasing. Subclasses swap the array and the custom flag by overriding
 * curveData and setCustom. Every exit goes through backToMain, which sets the flag and restarts
 * MainActivity.
 */
package com.dorbero.escwifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Custom throttle curve of the current profile: 17 points of two bytes each. Left and right pick
 * a point, up and down move it one step and keep the curve rising, Default sets a straight line.
 * OK stores the curve and marks it custom; Back marks the curve linear again.
 */
public class ThrottleChart extends Activity {
	/**
	 * The 17 points fill 34 bytes of a profile's curve field; values run 0..1024 in steps of 16.
	 */
	static final int POINTS = 17;
	static final int Y_MAX = 1024;
	static final int Y_STEP = 16;

	/**
	 * A working copy; the profile's bytes change only on OK, so Back leaves them as they were.
	 */
	int[] ydata = new int[POINTS];
	int checkedPoint = 1;
	private LinearLayout chartview;
	private TextView showtv;
	private CurveView curveView;

	/** The profile's curve bytes that this screen edits. */
	int[] curveData() {
		return Config.thdataArr[Config.profileid];
	}

	/** Marks the profile's curve custom (true) or linear (false). */
	void setCustom(boolean custom) {
		if (custom) {
			// Clears only bit 0 and keeps the others: the default 0x41 becomes 0x40 for custom and
			// stays 0x41 for linear.
			Config.thlineArr[Config.profileid] = Config.thlineArr[Config.profileid] & ~0x01;
		} else {
			Config.thlineArr[Config.profileid] = Config.thlineArr[Config.profileid] | 0x01;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boostchart);
		chartview = (LinearLayout) findViewById(R.id.boost_chartview);
		showtv = (TextView) findViewById(R.id.boost_showtv);
		int[] data = curveData();
		for (int i = 0; i < POINTS; i++) {
			// For example, bytes {4, 0} decode to 1024.
			ydata[i] = Config.merger16Toint10(data[i * 2], data[i * 2 + 1]);
		}
		curveView = new CurveView(this);
		chartview.addView(curveView, -1, -1);
		step(R.id.leftbtn, new RepeatListener() {
			public void onRepeat(View view, long duration, int repeatcount) {
				checkedPoint = Math.max(0, checkedPoint - 1);
			}
		});
		step(R.id.rightbtn, new RepeatListener() {
			public void onRepeat(View view, long duration, int repeatcount) {
				checkedPoint = Math.min(POINTS - 1, checkedPoint + 1);
			}
		});
		step(R.id.upbtn, new RepeatListener() {
			public void onRepeat(View view, long duration, int repeatcount) {
				// After the raise, any later point below it is lifted to match: with 512 then 500,
				// pressing up makes both 528.
				ydata[checkedPoint] = Math.min(Y_MAX, ydata[checkedPoint] + Y_STEP);
				for (int i = checkedPoint + 1; i < POINTS; i++) {
					ydata[i] = Math.max(ydata[i], ydata[checkedPoint]);
				}
			}
		});
		step(R.id.downbtn, new RepeatListener() {
			public void onRepeat(View view, long duration, int repeatcount) {
				// Lowering pulls any earlier point above it down to match, the mirror of up.
				ydata[checkedPoint] = Math.max(0, ydata[checkedPoint] - Y_STEP);
				for (int i = 0; i < checkedPoint; i++) {
					ydata[i] = Math.min(ydata[i], ydata[checkedPoint]);
				}
			}
		});
		findViewById(R.id.boost_linechart_default).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < POINTS; i++) {
					// i × 1024 / 16 = i × 64, so point 16 is 1024.
					ydata[i] = i * Y_MAX / (POINTS - 1);
				}
				showCoordinate();
			}
		});
		findViewById(R.id.boost_linechart_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int[] data = curveData();
				for (int i = 0; i < POINTS; i++) {
					// Encodes each value back as a high byte and a low byte into the array
					// curveData returns, which is the profile's own array.
					int[] two = Config.split10To256(ydata[i]);
					data[i * 2] = two[0];
					data[i * 2 + 1] = two[1];
				}
				backToMain(true);
			}
		});
		findViewById(R.id.boost_linechart_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backToMain(false);
			}
		});
		showCoordinate();
	}

	/** Runs the step once on a tap and repeatedly while the button is held. */
	private void step(int id, final RepeatListener listener) {
		longPressButton button = (longPressButton) findViewById(id);
		button.setRepeatListener(new RepeatListener() {
			public void onRepeat(View view, long duration, int repeatcount) {
				listener.onRepeat(view, duration, repeatcount);
				showCoordinate();
			}
		}, MainActivity.longPressTime);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap runs the move once with duration and count 0; held buttons go through the
				// repeat listener instead.
				listener.onRepeat(v, 0, 0);
				showCoordinate();
			}
		});
	}

	private void showCoordinate() {
		showtv.setText("X:" + (checkedPoint + 1) + ",Y:" + ydata[checkedPoint]);
		curveView.invalidate();
	}

	@Override
	public void onBackPressed() {
		backToMain(false);
	}

	/**
	 * Closes any running MainActivity and its progress dialog and then starts a new one, so the
	 * main screen opens again after this one finishes.
	 */
	private void backToMain(boolean custom) {
		setCustom(custom);
		finish();
		if (MainActivity.mainAct != null) {
			MainActivity.mainProDlog.dismiss();
			MainActivity.mainAct.finish();
		}
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
	}

	/** Draws the curve, the chosen point in red. */
	class CurveView extends View {
		private final Paint paint = new Paint();

		CurveView(Context context) {
			super(context);
			paint.setStrokeWidth(3);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float w = getWidth() - 40, h = getHeight() - 40;
			for (int i = 0; i < POINTS; i++) {
				// Uses 20-pixel margins, and y is flipped so 0 sits at the bottom and 1024 at the
				// top: with h 400, a value of 512 lands at 20 + 400 - 200 = 220.
				float x = 20 + w * i / (POINTS - 1), y = 20 + h - h * ydata[i] / Y_MAX;
				if (i > 0) {
					paint.setColor(Color.GREEN);
					canvas.drawLine(20 + w * (i - 1) / (POINTS - 1), 20 + h - h * ydata[i - 1] / Y_MAX, x, y, paint);
				}
				paint.setColor(i == checkedPoint ? Color.RED : Color.BLUE);
				canvas.drawCircle(x, y, i == checkedPoint ? 8 : 5, paint);
			}
		}
	}
}
