package com.peldatra.android.support.ibridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example: runs iBridgeStreamService against the board stand-in over piped streams, prints what
 * the session learnt of the board, writes a packet to a channel, then drops the link.
 */
public final class BridgeExample
{
	public static void main(String[] args)
		throws Exception
	{
		BoardStandIn board = new BoardStandIn().start();
		iBridgeStreamService service = new iBridgeStreamService(board.hostIn, board.hostOut);
		CountDownLatch initialized = new CountDownLatch(1);
		CountDownLatch lost = new CountDownLatch(1);
		new iBridgeStreamController(service)
		{
			@Override
			public void eventProtocolInitialized(iBridgeStreamService s, boolean inited)
			{
				System.out.println("eventProtocolInitialized: " + inited);
				initialized.countDown();
			}

			@Override
			public void eventConnectionLost(iBridgeStreamService s)
			{
				System.out.println("eventConnectionLost");
				lost.countDown();
			}
		};
		Thread thread = new Thread(service, "iBridge service");
		thread.setDaemon(true);
		thread.start();

		if (!initialized.await(10, TimeUnit.SECONDS) || !service.isDSDSupported())
		{
			System.out.println("the board did not come up");
			System.exit(1);
		}
		System.out.println("device code:      " + service.getDeviceCode());
		System.out.println("firmware version: " + service.getFirmwareVersion());
		System.out.println("DSD model code:   " + service.getDSDModelCode());
		System.out.println("DSD firmware:     " + service.getDSDFirmwareVersion());
		System.out.println("model name:       " + service.getModelName());
		System.out.println("model number:     " + service.getModelNumber());
		System.out.println("manufacturer:     " + service.getManufacturer());

		byte[] packet = "hello, board".getBytes();
		System.out.println("writeRFA: " + service.writeRFA(iBridgeStreamService.RFA_TRANSFER_MODE.NORMAL, 5, packet));
		Integer channel = board.written.poll(10, TimeUnit.SECONDS);
		System.out.println(channel == null ? "the board received nothing"
			: "the board received on channel " + channel + ": " + new String(board.kept.get(channel)));

		board.close();
		lost.await(10, TimeUnit.SECONDS);
		System.exit(0);
	}
}
