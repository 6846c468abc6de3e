package com.peldatra.android.support.ibridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;

/**
 * A whole session, iBridgeStreamService against the board stand-in over piped streams.
 */
public class StreamSessionTest
{
	private BoardStandIn board;
	private iBridgeStreamService service;
	private Thread serviceThread;
	/** Set, the next ack of a data packet is lost on its way to the host; cleared once lost. */
	private final AtomicBoolean loseAck = new AtomicBoolean();

	/** Counts the events a listener gets, and runs onInit when the session is initialised. */
	private static final class Recorder extends iBridgeStreamController
	{
		final CountDownLatch initialized = new CountDownLatch(1);
		final CountDownLatch delivered = new CountDownLatch(1);
		volatile byte[] bytes;
		final AtomicInteger data = new AtomicInteger();
		final AtomicInteger lost = new AtomicInteger();
		final Consumer<iBridgeStreamService> onInit;

		Recorder(iBridgeStreamService service, Consumer<iBridgeStreamService> onInit)
		{
			super(service);
			this.onInit = onInit;
		}

		@Override
		public void eventProtocolInitialized(iBridgeStreamService s, boolean inited)
		{
			if (inited)
			{
				this.onInit.accept(s);
				this.initialized.countDown();
			}
		}

		@Override
		public void eventDRDY(iBridgeStreamService s, int channel, byte[] bytes)
		{
			this.data.incrementAndGet();
			this.bytes = bytes;
			this.delivered.countDown();
		}

		@Override
		public void eventConnectionLost(iBridgeStreamService s)
		{
			this.lost.incrementAndGet();
		}
	}

	/** Starts a session; onInit runs at once on initialisation, before any challenge runs out. */
	private Recorder open(Consumer<iBridgeStreamService> onInit) throws Exception
	{
		this.board = new BoardStandIn().start();
		this.service = new iBridgeStreamService(new FilterInputStream(this.board.hostIn)
		{
			@Override
			public int read(byte[] b, int off, int len)
				throws IOException
			{
				int n = super.read(b, off, len);
				// An ack: 0x55, length 6, status 0, 0x41, sequence, 0, data (0x43), then the checksum.
				for (int i = off; i + 8 < off + n; i++)
					if (b[i] == 0x55 && b[i + 1] == 6 && b[i + 3] == 0x41 && b[i + 7] == 0x43 && loseAck.getAndSet(false))
						b[i + 8] ^= 1;
				return n;
			}
		}, this.board.hostOut);
		Recorder recorder = new Recorder(this.service, onInit);
		this.serviceThread = new Thread(this.service);
		this.serviceThread.setDaemon(true);
		this.serviceThread.start();
		assertTrue(recorder.initialized.await(10, TimeUnit.SECONDS));
		return recorder;
	}

	/** Drops the link and waits for the service to see it. */
	private void dropLink() throws Exception
	{
		this.board.close();
		this.serviceThread.join(10000);
		assertFalse(this.serviceThread.isAlive());
	}

	@After
	public void tearDown() throws Exception
	{
		if (this.board != null)
			this.board.close();
	}

	@Test
	public void initialisesWithTheBoardsValues() throws Exception
	{
		open(s -> { });
		assertTrue(this.service.isDSDSupported());
		assertEquals("2345", this.service.getDeviceCode());
		assertEquals("1.1.2", this.service.getFirmwareVersion());
		assertEquals("2.3.4", this.service.getDSDModelCode());
		assertEquals("1.1.0", this.service.getDSDFirmwareVersion());
		assertEquals(BoardStandIn.MODEL_NUMBER, this.service.getModelNumber());
		assertEquals(BoardStandIn.MODEL_NAME, this.service.getModelName());
		assertEquals(BoardStandIn.MANUFACTURER, this.service.getManufacturer());
	}

	@Test
	public void aWriteBeforeTheChallengesRunOutReachesTheBoardIntact() throws Exception
	{
		byte[] packet = new byte[200];
		for (int i = 0; i < packet.length; i++)
			packet[i] = (byte)(i * 7 + 0x55);
		AtomicInteger accepted = new AtomicInteger();
		open(s -> accepted.set(s.writeRFA(iBridgeStreamService.RFA_TRANSFER_MODE.NORMAL, 5, packet) ? 1 : 0));
		assertEquals(1, accepted.get());
		assertEquals(Integer.valueOf(5), this.board.written.poll(10, TimeUnit.SECONDS));
		assertArrayEquals(packet, this.board.kept.get(5));
	}

	@Test
	public void aGpioStateSetBeforeTheChallengesRunOutReachesTheBoard() throws Exception
	{
		open(s -> s.setGPIOState(0x0201));
		for (int i = 0; i < 100 && this.board.gpio[0] == 0; i++)
			Thread.sleep(50);
		assertArrayEquals(new byte[] { 1, 2 }, this.board.gpio);
	}

	@Test
	public void withTheCheckRefusedAReadGetsNoData() throws Exception
	{
		// The read waits behind the three challenges, which time out unanswered, so the board's
		// answer comes after the check has failed.
		Recorder recorder = open(s -> s.readRFA(1, 9));
		int answered = this.board.readsAnswered; // the version read of the initialisation
		for (int i = 0; i < 100 && this.board.readsAnswered == answered; i++)
			Thread.sleep(50);
		assertEquals(answered + 1, this.board.readsAnswered);
		dropLink(); // everything the board sent before the drop has been handled
		assertEquals(0, recorder.data.get());
	}

	@Test
	public void behindAPassedCheckAReadComesOnceAndALostAckIsResent() throws Exception
	{
		Recorder recorder = open(s -> { });
		Field commands = iBridgeStreamService.class.getDeclaredField("commands");
		commands.setAccessible(true);
		BridgeDevice device = (BridgeDevice)commands.get(this.service);
		for (int i = 0; i < 100 && device.challengeRetries > 0; i++)
			Thread.sleep(50);
		device.challengeRetries = 3; // as a passed check would
		byte[] packet = { 1, 2, 3, 4, 5 };
		this.loseAck.set(true);
		assertTrue(this.service.writeRFA(iBridgeStreamService.RFA_TRANSFER_MODE.NORMAL, 5, packet));
		this.service.readRFA(5, packet.length);
		// The write's ack is lost: the resend after 500 ms is acked, not given up after ten.
		assertTrue(recorder.delivered.await(3, TimeUnit.SECONDS));
		dropLink();
		assertFalse(this.loseAck.get());
		assertEquals(1, this.board.written.size());
		assertEquals(1, recorder.data.get());
		assertArrayEquals(packet, recorder.bytes);
	}

	@Test
	public void aLostStreamResetsTheSessionAndTellsEachListenerOnce() throws Exception
	{
		Recorder first = open(s -> { });
		Recorder second = new Recorder(this.service, s -> { });
		this.service.addListener(second);
		dropLink();
		assertEquals(1, first.lost.get());
		assertEquals(1, second.lost.get());
		assertFalse(this.service.writeRFA(iBridgeStreamService.RFA_TRANSFER_MODE.NORMAL, 5, new byte[] { 1 }));
	}
}
