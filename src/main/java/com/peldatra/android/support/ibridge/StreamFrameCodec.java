/*
 * Frames byte streams as 0x55, a length, the body and a checksum byte. Lengths 1 to 252 take one
 * byte; longer ones take a zero byte and then a 16-bit big-endian length of at most 0xFFFA.
 * readFrames runs the bytes of one read through a state machine whose state lasts across calls, so
 * a frame split over several reads still completes. Each frame with a correct checksum goes to
 * every listener, and writeFrame builds the same layout.
 */
package com.peldatra.android.support.ibridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class StreamFrameCodec
{
	public StreamFrameCodec(InputStream input, OutputStream output)
	{
		this.state = FrameState.START;
		this.readBuffer = new byte[16384];
		this.listeners = new ArrayList<FrameListener>();
		this.frameBuffer = new byte[0xFFFA];
		this.input = input;
		this.output = output;
	}

	public final void addListener(FrameListener listener)
	{
		synchronized (this.listeners)
		{
			this.listeners.add(listener);
		}
	}

	/**
	 * Negates the byte sum of both length bytes and the body, so the length bytes, body and
	 * checksum add up to zero mod 256. For body {1, 2}: 2 + 0 + 1 + 2 = 5, so the checksum is
	 * 0xFB.
	 */
	final private static byte checksum(byte[] buffer, int length)
	{
		length = Math.min(length, buffer.length);
		byte sum = (byte)((byte)length + (byte)(length >> 8));
		for (int i = 0; i < length; i++)
			sum += buffer[i];
		return (byte)(~sum + 1);
	}

	public final boolean readFrames()
		throws IOException
	{
		int bytes;
		try
		{
			bytes = this.input.read(this.readBuffer, 0, this.readBuffer.length);
		}
		catch (IOException ex)
		{
			throw new IOException(ex.toString());
		}

		int i = 0;
		while (i < bytes)
		{
			byte data = this.readBuffer[i];
			switch (state) {
				case START: if (data == (byte)0x55)                      { state = FrameState.LENGTH; } break;
				case LENGTH:
					if (data == (byte)0)                                 { state = FrameState.UPPER_LENGTH; }
					else if ((data & 0xFF) > 252)                        { state = FrameState.START; }
					else                                                 { state = FrameState.BODY; this.bodyLength = data & 0xFF; this.bodyReceived = 0; }
					break;
				case UPPER_LENGTH:
					state = FrameState.LOWER_LENGTH; this.bodyLength = ((data) & 0xFF) << 8;
					break;
				case LOWER_LENGTH:
					this.bodyLength += ((data) & 0xFF);
					if (this.bodyLength > 0xFFFA) { state = FrameState.START; }
					                                  else { state = FrameState.BODY; this.bodyReceived = 0; }
					break;
				case BODY:
					// Copies in one step as much of the missing body as this read holds.
					int count = Math.min(this.bodyLength - this.bodyReceived, bytes - i);
					System.arraycopy(this.readBuffer, i, this.frameBuffer, this.bodyReceived, count);
					i += count;
					this.bodyReceived += count;
					if (this.bodyReceived == this.bodyLength)        { state = FrameState.CHECKSUM; }
					// index already advanced past the copied bytes
					continue;
				case CHECKSUM:
					if (checksum(this.frameBuffer, this.bodyLength) == data)
					{
						// Listeners get frameBuffer itself, which stays valid only until the next
						// frame overwrites it.
						synchronized (this.listeners)
						{
							for (FrameListener listener : this.listeners)
								listener.onFrameReceived(this.frameBuffer, this.bodyLength);
						}
					}
					state = FrameState.START;
					break;
			}
			i++;
		}

		// A read of -1 marks the end of the stream and gives false; the frame state is kept.
		return bytes >= 0;
	}

	public final void writeFrame(byte[] data)
	{
		byte checksum = checksum(data, data.length);
		byte[] frame;
		if (data.length > 252)
		{
			frame = new byte[1 + 4 + data.length];
			frame[0] = (byte)0x55;
			frame[1] = 0;
			frame[2] = (byte)(data.length >> 8);
			frame[3] = (byte)data.length;
			System.arraycopy(data, 0, frame, 4, data.length);
			frame[4 + data.length] = checksum;
		}
		else
		{
			frame = new byte[1 + 2 + data.length];
			frame[0] = (byte)0x55;
			frame[1] = (byte)data.length;
			System.arraycopy(data, 0, frame, 2, data.length);
			frame[2 + data.length] = checksum;
		}
		// Write failures are ignored, and when there is no output stream nothing is sent.
		if (this.output != null)
		{
			try
			{
				this.output.write(frame);
				return;
			}
			catch (IOException ignored)
			{

			}
		}
	}

	private FrameState  state;
	private byte[]          readBuffer;
	private int       bodyLength;
	private int       bodyReceived;
	private ArrayList<FrameListener> listeners;
	private byte[]          frameBuffer;
	private InputStream input;
	private OutputStream output;

	public enum FrameState
	{
		START,
		LENGTH,
		UPPER_LENGTH,
		LOWER_LENGTH,
		BODY,
		CHECKSUM;
	}

}
