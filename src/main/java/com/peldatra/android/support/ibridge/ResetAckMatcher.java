/*
 * Checks the reply to a channel-close packet. A reply whose byte 4 is zero is accepted, and it
 * moves the channel from state 3 back to state 0.
 */
package com.peldatra.android.support.ibridge;

final class ResetAckMatcher
	extends PacketSender.ResponseMatcher
{
	private final PacketSender.ChannelState channel;

	ResetAckMatcher(PacketSender sender, PacketSender.ChannelState channel)
	{
		sender.super();
		this.channel = channel;
	}

	@Override
	public final boolean matches(byte[] data)
	{
		if (data[4] == (byte)0)
		{
			if (this.channel.state == 3)
				this.channel.state = 0;
			return true;
		}
		return false;
	}
}
