/*
 * Timer job for the head packet, scheduled at delay 0 and then every 500 ms. It writes the head on
 * its first ten runs and drops it through completeHead on the eleventh, at about 5000 ms.
 */
package com.peldatra.android.support.ibridge;

import java.util.TimerTask;

final class RetryTask
	extends TimerTask
{
	private PacketSender owner;
	private int retriesLeft;

	RetryTask(PacketSender sender)
	{
		super();
		this.retriesLeft = 11;
		this.owner = sender;
	}

	@Override
	public final void run()
	{
		if (this.retriesLeft <= 0)
			return;
		this.retriesLeft = this.retriesLeft - 1;
		if (this.retriesLeft != 0)
			this.owner.framer.writeFrame(this.owner.pending.get(0).data);
		else
			this.owner.completeHead();
	}
}
