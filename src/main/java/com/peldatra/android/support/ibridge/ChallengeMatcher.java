/*
 * Checks the board's answer to one 16-byte challenge by computing the expected answer locally from
 * the challenge and BridgeDevice.key, then adjusts the device's challengeRetries according to the
 * result.
 */
package com.peldatra.android.support.ibridge;

import java.util.Arrays;

final class ChallengeMatcher extends BridgeDevice.ResponseHandler {

	private final byte[] challenge;
	private BridgeDevice device;

	ChallengeMatcher(BridgeDevice parent, byte[] challenge) {
		parent.super();
		this.device = parent;
		this.challenge = challenge;
	}

	@Override
	public final boolean matches(byte command, byte[] data) {
		// -32 is 0xE0, the challenge answer command.
		if (command != -32) {
			return false;
		}

		byte[] value1 = new byte[16];
		System.arraycopy(this.challenge, 0, value1, 0, Math.min(this.challenge.length, value1.length));

		// Each of the two constants is consumed from its lowest bit: a set bit XORs the key into
		// the buffer, and every step rotates the buffer right by one bit, 64 steps in all.
		long value2 = 557064756;

		for (int i = 32; i > 0; i--) {
			if ((value2 & 1) == 1) {
				xorInto(value1, BridgeDevice.key);
			}

			rotateRight(value1);
			value2 >>= 1;
		}

		value2 = 664220296;

		for (int i = 32; i > 0; i--) {
			if ((value2 & 1) == 1) {
				xorInto(value1, BridgeDevice.key);
			}

			rotateRight(value1);
			value2 >>= 1;
		}

		// A correct answer restores the count to 3 and a wrong one lowers it, never below zero;
		// true is returned either way, so the challenge leaves the queue.
		if (Arrays.equals(value1, data)) {
			this.device.challengeRetries = 3;
		} else if (this.device.challengeRetries > 0) {
			this.device.challengeRetries -= 1;
		}

		return true;
	}

	@Override
	public final void onTimeout() {
		// A missing answer counts the same as a wrong one.
		if (this.device.challengeRetries > 0) {
			this.device.challengeRetries -= 1;
		}
	}

	private static void xorInto(byte[] target, byte[] mask) {
		for (int i = 0; i < Math.min(target.length, mask.length); i++) {
			target[i] ^= mask[i];
		}
	}

	/** Rotates the whole array right by one bit, the first byte being the most significant. */
	private static void rotateRight(byte[] data) {
		// e.g. {0x01, 0x02} becomes {0x00, 0x81}; masking with 0x7F clears the sign bits that >>
		// copies in.
		int carry = (data[data.length - 1] & 1) == 1 ? -128 : 0;
		for (int i = data.length - 1; i > 0; i--) {
			data[i] = (byte)(data[i] >> 1 & 0x7F | ((data[i - 1] & 1) == 1 ? -128 : 0));
		}
		data[0] = (byte)(carry | data[0] >> 1 & 0x7F);
	}

}
