/*
 * Checks the reply to a channel-open packet. A reply whose byte 4 is zero is accepted, and it
 * moves the channel from state 1 to state 2.
 */
package com.peldatra.android.support.ibridge;

final class InitAckMatcher
	extends PacketSender.ResponseMatcher
{
	private final PacketSender.ChannelState channel;

	InitAckMatcher(PacketSender sender, PacketSender.ChannelState channel)
	{
		sender.super();
		this.channel = channel;
	}

	@Override
	public final boolean matches(byte[] data)
	{
		if (data[4] == (byte)0)
		{
			if (this.channel.state == 1)
				this.channel.state = 2;
			return true;
		}
		return false;
	}
}
