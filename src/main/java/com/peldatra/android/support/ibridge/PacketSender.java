/*
 * Keeps a FIFO of outgoing packets over a StreamFrameCodec. Only the head is transmitted; its
 * RetryTask repeats it until onFrameReceived sees a reply that passes the head's ResponseMatcher,
 * and then completeHead starts the next packet. Each packet is a zero status byte, a command byte,
 * a 16-bit sequence and the payload. One ChannelState moves the single channel through states 0,
 * 1, 2 and 3. Incoming 0x42 data frames are acked at once, and their payload goes to the channel's
 * StreamParser.
 */
package com.peldatra.android.support.ibridge;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reliable sender on top of StreamFrameCodec. Every outgoing packet is queued, and only the head is in
 * flight; it is resent every 500 ms until a matching reply arrives or its retries run out.
 */
public final class PacketSender implements FrameListener
{

	/**
	 * The channel array is filled before nextChannelId is set to 1000, because each ChannelState
	 * constructor writes nextChannelId; in the other order it would stay -1.
	 */
	public PacketSender(StreamFrameCodec framer)
	{
		this.framer = framer;
		this.pending = new ArrayList<PendingPacket>();
		this.channels = new ChannelState[1];
		for (int i = 0; i < this.channels.length; i++)
			this.channels[i] = new ChannelState();
		this.timer = new Timer(true);
		this.nextChannelId = 1000;
		this.lastReceivedSeq = 10000;
		framer.addListener(this);
	}

	/**
	 * Cancels every retry timer and empties the queue so nothing is resent. Channels go back to
	 * state 0 with no callback, but the sequence and the next channel id keep their values.
	 */
	public synchronized final void reset()
	{
		for (PendingPacket p : this.pending)
		{
			if (p.retryTask != null)
				p.retryTask.cancel();
		}
		this.pending.clear();
		for (ChannelState ch : this.channels)
		{
			ch.state = 0;
			ch.callback = null;
		}
	}

	@Override
	protected final void finalize()
	{
		this.timer.cancel();
	}

	/**
	 * Marks the channel as opening (state 1) under a fresh id and queues a 0x3F packet whose
	 * payload is the id, big-endian, followed by 1. For id 1000 that payload is {0x03, 0xE8, 1},
	 * and the next open uses id 1001.
	 */
	public final void openChannel(int channel, StreamParser callback)
	{
		ChannelState ch = this.channels[0];
		ch.state = 1;
		ch.channelId = this.nextChannelId;
		ch.callback = callback;
		byte[] frame = new byte[3];
		frame[0] = (byte)(this.nextChannelId >> 8);
		frame[1] = (byte)(this.nextChannelId);
		frame[2] = 1;
		this.nextChannelId++;
		this.sendFrame((byte) 0x3F, frame, new InitAckMatcher(this, ch));
	}

	public synchronized final void cancelChannel(int channel)
	{
		ChannelState ch = this.channels[0];
		int ch_id = ch.channelId;
		// Timers of all queued packets are cancelled, but only data packets (command 0x43) for
		// this channel are removed; the head that remains is then started again.
		for (int i = this.pending.size() - 1; i >= 0; i--)
		{
			PendingPacket p = this.pending.get(i);
			if (p.retryTask != null)
				p.retryTask.cancel();
			if (p.data[1] == 0x43 && p.data[4] == (byte)(ch_id >> 8) && p.data[5] == (byte)(ch_id))
				this.pending.remove(i);
		}
		if (!this.pending.isEmpty())
			this.scheduleHead();
		// State 3 makes writeData refuse further data; ResetAckMatcher returns the channel to
		// state 0 once the 0x40 close is acked.
		ch.state = 3;
		ch.callback = null;
		this.sendFrame((byte) 0x40, new byte[]{(byte)(ch.channelId >> 8),(byte)(ch.channelId)}, new ResetAckMatcher(this, ch));
	}

	/**
	 * Data is accepted only while the channel is opening or open (state 1 or 2); in any other
	 * state it is dropped.
	 */
	public synchronized final void writeData(int ch_i, byte[] data)
	{
		ChannelState ch = this.channels[0];
		if (ch.state != 1 && ch.state != 2)
			return;

		int ch_id = ch.channelId;
		PendingPacket pend = null;
		// Searches from the tail for a 0x43 packet on this channel that has no retry task, meaning
		// it has not been put in flight, so bytes can still be appended to it.
		for (int i = this.pending.size() - 1; i >= 0; i--)
		{
			PendingPacket p = this.pending.get(i);
			if (p.retryTask == null && p.data[1] == 0x43 && p.data[4] == (byte)(ch_id >> 8) && p.data[5] == (byte)(ch_id))
			{
				pend = p;
				break;
			}
		}

		int offset = 0;
		// A packet under 0x80 bytes is topped up to at most 0x80. Example: a 10-byte pending
		// packet and 200 new bytes give a 128-byte packet with offset 118, and the other 82 bytes
		// go into a new packet below.
		if (pend != null && pend.data.length < 0x80)
		{
			byte[] newData = new byte[Math.min(pend.data.length + data.length, 0x80)];
			offset = newData.length - pend.data.length;
			System.arraycopy(pend.data, 0, newData, 0, pend.data.length);
			System.arraycopy(data, 0, newData, pend.data.length, offset);
			pend.data = newData;
			if (data.length == offset)
				return;
		}

		// The remaining bytes are cut into chunks of at most 0x7E. Each chunk gets the 2-byte
		// channel id in front and is queued with a DataAckMatcher.
		while (offset < data.length)
		{
			int bytes = Math.min(data.length - offset, 0x7E);
			byte[] buf = new byte[bytes + 2];
			buf[0] = (byte)(ch.channelId >> 8);
			buf[1] = (byte)(ch.channelId);
			System.arraycopy(data, offset, buf, 2, bytes);
			offset += bytes;
			this.sendFrame((byte) 0x43, buf, new DataAckMatcher(this));
		}
	}

