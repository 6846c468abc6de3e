package com.peldatra.android.support.ibridge;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the iBridge Bluetooth board, a device that is not here: a plain working board on
 * the far end of a pair of piped streams, written from what this library sends and expects. It
 * acks the channel open, data and close packets, answers parameter requests and channel reads,
 * keeps channel writes and the GPIO state, and never answers the authentication challenge (0x60):
 * it holds no key.
 */
public final class BoardStandIn
	implements Runnable
{
	/** The board's own identity: names, then model, stack version, capacity and mode (0x0100). */
	static final String MODEL_NUMBER = "IB-0001", MODEL_NAME = "iBridge Board", MANUFACTURER = "Peldatra";
	static final byte[] INFO = { 0x45, 0x23, 0x12, 0x01, 0x40, 1 };
	/** Firmware then hardware version, as the version read of channel 1 returns them. */
	static final byte[] VERSION = { 0x34, 0x02, 0x10, 0x01, 0, 0, 0, 0, 0 };

	/** The host's ends of the streams, for iBridgeStreamService. */
	final InputStream hostIn;
	final OutputStream hostOut;
	/** What each channel holds, and the channels written to, in order. */
	final Map<Integer, byte[]> kept = new ConcurrentHashMap<Integer, byte[]>();
	final BlockingQueue<Integer> written = new LinkedBlockingQueue<Integer>();
	volatile int readsAnswered;

	private final InputStream in;
	private final OutputStream out;
	private final ByteArrayOutputStream channelData = new ByteArrayOutputStream();
	volatile byte[] gpio = new byte[2];
	private int channelId = -1;
	private int lastSequence = -1;
	private int sequence;

	public BoardStandIn()
		throws IOException
	{
		PipedInputStream fromHost = new PipedInputStream(1 << 16);
		PipedInputStream toHost = new PipedInputStream(1 << 16);
		PipedOutputStream hostEnd = new PipedOutputStream(fromHost);
		this.in = fromHost;
		this.out = new PipedOutputStream(toHost);
		this.hostIn = toHost;
		// A piped reader only wakes at once on a flush, so every write of the host is flushed.
		this.hostOut = new FilterOutputStream(hostEnd)
		{
			@Override
			public void write(byte[] b, int off, int len)
				throws IOException
			{
				hostEnd.write(b, off, len);
				hostEnd.flush();
			}
		};
		this.kept.put(1, VERSION);
	}

	/** Runs the board on a daemon thread. */
	public BoardStandIn start()
	{
		Thread thread = new Thread(this, "board stand-in");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	/** Closes the board's stream to the host, as when the link drops. */
	public void close()
		throws IOException
	{
		this.out.close();
	}

	@Override
	public void run()
	{
		try
		{
			for (int b = this.in.read(); b >= 0; b = this.in.read())
			{
				if (b != 0x55)
					continue;
				int length = this.in.read();
				if (length == 0)
					length = this.in.read() << 8 | this.in.read();
				byte[] body = new byte[Math.max(length, 0)];
				for (int i = 0; i < body.length; i++)
					body[i] = (byte)this.in.read();
				byte[] frame = outerFrame(body);
				if ((byte)this.in.read() == frame[frame.length - 1])
					packet(body);
			}
		}
		catch (IOException ended)
		{
		}
	}

	/** An outer frame as StreamFrameCodec writes it. */
	static byte[] outerFrame(byte[] body)
	{
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int sum = body.length + (body.length >> 8);
		frame.write(0x55);
		if (body.length > 252)
		{
			frame.write(0);
			frame.write(body.length >> 8);
		}
		frame.write(body.length);
		frame.write(body, 0, body.length);
		for (byte b : body)
			sum += b;
		frame.write(-sum);
		return frame.toByteArray();
	}

	/** A frame inside channel data, as FrameCodec builds it. */
	static byte[] innerFrame(byte[] body)
	{
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		boolean extended = body.length + 4 >= 0x100;
		int length = body.length + (extended ? 6 : 4);
		int sum = body.length + (body.length >> 8) + 88 + (extended ? 2 : 0);
		frame.write(0x95);
		frame.write(0x19);
		if (extended)
		{
			frame.write(0);
			frame.write(length >> 8);
		}
		frame.write(length);
		frame.write(body, 0, body.length);
		for (byte b : body)
			sum += b;
		frame.write(-sum);
		return frame.toByteArray();
	}

	/** Status 0, command, sequence, then the channel id and payload. */
	private void packet(byte[] p)
	{
		int command = p.length >= 6 && p[0] == 0 ? p[1] : 0;
		if (command != 0x3F && command != 0x40 && command != 0x43)
			return;
		int sequence = (p[2] & 0xFF) << 8 | (p[3] & 0xFF);
		send(new byte[] { 0, 0x41, p[2], p[3], 0, (byte)command });
		if (sequence == this.lastSequence)
			return;
		this.lastSequence = sequence;
		int id = (p[4] & 0xFF) << 8 | (p[5] & 0xFF);
		if (command == 0x3F)
			this.channelId = id;
		else if (id == this.channelId && command == 0x40)
			this.channelId = -1;
		else if (id == this.channelId)
			channelData(p, 6, p.length - 6);
	}

	/** Collects channel data and takes out each whole frame with a good checksum. */
	private void channelData(byte[] data, int offset, int length)
	{
		this.channelData.write(data, offset, length);
		byte[] b = this.channelData.toByteArray();
		int i = 0;
		while (b.length - i >= 6)
		{
			int head = b[i + 2] == 0 ? 5 : 3;
			int size = head == 5 ? (b[i + 3] & 0xFF) << 8 | (b[i + 4] & 0xFF) : b[i + 2] & 0xFF;
			if (b[i] != (byte)0x95 || b[i + 1] != 0x19 || size < head + 3)
			{
				i++;
				continue;
			}
			if (b.length - i < size)
				break;
			byte[] body = Arrays.copyOfRange(b, i + head, i + size - 1);
			byte[] frame = innerFrame(body);
			if (b[i + size - 1] == frame[frame.length - 1] && body[0] == 0x1B)
			{
				command(body);
				i += size;
			}
			else
				i++;
		}
		this.channelData.reset();
		this.channelData.write(b, i, b.length - i);
	}

	/** 0x1B, command, arguments. */
	private void command(byte[] b)
	{
		int param = b.length >= 4 ? (b[2] & 0xFF) | (b[3] & 0xFF) << 8 : -1;
		switch (b[1])
		{
			case 1:
				byte[] value = param == 0x0100 ? INFO : param == 0x0101 ? text(MODEL_NUMBER) : param == 0x0102 ? text(MODEL_NAME)
					: param == 0x0103 ? text(MANUFACTURER) : param == 0x0106 ? new byte[18] : param == 0x0107 ? new byte[2]
					: param == 0x2000 ? this.gpio : param == 0x2100 ? new byte[4] : null;
				if (value != null)
					reply(new byte[] { 0x1B, (byte)0x81, b[2], b[3], 0, (byte)value.length }, value);
				break;
			case 2:
				// Set: parameter, the length of the value that follows (as in a 0x81 reply), value.
				if (param == 0x2000 && b.length >= 7 && b[4] == b.length - 5)
					this.gpio = Arrays.copyOfRange(b, 5, 7);
				break;
			case 0x11:
				byte[] held = this.kept.get(b[2] & 0xFF);
				byte[] data = held == null ? new byte[0] : Arrays.copyOf(held, Math.min(held.length, b[3] & 0xFF));
				reply(new byte[] { 0x1B, (byte)0x91, (byte)(held == null ? 1 : 0), b[2], (byte)data.length }, data);
				this.readsAnswered++;
				break;
			case 0x12:
			case 0x13:
				this.kept.put(b[2] & 0xFF, Arrays.copyOfRange(b, 4, b.length));
				this.written.add(b[2] & 0xFF);
				break;
			default:
				// The challenge (0x60) among others: no answer.
				break;
		}
	}

	private static byte[] text(String text)
	{
		byte[] bytes = text.getBytes();
		return Arrays.copyOf(bytes, bytes.length + 1);
	}

	/** Sends a frame to the host as data (0x42) on the open channel. */
	private void reply(byte[] head, byte[] value)
	{
		byte[] body = Arrays.copyOf(head, head.length + value.length);
		System.arraycopy(value, 0, body, head.length, value.length);
		byte[] frame = innerFrame(body);
		byte[] p = new byte[frame.length + 6];
		p[1] = 0x42;
		p[2] = (byte)(this.sequence >> 8);
		p[3] = (byte)this.sequence++;
		p[4] = (byte)(this.channelId >> 8);
		p[5] = (byte)this.channelId;
		System.arraycopy(frame, 0, p, 6, frame.length);
		send(p);
	}

	private void send(byte[] body)
	{
		try
		{
			this.out.write(outerFrame(body));
			this.out.flush();
		}
		catch (IOException closed)
		{
		}
	}
}
