package com.peldatra.android.support.ibridge;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Encodes and decodes the frames carried in channel data, which PacketSender sends and receives.
 */
public final class FrameCodec implements StreamParser {

	/**
	 * Possible states for the finite-state-machine that parses the received data for frames.
	 * 
	 * The regular, successful order would be Sync -> Start -> Length -> (UpperLength -> 
	 * LowerLength) -> <Body> -> Checksum before going back to Sync.
	 */
	public enum ParseState { SYNC, START, LENGTH, UPPER_LENGTH, LOWER_LENGTH, BODY, CHECKSUM };

	/* --- These control the current parsing operation. --- */
	private ParseState state = ParseState.SYNC;
	/**
	 * Length of body section being parsed.
	 */
	private int bodyLength;
	/**
	 * Position in the body that we are currently at. This is needed because the body may span over
	 * multiple calls to parse().
	 */
	private int bodyPos;
	/**
	 * Body currently being parsed. This is needed because the body may span over multiple calls to
	 * parse().
	 */
	private byte[] body;

	private ArrayList<FrameListener> listeners = new ArrayList<FrameListener>();

	/**
	 * Interface used to send data to a given channel on the peer device.
	 */
	private PacketSender output;

	public FrameCodec(PacketSender output) {
		this.output = output;
	}

	/**
	 * Adds a listener to the list of stream listeners.
	 * 
	 * @param listener Listener to be added.
	 */
	public final void addListener(FrameListener listener) {
		synchronized (listeners) {
			if (listeners.size() == 0) {
				output.openChannel(1, this);
			}
			listeners.add(listener);
		}
	}

	/**
	 * Removes a listener from the list of stream listeners.
	 * 
	 * @param listener Listener to be removed.
	 */
	public final void removeListener(FrameListener listener) {
		synchronized (listeners) {
			for (Iterator<FrameListener> i = listeners.iterator(); i.hasNext(); ) {
				if (i.next() == listener) {
					i.remove();
				}
			}

			if (listeners.size() == 0) {
				output.cancelChannel(1);
			}
		}
	}

	@Override
	protected final void finalize() {
		output.cancelChannel(1);
	}

	/**
	 * Sends a frame to the remote device.
	 * 
	 * @param body Body of the frame. The header will be added automatically.
	 */
	public final void sendFrame(byte[] body) {
		int extended = (body.length+4) >= 0x100 ? 1 : 0;
		int frameLength = body.length + 4 + (extended != 0 ? 2 : 0);
		byte[] frame = new byte[frameLength];

		frame[0] = (byte)0x95;
		frame[1] = 0x19;

		if (extended != 0) {
			frame[2] = 0;
			frame[3] = (byte)(frameLength>>8);
			frame[4] = (byte)frameLength;
			System.arraycopy(body, 0, frame, 5, body.length);
		} else {
			frame[2] = (byte)frameLength;
			System.arraycopy(body, 0, frame, 3, body.length);
		}

		frame[frame.length-1] = checksum(body);

		output.writeData(1, frame);
	}

	@Override
	public final void parse(byte[] data, int length) {
		int i = 0;
		while (i < Math.min(length, data.length)) {
			byte b = data[i];

			switch (state) {
			case SYNC:
				if (b == (byte)0x95) {
					state = ParseState.START;
				}
				break;
			case START:
				if (b == 0x19) {
					state = ParseState.LENGTH;
				} else if (b == ((byte)0x95)) {
					state = ParseState.START;
				} else {
					state = ParseState.SYNC;
				}
				break;
			case LENGTH:
				if (b == 0) {
					state = ParseState.UPPER_LENGTH;
				} else if ((b&0xFF) < 6) {
					state = ParseState.SYNC;
				} else {
					bodyLength = (b&0xFF) - 4;
					state = ParseState.BODY;
					bodyPos = 0;
					body = new byte[bodyLength];
				}
				break;
			case UPPER_LENGTH:
				bodyLength = (b&0xFF)<<8;
				state = ParseState.LOWER_LENGTH;
				break;
			case LOWER_LENGTH:
				bodyLength += (b&0xFF);
				if (bodyLength < 8) {
					state = ParseState.SYNC;
				} else {
					bodyLength -= 6;
					state = ParseState.BODY;
					bodyPos = 0;
					body = new byte[bodyLength];
				}
				break;
			case BODY:
				final int cnt = Math.min(bodyLength - bodyPos, Math.min(length, data.length) - i);
				System.arraycopy(data, i, body, bodyPos, cnt);
				i += cnt;
				bodyPos += cnt;
				if (bodyPos == bodyLength) {
					state = ParseState.CHECKSUM;
				}
				continue;		// Note: skips i++ below!
			case CHECKSUM:
				if (b == FrameCodec.checksum(body)) {
					synchronized (listeners) {
						for (FrameListener listener : listeners) {
							if ((body[0]&0xFF) == 0x1B) {
								listener.onFrameReceived(body, body.length);
							}
						}
					}
				}
				state = ParseState.SYNC;
				break;
			}
			i++;
		}
	}

	/**
	 * Calculates a checksum byte of the given data.
	 * 
	 * @param data Data for which to calculate the checksum.
	 * @return Checksum byte.
	 */
	private static byte checksum(byte[] data) {
		int sum = data.length;
		sum += (sum>>8);
		sum += 88;
		sum += (data.length + 4 >= 0x100 ? 2 : 0);

		for (byte b : data) {
			sum += b;
		}

		return (byte)((~sum+1) & 0xFF);
	}

}
