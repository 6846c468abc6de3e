/*
 * Base for listeners of an iBridgeStreamService. The constructor stores the service and registers
 * the new object with it. Every event handler is empty, so a subclass overrides only the events it
 * needs.
 */
package com.peldatra.android.support.ibridge;

public abstract class iBridgeStreamController implements iBridgeStreamListener
{
	protected iBridgeStreamService mStreamService;

	public iBridgeStreamController(iBridgeStreamService iBridgeStreamService)
	{
		this.mStreamService = iBridgeStreamService;
		iBridgeStreamService.addListener(this);
	}

	/*set up call backs */

	@Override
	public void eventConnectionLost(iBridgeStreamService iBridgeService){}

	@Override
	public void eventProtocolInitialized(iBridgeStreamService iBridgeStreamService, boolean inited){}

	@Override
	public void eventGPIOInputChanged(iBridgeStreamService iBridgeService, int gpioNumber, int switchState){}

	@Override
	public void eventADChanged(iBridgeStreamService iBridgeService, int ch, int value){}

	@Override
	public void eventDRDY(iBridgeStreamService iBridgeStreamService, int channel, byte[] data){}

	@Override
	public void eventSRQ(iBridgeStreamService iBridgeStreamService, int channel, int length){}
}
