/*
 * Draws a boost curve chart: a y axis and an x axis with tick marks and labels, then a 64-point
 * polyline whose segments and dots are coloured by where each index falls against the current
 * profile's boost timing from Config. SetInfo supplies the labels and data and must run before the
 * first draw, because onDraw reads XLabel, YLabel and yData without null checks. Axis geometry is
 * taken from Config when the view is built, while text size and point spacing follow
 * StartPage.screenHeight on each draw.
 */
package com.dorbero.escwifi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class BoostCView extends View {
	public String[] XLabel;
	public String[] YLabel;
	public String Title;
	/**
	 * These values are copied from Config once, at construction. XPoint, YPoint is the axis origin
	 * in pixels, and because canvas y grows downward the y axis runs up to YPoint - YLength.
	 */
	public int XPoint = Config.boostXpoint;
	public int YPoint = Config.boostYpoint;
	public int XScale = Config.boostXscale;
	public int YScale = Config.boostYscale;
	public int XLength = Config.boostXlength;
	public int YLength = Config.boostYlength;
	public int[] xData;
	/**
	 * Each entry is used directly as a pixel y coordinate. onDraw reads indices 0 to 63, so the
	 * array needs at least 64 entries.
	 */
	public int[] yData;
	private int checkedPoint;
	private String upOrDown;
	private int validPoint;
	public int yStart;
	public int yEnd;

	public BoostCView(Context context) {
		super(context);
	}

	/**
	 * Stores the arrays as given, without copying. onDraw reads the labels and yData, so set them
	 * first.
	 */
	public void SetInfo(String[] xLabel, String[] yLabel, int[] xData,
			int[] yData, int checkedPoint, String flagUorD) {
		this.XLabel = xLabel;
		this.YLabel = yLabel;
		this.xData = xData;
		this.yData = yData;
		this.checkedPoint = checkedPoint;
		this.upOrDown = flagUorD;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The timing is read again on each draw, so a profile change shows at the next redraw.
		int timing = Config.boosttimingArr[Config.profileid];
		// For example, a timing of 10 gives validPoint 9, so the segments ending at indices 1 to 8
		// are green and those ending at 9 to 63 are blue. Any timing of 1 or less gives 0, which
		// selects the all-blue branch.
		validPoint = timing - 1;
		if (validPoint <= 0) {
			validPoint = 0;
		}
		Paint pW = new Paint();
		pW.setStyle(Paint.Style.STROKE);
		pW.setAntiAlias(true);
		pW.setDither(true);
		pW.setColor(Color.GREEN);

		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		p.setDither(true);

		Paint psg = new Paint();
		psg.setStyle(Paint.Style.FILL);
		psg.setAntiAlias(true);
		psg.setDither(true);
		psg.setColor(Color.GREEN);

		Paint pred = new Paint();
		pred.setStyle(Paint.Style.FILL);
		pred.setAntiAlias(true);
		pred.setDither(true);
		pred.setColor(Color.RED);

		Paint ppb = new Paint();
		ppb.setStyle(Paint.Style.FILL);
		ppb.setAntiAlias(true);
		ppb.setDither(true);
		ppb.setColor(Color.BLUE);

		// Labels use 12 px text below 720 px of screen height and 16 px otherwise.
		if (StartPage.screenHeight < 720) {
			p.setTextSize(12);
			pW.setTextSize(12);
		} else {
			p.setTextSize(16);
			pW.setTextSize(16);
		}
		canvas.drawLine(XPoint, (YPoint - YLength), XPoint, YPoint, p);

		// Tick i sits at YPoint - i * YScale, so tick 2 is drawn two scale steps above the x axis.
		for (int i = 0; i < YLabel.length; i++) {
			canvas.drawLine(XPoint, (YPoint - i * YScale), (XPoint + 5),
					(YPoint - YScale * i), p);
			// Its label is placed 50 px left of the axis and 1 px above the tick. Any exception
			// from drawing it is ignored, and the loop moves on to the next label.
			try {
				canvas.drawText("" + YLabel[i], (XPoint - 50), (YPoint - i
						* YScale - 1), pW);
			} catch (Exception e) {
			}
		}

		canvas.drawLine(XPoint, YPoint, (XPoint + XLength), YPoint, p);
		double scale = 0;
		float extraStep = 0;
		for (int i = 0; i < XLabel.length; i++) {
			canvas.drawLine((XPoint + i * XScale), YPoint, (XPoint + XScale * i),
					YPoint - 5, p);
			// Each label starts 10 px left of its tick and 20 px below the x axis.
			canvas.drawText(XLabel[i], (XPoint + i * XScale - 10), (YPoint + 20), pW);
		}
		// The horizontal step per point is scale + extraStep: 24.25 px at 1080 high and above,
		// 16.25 px from 720, and 11.4 px below that. On the largest screens index 63 sits 1527.75
		// px right of XPoint.
		if (StartPage.screenHeight >= 1080) {
			scale = 15.45;
			extraStep = 8.8f;

		} else if (StartPage.screenHeight >= 720) {
			scale = 13.55;
			extraStep = 2.7f;
		} else {
			scale = 11.4;
		}
		if (validPoint == 0) {
			// The loop starts at 1 because each step draws the segment back to the previous point.
			// As a result, point 0 never gets a dot of its own.
			for (int i = 1; i < 64; i++) {
				canvas.drawLine((float) (XPoint + i * extraStep + i * scale),
						(float) yData[i],
						(float) (XPoint + (i - 1) * extraStep + (i - 1)
								* scale), (float) yData[i - 1], ppb);
				canvas.drawCircle(
						(float) (XPoint + i * extraStep + i * scale),
						(float) yData[i], 3, ppb);
			}
		} else {

			for (int i = 1; i < 64; i++) {

				// points below validPoint are active; the checked one is marked red
				if (i < validPoint) {
					if (i == checkedPoint) {
						canvas.drawLine((float) (XPoint + i * extraStep + i
								* scale), (float) yData[i],
								(float) (XPoint + (i - 1) * extraStep + (i - 1)
										* scale), (float) yData[i - 1], psg);
						canvas.drawCircle(
								(float) (XPoint + i * extraStep + i * scale),
								(float) yData[i], 3, pred);
					} else {
						canvas.drawLine((float) (XPoint + i * extraStep + i
								* scale), (float) yData[i],
								(float) (XPoint + (i - 1) * extraStep + (i - 1)
										* scale), (float) yData[i - 1], psg);
						canvas.drawCircle(
								(float) (XPoint + i * extraStep + i * scale),
								(float) yData[i], 3, psg);
					}
				} else {
					canvas.drawLine((float) (XPoint + i * extraStep + i * scale),
							(float) yData[i],
							(float) (XPoint + (i - 1) * extraStep + (i - 1)
									* scale), (float) yData[i - 1], ppb);
					canvas.drawCircle(
							(float) (XPoint + i * extraStep + i * scale),
							(float) yData[i], 3, ppb);
				}
			}
			// This origin dot is drawn only when validPoint is above zero.
			canvas.drawCircle((float) (XPoint), (float) (YPoint), 3, ppb);
		}
	}

}
