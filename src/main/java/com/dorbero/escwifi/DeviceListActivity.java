/*
 * Activity that lets the user pick a Bluetooth device and hands back its address. onCreate sets a
 * cancelled result, builds two lists, registers one receiver for three adapter actions and fills
 * the first list from the bonded devices. The scan button starts discovery, and the receiver adds
 * each unbonded device found, restores the title when discovery ends and closes the activity if
 * the adapter turns off. Tapping a row in either list cancels discovery and returns RESULT_OK with
 * that device's address under EXTRA_DEVICE_ADDRESS.
 */
package com.dorbero.escwifi;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

public class DeviceListActivity extends Activity {

	private static final String TAG = "DeviceListActivity";
	private static final boolean D = true;

	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String MATCH_DEVICE_NAME = "match_device_name";

	private BluetoothAdapter mBtAdapter;
	private BluetoothDevicesAdapter mPairedDevicesArrayAdapter;
	private BluetoothDevicesAdapter mNewDevicesArrayAdapter;
	/**
	 * When non-null, only devices whose name equals this ignoring case are listed; onCreate sets
	 * it to null, so every device passes the filter.
	 */
	private String matchDeviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView; it enables the spinner that doDiscovery and the
		// receiver toggle with setProgressBarIndeterminateVisibility.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.device_list);

		// Default result, so leaving by the back key or because the adapter turned off reports
		// RESULT_CANCELED; only an item click replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);

		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				// The button hides itself, so a scan can be started from it only once.
				v.setVisibility(View.GONE);
			}
		});

		matchDeviceName = null;

		mPairedDevicesArrayAdapter = new BluetoothDevicesAdapter(this,
				R.layout.device_name);
		mNewDevicesArrayAdapter = new BluetoothDevicesAdapter(this,
				R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mPairedDeviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mNewDeviceClickListener);

		// One receiver is registered three times with one filter each; onReceive tells the actions
		// apart, and the single unregisterReceiver call in onDestroy removes all three.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		this.registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

		// Bonded devices are read once at creation, and the paired header is made visible only
		// when there is at least one.
		if (pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				if (matchDeviceName == null) {
					mPairedDevicesArrayAdapter.add(device);
				} else if (matchDeviceName.equalsIgnoreCase(device.getName())) {
					mPairedDevicesArrayAdapter.add(device);
				}
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();

		if (mBtAdapter != null) {
			// Discovery runs in the system adapter and would outlive this activity, so it is
			// stopped here.
			mBtAdapter.cancelDiscovery();
		}

		this.unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		if (D)
			Log.d(TAG, "doDiscovery()");

		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);

		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		// A running discovery is cancelled first so startDiscovery begins a fresh scan; its
		// results arrive later through mReceiver.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}

		mBtAdapter.startDiscovery();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are already in the paired list from onCreate, so they are skipped
				// here.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					if (matchDeviceName == null) {
						mNewDevicesArrayAdapter.add(device);
					} else if (matchDeviceName
							.equalsIgnoreCase(device.getName())) {
						mNewDevicesArrayAdapter.add(device);
					}
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {

				setProgressBarIndeterminateVisibility(false);
				setTitle(R.string.select_device);

			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

				// Reads the adapter's current state rather than the intent's extra; off or turning
				// off ends the activity with the cancelled result set in onCreate.
				int state = mBtAdapter.getState();

				if (state == BluetoothAdapter.STATE_OFF
						|| state == BluetoothAdapter.STATE_TURNING_OFF) {
					finish();
				}
			}
		}
	};

	private OnItemClickListener mPairedDeviceClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {

			// Discovery is stopped before returning, and the caller receives only the address
			// string, not the device object.
			mBtAdapter.cancelDiscovery();

			Intent intent = new Intent();

			intent.putExtra(EXTRA_DEVICE_ADDRESS,
					mPairedDevicesArrayAdapter.getItem(position).getAddress());

			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * Same as the paired listener but reads the device from the discovered-devices adapter.
	 */
	private OnItemClickListener mNewDeviceClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			mBtAdapter.cancelDiscovery();

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS,
					mNewDevicesArrayAdapter.getItem(position).getAddress());

			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * Shows each BluetoothDevice as two text lines, name on top and address below, in
	 * device_list_item rows; getView never uses the device_name resource passed to the
	 * constructor.
	 */
	private class BluetoothDevicesAdapter extends ArrayAdapter<BluetoothDevice> {
		public BluetoothDevicesAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are recycled: a view is inflated only when no convertView is given, and its
			// text is overwritten below.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.device_list_item, null);
			}
			BluetoothDevice device = getItem(position);
			if (device != null) {
				TextView tv;
				tv = (TextView) v.findViewById(R.id.toptext);
				if (tv != null) {
					tv.setText(device.getName());
				}
				tv = (TextView) v.findViewById(R.id.bottomtext);
				if (tv != null) {
					tv.setText(device.getAddress());
				}
			} else if (position == 0) {
				TextView tv;
				tv = (TextView) v.findViewById(R.id.toptext);
				if (tv != null) {
					tv.setText(getResources().getText(R.string.none_paired)
							.toString());
				}
				tv = (TextView) v.findViewById(R.id.bottomtext);
				if (tv != null) {
					tv.setText(getResources().getText(R.string.none_paired_address)
							.toString());
				}
			}

			return v;
		}
	}
}
