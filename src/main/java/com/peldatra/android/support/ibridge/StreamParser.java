package com.peldatra.android.support.ibridge;

/**
 * Takes the data received on a channel, which may hold parts of frames, for parsing.
 */
public interface StreamParser
{
	void parse(byte[] data, int length);
}
