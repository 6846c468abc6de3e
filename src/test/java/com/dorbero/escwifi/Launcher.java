package com.dorbero.escwifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, against the ESC stand-in on this machine, and prints what its
 * settings screen shows; the screen is saved as target/screen.png. Left out of the test run:
 * mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		Host.startEsc();
		try {
			MainActivity main = Host.connect();
			// profileid counts from 0, so the printed profile number is one higher.
			int p = Config.profileid;
			System.out.println("Device: " + text(main, R.id.textlist));
			System.out.println("Profile " + (p + 1) + ": " + ((Spinner) main.findViewById(R.id.profile_spinner)).getSelectedItem());
			System.out.println("Running mode: " + ((Spinner) main.findViewById(R.id.runningmode_spinner)).getSelectedItem());
			System.out.println("ESC overheat protection: " + ((Spinner) main.findViewById(R.id.escoverheadprotection_spinner)).getSelectedItem());
			System.out.println("Motor overheat protection: " + ((Spinner) main.findViewById(R.id.motoroverheadprotection_spinner)).getSelectedItem());
			System.out.println("Reverse speed: " + text(main, R.id.reversespeed_value_tv));
			System.out.println("Voltage cutoff: " + text(main, R.id.voltagecutoff_value_tv));
			View screen = main.getWindow().getDecorView();
			// The bitmap takes the size of the laid-out decor view.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The path is relative to the working directory; the stream is closed even if
			// compressing fails.
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen saved as target/screen.png");
		} finally {
			Host.stopEsc();
		}
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
