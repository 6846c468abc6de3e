package com.peldatra.android.support.ibridge;

/**
 * Events of a BridgeDevice: initialisation done, channel data returned or requested, GPIO state.
 */
public interface BridgeCallback
{
	void ibridgeInitFinished(boolean success);

	void ibridgeReturnRFAData(int ch_i, byte[] data);

	void ibridgeRequestRFAData(int ch_i, int bytes);

	void ibridgeReturnGPIO(int map, int raw);
}
