package com.peldatra.android.support.ibridge;

final class DataAckMatcher
	extends PacketSender.ResponseMatcher
{
	DataAckMatcher(PacketSender sender)
	{
		sender.super();
	}

	@Override
	public final boolean matches(byte[] data)
	{
		// A zero result byte confirms the data packet.
		return data[4] == (byte)0;
	}
}
