/*
 * Drives an iBridge board through a FrameCodec. connect() starts an initialization state machine
 * that requests the device parameters, queries the DSD version if the board reports DSD support,
 * and then marks the device initialized (state 9) and tells the BridgeCallback. Initialization
 * frames are sent directly, and an InitRetryTask resends the current step after 3 seconds. After
 * that, every command goes through the pending queue, which sends frames in order and stops at the
 * first command with a ResponseHandler until that handler matches a reply or its TimeoutTask
 * fires. A 16-byte challenge is queued three times when initialization ends and once every 20
 * queued commands; challengeRetries, shared with ChallengeMatcher, is reset to 3 by a correct
 * answer, lowered by a wrong or missing one, and at zero blocks incoming frames and lets enqueue
 * drop commands at random.
 */
package com.peldatra.android.support.ibridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements the connection to an iBridge interface board.
 */
public final class BridgeDevice implements FrameListener {

	/** Parameters requested during initialization. */
	private static final int[] paramIds = {
		0x0100, 0x0100, 0x0101, 0x0102, 0x0103, 0x0106, 0x0107, 0x2000, 0x2100
	};

	/** Key used for the authentication challenge. */
	static final byte[] key = new byte[16];

	private FrameCodec frameCodec;
	BridgeCallback listener;

	/**
	 * Connection state: 0 disconnected, 1 to 5 initialization steps (3 and 5 wait for replies), 9
	 * initialized, 10 initialization failed.
	 */
	private int state;
	/**
	 * Holds the sending step that came before the current waiting state; InitRetryTask swaps it
	 * with state to go back to that step.
	 */
	private int prevState;
	private int sendCounter;
	int challengeRetries;

	/**
	 * Commands in send order; the head stays here while it waits for a reply, which holds back
	 * every later command.
	 */
	private ArrayList<PendingCommand> pending;

	private Timer timer;
	private ScheduledExecutorService executor;

	private InitRetryTask retryTask;
	private ScheduledFuture<?> retryFuture;

	/**
	 * Parameter ids still awaited in state 3; 0x0100 appears twice in paramIds, so the list only
	 * empties after two replies for it.
	 */
	private List<Integer> pendingParams; 

	private String dsdModelCode;
	private String dsdFirmwareVersion;
	private String deviceCode;
	private String firmwareVersion;
	private String modelName;
	private String modelNumber;
	private String manufacturer;
	private int capacity;
	private int mode;
	private boolean dsdSupported;

	private int[] adValues;
	private int gpioValue;
	private int gpioFlags;

	public BridgeDevice(FrameCodec codec, BridgeCallback callback) {
		this.frameCodec = codec;
		this.listener = callback;

		this.pending = new ArrayList<PendingCommand>();
		this.timer = new Timer(true);
		this.executor = Executors.newScheduledThreadPool(1);
		this.retryTask = null;
		this.retryFuture = null;
		this.adValues = new int[] { 0, 0 };
	}

	public final String getDSDModelCode() {
		return dsdModelCode;
	}

	public final String getDSDFirmwareVersion() {
		return dsdFirmwareVersion;
	}

	public final boolean isDSDSupported() {
		return dsdSupported;
	}

	public final String getDeviceCode() {
		return deviceCode;
	}

	public final String getFirmwareVersion() {
		return firmwareVersion;
	}

	public final String getModelName() {
		return modelName;
	}

	public final String getModelNumber() {
		return modelNumber;
	}

	public final String getManufacturer() {
		return manufacturer;
	}

	public final int getDSDSerialNumber() {
		return 0;
	}

	private boolean isInitialized() {
		return this.state == 9;
	}