	/**
	 * The new task's first run comes at once, so the head goes out now and then every 500 ms.
	 */
	private synchronized void scheduleHead()
	{
		if (this.pending.isEmpty())
			return;
		PendingPacket head = this.pending.get(0);
		head.retryTask = new RetryTask(this);
		this.timer.schedule(head.retryTask, 0, 500);
	}

	/**
	 * Runs on a matching reply or when retries run out. The removed head's task is cancelled and
	 * purged before the next head starts.
	 */
	final synchronized void completeHead()
	{
		if (this.pending.isEmpty())
			return;
		this.pending.remove(0).retryTask.cancel();
		this.timer.purge();
		this.scheduleHead();
	}

	/**
	 * Only a packet that lands in an empty queue is started here; later packets wait until
	 * completeHead reaches them.
	 */
	private synchronized void enqueue(PendingPacket packet)
	{
		this.pending.add(packet);
		if (this.pending.size() == 1)
			this.scheduleHead();
	}

	/**
	 * pck is the codec's receive buffer and is reused for the next frame, which is why a payload
	 * is copied before it is passed on.
	 */
	@Override
	public final void onFrameReceived(byte[] pck, int len)
	{
		if (len <= 4 || pck[0] != 0)
			return;

		switch (pck[1])
		{
			case 0x41:
				if (!this.pending.isEmpty())
				{
					PendingPacket head = this.pending.get(0);
					byte[] h_p = head.data;
					// An ack completes the head only if it has the head's sequence, has the head's
					// command in byte 5, and the matcher accepts it.
					if (pck[2] == h_p[2] && pck[3] == h_p[3] && pck[5] == h_p[1] && head.matcher.matches(pck))
						this.completeHead();
				}
				break;
			case 0x42:
				int seq = ((pck[2] & 0xFF) << 8) | (pck[3] & 0xFF);
				// 0 = accepted, 1 = unknown channel, 2 = channel not open
				int result = 1;
				for (ChannelState ch : this.channels)
				{
					if (ch.channelId == (((pck[4] & 0xFF) << 8) | (pck[5] & 0xFF)))
					{
						result = 2;
						if (ch.state == 2)
						{
							result = 0;
							// A frame whose sequence equals the last one delivered is still acked,
							// but its payload is not passed on a second time.
							if (seq != this.lastReceivedSeq)
							{
								byte[] tmp = new byte[len - 4 - 2];
								this.lastReceivedSeq = seq;
								System.arraycopy(pck, 6, tmp, 0, tmp.length);
								if (ch.callback != null)
									ch.callback.parse(tmp, tmp.length);
							}
						}
						break;
					}
				}
				// Every incoming data frame gets an ack (0x41) echoing its sequence and command,
				// even when the channel is unknown.
				byte[] resp = new byte[]{(byte) result, 0x42};
				byte[] frame = new byte[resp.length + 4];
				frame[0] = 0;
				frame[1] = 0x41;
				frame[2] = (byte)(seq >> 8);
				frame[3] = (byte)(seq);
				System.arraycopy(resp, 0, frame, 4, resp.length);
				this.framer.writeFrame(frame);
				break;
			default:
				if (!this.pending.isEmpty())
				{
					PendingPacket head = this.pending.get(0);
					byte[] h_p = head.data;
					// Other replies match on the sequence and on the head's command plus one; the
					// matcher then decides, as for an ack.
					if (pck[2] == h_p[2] && pck[3] == h_p[3] && pck[1] == h_p[1] + 1)
					{
						if (head.matcher.matches(pck))
							this.completeHead();
					}
				}
		}
	}

	/**
	 * Puts the 4-byte header in front of the data and queues the packet, then advances the
	 * sequence. Only the low 16 bits of the sequence go on the wire.
	 */
	private void sendFrame(byte command, byte[] data, ResponseMatcher matcher)
	{
		final byte status = 0;
		byte[] pck = new byte[data.length + 4];
		pck[0] = status;
		pck[1] = command;
		pck[2] = (byte)(this.sequence >> 8);
		pck[3] = (byte)(this.sequence);
		System.arraycopy(data, 0, pck, 4, data.length);
		this.enqueue(new PendingPacket(pck, matcher));
		this.sequence = this.sequence + 1;
	}

	private int sequence;
	StreamFrameCodec framer;
	ArrayList<PendingPacket> pending;
	private ChannelState[] channels;
	private Timer timer;
	private int nextChannelId;
	private int lastReceivedSeq;

	final class PendingPacket
	{
		public byte[] data;
		public ResponseMatcher matcher;
		public TimerTask retryTask;

		public PendingPacket(byte[] data, ResponseMatcher matcher)
		{
			super();
			this.data = data;
			this.matcher = matcher;
			this.retryTask = null;
		}
	}

	class ResponseMatcher
	{
			public boolean matches(byte[] data)
			{
				return true;
			}

	}

	final class ChannelState
	{
		public ChannelState()
		{
			PacketSender.this.nextChannelId = -1;
			this.state = 0;
			this.callback = null;
		}

		/**
		 * The state is 0 when closed, 1 after the open is sent, 2 after the open is acked and 3
		 * after the close is sent.
		 */
		public int state;
		public int channelId;
		public StreamParser callback;
	}

}
