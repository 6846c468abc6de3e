package com.peldatra.android.support.ibridge;

final class InitAckMatcher
	extends PacketSender.ResponseMatcher
{
	private final PacketSender.ChannelState channel;

	InitAckMatcher(PacketSender lPacketSender, PacketSender.ChannelState lChannelState)
	{
		lPacketSender.super();
		this.channel = lChannelState;
	}

	@Override
	public final boolean matches(byte[] data)
	{
		// A zero result byte confirms the open, moving an opening channel (1) to open (2).
		if (data[4] == (byte)0)
		{
			if (this.channel.state == 1)
				this.channel.state = 2;
			return true;
		}
		return false;
	}
}