	/**
	 * Only starts from state 0 and returns false otherwise; a new executor is created because
	 * disconnect shuts the old one down.
	 */
	public final boolean connect() {
		if (this.state == 0) {
			frameCodec.addListener(this);
			this.prevState = this.state;
			this.state = 1;

			// These defaults hold until a version reply or a status frame sets the DSD values.
			dsdModelCode = "Undefined";
			dsdFirmwareVersion = "Undefined";

			retryTask = null;
			retryFuture = null;
			if (executor.isShutdown()) {
				executor = Executors.newScheduledThreadPool(1);
			}

			advanceState();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stops listening and cancels any armed init retry; a later connect starts initialization from
	 * the beginning.
	 */
	public final void disconnect() {
		if (this.state == 0) {
			return;
		}

		frameCodec.removeListener(this);
		this.state = 0;
		this.prevState = 0;

		if (retryFuture != null) {
			retryFuture.cancel(true);
			retryTask = null;
		}
		executor.shutdown();
	}

	public final void requestGpio() {
		requestParam(0x2000);
	}

	public final void requestADValues() {
		requestParam(0x2100);
	}

	/**
	 * Writes parameter 0x2000 with command 2 as id low byte, id high byte, length 2, then the
	 * value little-endian, e.g. 0x0134 gives 00 20 02 34 01; with no handler, the queue does not
	 * wait for a reply.
	 */
	public final void setGpio(int value) {
		byte[] bytes = { (byte)value, (byte)(value>>8) };

		if (this.isInitialized()) {
			int len = Math.min(255, bytes.length);
			byte[] data = new byte[bytes.length + 3];
			data[0] = 0;
			data[1] = 0x20;
			data[2] = (byte)len;
			System.arraycopy(bytes, 0, data, 3, bytes.length);
			enqueue(new PendingCommand(buildFrame((byte)2, data), null));
		}
	}

	/**
	 * Sends channel, a length byte holding the low 8 bits of data.length, then the payload with
	 * command 0x12; returns false unless initialized with DSD support.
	 */
	public final boolean sendPacket(int channel, byte[] data) {
		if (!this.isInitialized() || !dsdSupported) {
			return false;
		}

		byte[] bytes = new byte[data.length + 2];

		bytes[0] = (byte)channel;
		bytes[1] = (byte)data.length;
		System.arraycopy(data, 0, bytes, 2, data.length);
		enqueue(new PendingCommand(buildFrame((byte)0x12, bytes), null));

		return true;
	}

	/**
	 * Same layout as sendPacket but with command 0x13; neither one waits for a reply.
	 */
	public final boolean sendPacketAsync(int channel, byte[] data) {
		if (!this.isInitialized() || !dsdSupported) {
			return false;
		}

		byte[] bytes = new byte[data.length + 2];

		bytes[0] = (byte)channel;
		bytes[1] = (byte)data.length;
		System.arraycopy(data, 0, bytes, 2, data.length);
		enqueue(new PendingCommand(buildFrame((byte)0x13, bytes), null));

		return true;
	}

	/**
	 * Sends command 1 with the id little-endian; the queue then waits up to 5 seconds for a
	 * ValueAckMatcher reply with status 0 for that id.
	 */
	private boolean requestParam(int paramId) {
		if (!this.isInitialized()) {
			return false;
		}

		byte[] data = new byte[2];
		data[0] = (byte)paramId;
		data[1] = (byte)(paramId>>8);

		enqueue(new PendingCommand(buildFrame((byte)1, data), new ValueAckMatcher(this, paramId)));

		return true;
	}

	public final void sendRfaRequest(int id, int data) {
		if (!this.isInitialized() || !dsdSupported) {
			return;
		}

		byte[] request = { (byte)id, (byte)data };
		enqueue(new PendingCommand(buildFrame((byte)0x11, request), new RfaResponseMatcher(this, request)));
	}

	/**
	 * Fire-and-forget commands are removed as soon as they are sent; the first command with a
	 * handler stays at the head with its timeout scheduled, and sending stops there until
	 * completePending resumes it.
	 */
	private synchronized void processQueue() {
		for (Iterator<PendingCommand> i = pending.iterator(); i.hasNext(); ) {
			PendingCommand command = i.next();

			frameCodec.sendFrame(command.frame);
			if (command.handler != null) {
				timer.schedule(command.timeoutTask = new TimeoutTask(this, command), command.timeoutMs);
				return;
			}

			i.remove();
		}
	}

	/**
	 * Reached from a matching reply or from a timeout; removes the command, cancels its timer and
	 * goes on sending what follows.
	 */
	synchronized void completePending(PendingCommand command) {
		if (pending.contains(command)) {
			pending.remove(command);
			command.timeoutTask.cancel();
			timer.purge();
		}

		processQueue();
	}

	private synchronized void enqueue(PendingCommand command) {
		// Once initialized with challengeRetries at zero, each command has a one-in-two chance of
		// being discarded, unsent and uncounted.
		if (this.isInitialized() && this.challengeRetries == 0) {
			Random random = new Random();

			if ((random.nextInt() & 1) == 0) {
				return;
			}
		}

		pending.add(command);

		// A size of one means nothing was in flight, so sending must start here; otherwise the
		// head's completion will reach this command.
		if (pending.size() == 1) {
			processQueue();
		}

		sendCounter += 1;
		// Every 20 accepted commands a new challenge is queued behind them.
		if (sendCounter >= 20) {
			sendCounter = 0;
			enqueueChallenge();
		}
	}

	@Override
	public final void onFrameReceived(byte[] bytes, int length) {
		// bytes is the body passed by FrameCodec: byte 0 is the 0x1B marker, byte 1 the command,
		// and the rest is the payload.
		byte[] data = new byte[bytes.length - 2];
		System.arraycopy(bytes, 2, data, 0, data.length);

		// Each command's payload shape is checked first; a frame that fails is dropped before any
		// state changes.
		boolean valid_frame = false;
		byte command = bytes[1];
		switch (command) {
		case (byte)0x80:
			if (data.length != 1) {
				break;
			}

			if (data[0] == 0 || data[0] == 1 || data[0] == 2 || data[0] == 3) {
				valid_frame = true;
			}
			break;

		case (byte)0x81:
			// Parameter replies carry the id little-endian in bytes 0-1, a status in byte 2, the
			// value length in byte 3, then exactly that many value bytes.
			if (data.length < 4) {
				break;
			}

			if ((data[3]&0xFF) != data.length - 4) {
				break;
			}

			switch ((data[0]&0xFF) | ((data[1]&0xFF)<<8)) {
			case 0x0100:
				if (data.length - 4 != 6) {
					break;
				}
				valid_frame = true;
				break;

			case 0x0101:
			case 0x0102:
			case 0x0103:
			case 0x0104:
			case 0x0105:
				// String parameters must end with a zero byte, which the state 3 handling strips.
				if (bytes[-1 + bytes.length] != 0) {
					break;
				}

				valid_frame = true;
				break;

			case 0x0106:
				if (data.length - 4 != 18) {
					break;
				}
				valid_frame = true;
				break;

			case 0x0107:
				if (data.length - 4 != 2) {
					break;
				}
				valid_frame = true;
				break;

			case 0x2000:
				if (data.length - 4 != 2) {
					break;
				}

				// The low 14 bits are the value and the top two bits are flags, e.g. value bytes
				// 34 C1 give value 0x0134 and flags 3.
				this.gpioValue = (data[4]&0xFF) | ((data[5]&0x3F)<<8);
				this.gpioFlags = (data[5]&0xC0)>>6;
				valid_frame = true;
				break;

			case 0x2100:
				if (data.length - 4 != 4) {
					break;
				}

				// Only the first two of the four value bytes are kept, as signed values.
				this.adValues[0] = data[4];
				this.adValues[1] = data[5];
				valid_frame = true;
				break;

			default:
				break;
			}

			break;

		case (byte)0x91:
			if (data.length < 3) {
				break;
			}

			// Byte 2 gives the length of the RFA payload that follows it.
			if (data.length != (data[2]&0xFF) + 3) {
				break;
			}

			valid_frame = true;
			break;

		case (byte)0x92:
			if (data.length != 2) {
				break;
			}
			valid_frame = true;
			break;

		case (byte)0xE0:
			if (data.length != 16) {
				break;
			}
			valid_frame = true;
			break;

		default:
			break;
		}

		if (!valid_frame) {
			return;
		}

		// During initialization, replies drive the state machine; after it, they are handled only
		// while challenges are passing.
		if (this.state != 0 && this.state < 9) {
			boolean do_advance = false;

			switch (this.state) {
			case 3:
				// Only status-0 replies for ids still in pendingParams count, and the first
				// matching entry is removed, so each reply settles one request.
				if (command != (byte)0x81 || data[2] != 0) {
					break;
				}

				int val = (data[0]&0xFF) | ((data[1]&0xFF)<<8);
				int i = 0;

				for (Iterator<Integer> x = pendingParams.iterator(); x.hasNext(); ) {
					if (val == x.next()) {
						break;
					}

					i++;
				}

				if (i >= pendingParams.size()) {
					break;
				}

				switch (val) {
				case 0x0100:
					// e.g. value bytes 34 12 25 01 give device code "1234" and firmware "1.2.5".
					deviceCode = Integer.toHexString((data[5]&0xFF)<<8 | data[4]&0xFF);
					firmwareVersion = Integer.toHexString(data[7]&0xFF) + "." + Integer.toHexString((data[6]&0xF0)>>4)
						+ "." + Integer.toHexString(data[6]&0x0F);
					capacity = data[8]&0xFF;
					mode = data[9]&0x03;
					// This decides whether state 3 moves on to the DSD version query or straight
					// to state 9.
					dsdSupported = capacity != 0 && mode != 2;
					break;

				case 0x0101:
					// The length leaves out the trailing zero byte; the platform default charset
					// decodes the rest.
					modelNumber = new String(data, 4, data.length - 5);
					break;

				case 0x0102:
					modelName = new String(data, 4, data.length - 5);
					break;

				case 0x0103:
					manufacturer = new String(data, 4, data.length - 5);
					break;

				default:
					break;
				}

				pendingParams.remove(i);
				do_advance = pendingParams.isEmpty();
				break;

			default:
				break;
			}

			// Version replies are only handled while waiting in state 3 or 5
			if (this.state == 3 || this.state == 5) {
				if (command == (byte)0x91) {
					// A reply on RFA id 1 answers the version query: status 0 with 9 value bytes
					// gives model and firmware from bytes 3-4 and 5-6, and anything else marks
					// them unavailable. It can also end state 3 before every parameter has
					// arrived.
					if (data[1] == 1) {
						if (data[0] == 0 && data[2] == 9) {
							dsdModelCode = Integer.toHexString(data[4]&0xFF) + "." + Integer.toHexString((data[3]&0xF0)>>4)
									+ "." + Integer.toHexString(data[3]&0x0F);
							dsdFirmwareVersion = Integer.toHexString(data[6]&0xFF) + "." + Integer.toHexString((data[5]&0xF0)>>4)
									+ "." + Integer.toHexString(data[5]&0x0F);
						} else {
							dsdModelCode = "Not Available";
							dsdFirmwareVersion = "Not Available";
						}

						do_advance = true;
					}
				} else if (command == (byte)0x80 && (data[0] == 1 || data[0] == 2)) {
					dsdModelCode = "Not Available";
					dsdFirmwareVersion = "Not Available";
					do_advance = true;
				}
			}

			if (do_advance) {
				switch (this.state) {
				case 3:
					if (dsdSupported) {
						this.state = 4;
					} else {
						this.state = 9;
					}
					break;

				case 5:
					this.state = 9;
					break;

				default:
					break;
				}

				// The step is done, so its retry is cancelled and the next step gets a new
				// InitRetryTask with a full count.
				if (retryFuture != null) {
					retryFuture.cancel(true);
					retryTask = null;
				}

				advanceState();
			}
		} else if (this.isInitialized()) {
			// After initialization, no frame is handled while challengeRetries is zero.
			if (this.challengeRetries > 0) {
				if (command == (byte)0x92) {
					if (listener != null) {
						listener.ibridgeRequestRFAData(data[0]&0xFF, data[1]&0xFF);
					}
				} else if (command == (byte)0x91) {
					// Status 0x80 marks unsolicited RFA data, which is delivered without touching
					// the queue.
					if ((data[0]&0xFF) == 0x80) {
						byte[] bx = new byte[data[2]&0xFF];
						System.arraycopy(data, 3, bx, 0, bx.length);

						if (listener != null) {
							listener.ibridgeReturnRFAData(data[1], bx);
						}
					}
				} else if (command == (byte)0x81 && (data[2]&0xFF) == 0x80) {
					// Unsolicited parameter reports return early, so they never complete a queued
					// request.
					int param = (data[0]&0xFF) | ((data[1]&0xFF)<<8);
					if (param == 0x2000) {
						if (listener != null) {
							listener.ibridgeReturnGPIO(this.gpioValue, this.gpioFlags);
						}
					}

					return;
				}

				// Only the head of the queue can be waiting, so only it is offered the frame.
				synchronized (this) {
					if (!pending.isEmpty()) {
						PendingCommand entry = pending.get(0);
						if (entry.handler != null && entry.handler.matches(command, data)) {
							completePending(entry);
						}
					}
				}
			}
		}
	}

	private void sendFrame(byte command, byte[] data) {
		frameCodec.sendFrame(buildFrame(command, data));
	}

	/**
	 * e.g. command 1 with 00 01 gives 1B 01 00 01; FrameCodec.sendFrame adds the outer header and
	 * the checksum.
	 */
	private static byte[] buildFrame(byte command, byte[] data) {
		int len = (data != null ? data.length : 0) + 2;
		byte[] bytes = new byte[len];

		bytes[0] = 0x1B;
		bytes[1] = command;

		if (data != null) {
			System.arraycopy(data, 0, bytes, 2, data.length);
		}

		return bytes;
	}

	/**
	 * State 1 turns into 2 with a fresh copy of paramIds, 2 requests every parameter at once
	 * outside the queue, 4 sends the DSD version query, 9 starts the challenges and reports
	 * success, and 10 or 11 report failure.
	 */
	private void advanceState() {
		if (this.state == 1) {
			this.state = 2;
			this.pendingParams = new ArrayList<Integer>();
			for (int i = 0; i < paramIds.length; i++) {
				this.pendingParams.add(paramIds[i]);
			}
		}

		switch (this.state) {
		case 2:
			for (Iterator<Integer> it = this.pendingParams.iterator(); it.hasNext(); ) {
				int param = it.next();
				byte[] data = new byte[2];
				data[0] = (byte)param;
				data[1] = (byte)(param >> 8);
				sendFrame((byte)1, data);
			}
			break;

		case 4:
			sendFrame((byte)0x11, new byte[] { (byte)1, (byte)9 });
			break;

		case 9:
			this.challengeRetries = 3;

			// Three challenges are queued, and each one answered wrongly or not at all lowers the
			// count again.
			for (int i = this.challengeRetries; i > 0; i--) {
				enqueueChallenge();
			}

			if (listener != null) {
				listener.ibridgeInitFinished(true);
			}

			break;

		case 11:
		case 10:
			if (listener != null) {
				listener.ibridgeInitFinished(false);
			}

			break;

		default:
			break;
		}

		// Sending steps move to their waiting state (2 to 3, 4 to 5) and arm a 3-second retry.
		if (this.state == 2 || this.state == 4) {
			this.prevState = this.state;
			this.state += 1;

			if (retryTask == null) {
				retryTask = new InitRetryTask();
			}

			this.retryFuture = this.executor.schedule(this.retryTask, 3000, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Uses command 0x60 and a ChallengeMatcher that holds the same random bytes; it bypasses
	 * enqueue, so it is never dropped or counted toward the 20.
	 */
	private synchronized void enqueueChallenge() {
		byte[] bytes = new byte[16];

		Random random = new Random();
		random.nextBytes(bytes);

		pending.add(new PendingCommand(this.buildFrame((byte)96, bytes), new ChallengeMatcher(this, bytes), 500));

		if (pending.size() == 1) {
			processQueue();
		}
	}

	/**
	 * handler null means no reply is awaited; processQueue sets timeoutTask once the frame has
	 * been sent.
	 */
	final class PendingCommand {
		public byte[] frame;
		public int timeoutMs;
		public ResponseHandler handler;
		public TimerTask timeoutTask;

		public PendingCommand(byte[] frame, ResponseHandler handler) {
			this.frame = frame;
			this.handler = handler;
			this.timeoutMs = 5000;
			this.timeoutTask = null;
		}

		/**
		 * Used for challenges and always sets a 500 ms timeout.
		 */
		public PendingCommand(byte[] frame, ResponseHandler handler, int timeout) {
			this.frame = frame;
			this.handler = handler;
			this.timeoutMs = 500;
			this.timeoutTask = null;
		}
	}

	/**
	 * The base handler accepts any frame and ignores timeouts; subclasses narrow matches to their
	 * own reply, and a true result completes the head command.
	 */
	class ResponseHandler {

		ResponseHandler() {
		}

		public boolean matches(byte command, byte[] data) {
			return true;
		}

		public void onTimeout() {
		}

	}

	/**
	 * Swapping state and prevState returns to the sending step so that advanceState resends it;
	 * counting down from 3, the first two runs resend and the third sets state 10, which reports
	 * failure.
	 */
	private final class InitRetryTask implements Runnable {
		private int remaining;

		private InitRetryTask() {
			this.remaining = 3;
		}

		@Override
		public final void run() {
			int tmp = state;
			state = prevState;
			prevState = tmp;

			if (this.remaining != 0) {
				this.remaining -= 1;

				if (this.remaining == 0) {
					state = 10;
				}
			} else {
				state = 10;
			}

			advanceState();
		}

	}
}
