/*
 * Matches the reply to a queued RFA request and passes successful data to the device's callback.
 */
package com.peldatra.android.support.ibridge;

final class RfaResponseMatcher extends BridgeDevice.ResponseHandler {
	private BridgeDevice device;
	private final byte[] request;

	RfaResponseMatcher(BridgeDevice parent, byte[] request) {
		parent.super();

		this.device = parent;
		this.request = request;
	}

	@Override
	public final boolean matches(byte command, byte[] data) {
		// Replies are paired by the id byte; status 0 delivers data[2] payload bytes starting at
		// data[3], status 1 or 2 completes the request without data, and any other status leaves
		// it waiting.
		if (command == (byte)0x91 && data[1] == this.request[0]) {
			int status = data[0]&0xFF;

			if (status == 0) {
				byte[] payload = new byte[data[2]&0xFF];
				System.arraycopy(data, 3, payload, 0, payload.length);

				if (this.device.listener != null) {
					this.device.listener.ibridgeReturnRFAData(data[1]&0xFF, payload);
				}
			} else if (status != 1 && status != 2) {
				return false;
			}

			return true;
		}

		return false;
	}

}
