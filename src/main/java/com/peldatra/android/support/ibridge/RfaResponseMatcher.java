package com.peldatra.android.support.ibridge;

final class RfaResponseMatcher extends BridgeDevice.ResponseHandler {
	private BridgeDevice device;
	private final byte[] request;

	RfaResponseMatcher(BridgeDevice parent, byte[] s) {
		parent.super();

		this.device = parent;
		this.request = s;
	}

	@Override
	public final boolean matches(byte command, byte[] data) {
		if (command == (byte)0x91 && data[1] == this.request[0]) {
			int offset = data[0]&0xFF;

			if (offset == 0) {
				byte[] data2 = new byte[data[2]&0xFF];
				System.arraycopy(data, 3, data2, 0, data2.length);

				if (this.device.listener != null) {
					this.device.listener.ibridgeReturnRFAData(data[1]&0xFF, data2);
				}
			} else if (offset != 1 && offset != 2) {
				return false;
			}

			return true;
		}

		return false;
	}

}
