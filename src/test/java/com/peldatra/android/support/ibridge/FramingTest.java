package com.peldatra.android.support.ibridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The outer frames (StreamFrameCodec), the frames inside channel data (FrameCodec) and the resending of
 * unacknowledged packets (PacketSender).
 */
public class FramingTest
{
	private static byte[] join(byte[]... parts)
	{
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] part : parts)
			all.write(part, 0, part.length);
		return all.toByteArray();
	}

	private static byte[] badChecksum(byte[] frame)
	{
		byte[] bad = frame.clone();
		bad[bad.length - 1] ^= 1;
		return bad;
	}

	/** Decodes a byte stream with StreamFrameCodec. */
	private static List<byte[]> outerFrames(byte[] stream) throws IOException
	{
		List<byte[]> frames = new ArrayList<byte[]>();
		StreamFrameCodec codec = new StreamFrameCodec(new ByteArrayInputStream(stream), null);
		codec.addListener((frame, length) -> frames.add(Arrays.copyOf(frame, length)));
		while (codec.readFrames())
			;
		return frames;
	}

	@Test
	public void outerFramesResynchroniseAndDropABadChecksum() throws IOException
	{
		byte[] first = { 0, 0x41, 0, 7, 0, 0x43 };
		byte[] second = new byte[300];
		second[1] = 0x42;
		// Garbage, with a marker and a length no short frame has (0xFE), before the frames.
		byte[] stream = join(new byte[] { 0x13, 0x55, (byte)0xFE }, BoardStandIn.outerFrame(first),
			badChecksum(BoardStandIn.outerFrame(first)), new byte[] { 0x00, 0x7F }, BoardStandIn.outerFrame(second));
		List<byte[]> frames = outerFrames(stream);
		assertEquals(2, frames.size());
		assertArrayEquals(first, frames.get(0));
		assertArrayEquals(second, frames.get(1));
	}

	@Test
	public void innerFramesResynchroniseAndDropABadChecksum()
	{
		List<byte[]> frames = new ArrayList<byte[]>();
		FrameCodec codec = new FrameCodec(new PacketSender(new StreamFrameCodec(null, null)));
		codec.addListener((frame, length) -> frames.add(Arrays.copyOf(frame, length)));
		byte[] reply = new byte[150];
		reply[0] = 0x1B;
		reply[1] = (byte)0x91;
		byte[] small = { 0x1B, (byte)0x80, 1 };
		byte[] stream = join(new byte[] { 0x00, (byte)0x95, 0x33, (byte)0x95, 0x19, 0x03 }, BoardStandIn.innerFrame(reply),
			badChecksum(BoardStandIn.innerFrame(small)), BoardStandIn.innerFrame(small));
		// Channel data arrives in pieces that split frames, the first in a buffer longer than its length.
		codec.parse(Arrays.copyOf(stream, 60), 40);
		byte[] rest = Arrays.copyOfRange(stream, 40, stream.length);
		codec.parse(rest, rest.length);
		assertEquals(2, frames.size());
		assertArrayEquals(reply, frames.get(0));
		assertArrayEquals(small, frames.get(1));
	}

	@Test
	public void anUnacknowledgedPacketIsResentThenDropped() throws Exception
	{
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		PacketSender sender = new PacketSender(new StreamFrameCodec(null, wire));
		sender.openChannel(1, (data, length) -> { });
		sender.writeData(1, new byte[] { 1, 2, 3 });
		int[] sent = new int[256];
		// The open (0x3F) goes out every 500 ms; once dropped, the data packet (0x43) behind it goes.
		for (int i = 0; i < 100 && sent[0x43] == 0; i++)
		{
			Thread.sleep(100);
			Arrays.fill(sent, 0);
			for (byte[] frame : outerFrames(wire.toByteArray()))
				sent[frame[1] & 0xFF]++;
		}
		sender.reset();
		assertEquals(10, sent[0x3F]);
		assertTrue(sent[0x43] >= 1);
	}

	@Test
	public void aCancelKeepsResendingThePacketAhead() throws Exception
	{
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		PacketSender sender = new PacketSender(new StreamFrameCodec(null, wire));
		sender.openChannel(1, (data, length) -> { });
		sender.cancelChannel(1);
		// The open, still unacked, goes on being resent; the reset packet waits behind it.
		long opens = 0;
		for (int i = 0; i < 30 && opens < 2; i++)
		{
			Thread.sleep(100);
			opens = outerFrames(wire.toByteArray()).stream().filter(frame -> frame[1] == 0x3F).count();
		}
		sender.reset();
		assertTrue(opens >= 2);
	}

	@Test
	public void aReplyToTheOpenIsCheckedAndIncomingDataIsAcked() throws IOException
	{
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		PacketSender sender = new PacketSender(new StreamFrameCodec(null, wire));
		List<byte[]> received = new ArrayList<byte[]>();
		sender.openChannel(1, (data, length) -> received.add(Arrays.copyOf(data, length)));
		// The open (0x3F, sequence 0, channel 1000) is refused once, then accepted (0x40 replies).
		sender.onFrameReceived(new byte[] { 0, 0x40, 0, 0, 1 }, 5);
		sender.onFrameReceived(new byte[] { 0, 0x40, 0, 0, 0 }, 5);
		sender.onFrameReceived(new byte[] { 0, 0x42, 0, 7, 0x03, (byte)0xE8, 9 }, 7);
		sender.reset();
		assertEquals(1, received.size());
		assertArrayEquals(new byte[] { 9 }, received.get(0));
		byte[] ack = outerFrames(wire.toByteArray()).stream().filter(frame -> frame[1] != 0x3F).findFirst().get();
		assertArrayEquals(new byte[] { 0, 0x41, 0, 7, 0, 0x42 }, ack);
	}
}
