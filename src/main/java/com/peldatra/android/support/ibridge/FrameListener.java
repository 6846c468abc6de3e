package com.peldatra.android.support.ibridge;

/**
 * Receives whole frames from a frame codec: the buffer and the frame's length in it.
 */
public interface FrameListener
{
	void onFrameReceived(byte[] frame, int length);
}
