/*
 * Checks the Bluetooth device picker against Robolectric's shadow adapter. One paired device fills
 * the paired list, the scan button starts discovery, and an ACTION_FOUND broadcast adds a device
 * to the new-devices list. Tapping an entry in either list ends the picker with RESULT_OK and that
 * device's address under EXTRA_DEVICE_ADDRESS.
 */
package com.dorbero.escwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
	@Test
	public void listsPairedAndFoundDevicesAndReturnsTheTappedAddress() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The shadow adapter reports this one bonded device, which the picker lists when it is
		// created.
		shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView paired = (ListView) picker.findViewById(R.id.paired_devices);
		assertEquals(1, paired.getAdapter().getCount());

		picker.findViewById(R.id.button_scan).performClick();
		assertTrue(adapter.isDiscovering());
		// Discovery is played by sending the found broadcast the picker listens for; idling the
		// looper delivers it.
		picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("66:77:88:99:AA:BB")));
		shadowOf(Looper.getMainLooper()).idle();
		ListView found = (ListView) picker.findViewById(R.id.new_devices);
		assertEquals(1, found.getAdapter().getCount());
		shadowOf(found).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("66:77:88:99:AA:BB", shadowOf(picker).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		assertTrue(picker.isFinishing());

		// A second picker checks that a tap on the paired list returns the paired address.
		picker = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		shadowOf((ListView) picker.findViewById(R.id.paired_devices)).performItemClick(0);
		assertEquals("00:11:22:33:44:55", shadowOf(picker).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}
}
