/*
 * Callbacks that an iBridgeStreamService delivers to its listeners, each naming the service: a
 * lost connection, the outcome of protocol initialisation, GPIO and AD value changes, and
 * per-channel data and lengths.
 */
package com.peldatra.android.support.ibridge;

/**
 * Events that an iBridgeStreamService fires to its listeners.
 */
public interface iBridgeStreamListener
{
	void eventConnectionLost(iBridgeStreamService iBridgeService);

	void eventProtocolInitialized(iBridgeStreamService iBridgeStreamService, boolean inited);

	void eventGPIOInputChanged(iBridgeStreamService iBridgeService, int gpioNumber, int switchState);

	void eventADChanged(iBridgeStreamService iBridgeService, int ch, int value);

	void eventDRDY(iBridgeStreamService iBridgeStreamService, int channel, byte[] data);

	void eventSRQ(iBridgeStreamService iBridgeStreamService, int channel, int length);
}
