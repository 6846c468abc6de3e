/*
 * Runs on the device's Timer when a queued command gets no matching reply in time, so the queue
 * can move on.
 */
package com.peldatra.android.support.ibridge;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	private final BridgeDevice.PendingCommand command;
	private BridgeDevice device;

	TimeoutTask(BridgeDevice parent, BridgeDevice.PendingCommand entry) {
		this.device = parent;
		this.command = entry;
	}

	@Override
	public final void run() {
		// handler is never null here, since processQueue schedules timeouts only for commands that
		// have one.
		this.command.handler.onTimeout();
		this.device.completePending(this.command);
	}

}
