/*
 * Recognizes the successful reply to a parameter request: an 0x81 frame with status 0 whose
 * little-endian id equals paramId.
 */
package com.peldatra.android.support.ibridge;

final class ValueAckMatcher extends BridgeDevice.ResponseHandler {
	private final int paramId;

	ValueAckMatcher(BridgeDevice parent, int paramId) {
		parent.super();

		this.paramId = paramId;
	}

	@Override
	public final boolean matches(byte command, byte[] data) {
		return command == (byte)0x81 && (data[2]&0xFF) == 0 && ((data[0]&0xFF) | (data[1]&0xFF) << 8) == paramId;
	}

}
