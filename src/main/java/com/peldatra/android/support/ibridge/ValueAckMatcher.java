package com.peldatra.android.support.ibridge;

final class ValueAckMatcher extends BridgeDevice.ResponseHandler {
	private final int paramId;

	ValueAckMatcher(BridgeDevice parent, int paramId) {
		parent.super();

		this.paramId = paramId;
	}

	@Override
	public final boolean matches(byte command, byte[] data) {
		boolean valid = false;
		if (command == -127 && (data[2]&0xFF) == 0) {
			int act = paramId;
			int off = (data[1]&0xFF) << 8;
			int val = (data[0]&0xFF) | off;
			if (act == val) {
				valid = true;
			}
		}
		return valid;
	}

}
