/*
 * Connects an input and output stream to the bridge. The constructor chains StreamFrameCodec,
 * PacketSender, FrameCodec and BridgeDevice and then calls connect. run reads frames until the
 * stream ends or fails, and the public request and getter methods pass through to the
 * BridgeDevice. The BridgeCallback methods send each event to the registered iBridgeStreamListener
 * objects, and every method that touches the listener list holds this object's monitor.
 */
package com.peldatra.android.support.ibridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class iBridgeStreamService implements BridgeCallback , Runnable 
{
	private StreamFrameCodec framer;

	private PacketSender protocol;
	 
	private BridgeDevice commands;
	
	private ArrayList<iBridgeStreamListener> listeners;
	
	public iBridgeStreamService(InputStream in, OutputStream out)
	{
		super();
		this.listeners = new ArrayList<iBridgeStreamListener>();
		this.framer = new StreamFrameCodec(in, out);
		this.protocol = new PacketSender(framer);
		this.commands = new BridgeDevice(new FrameCodec(this.protocol), this);
		this.commands.connect();
	}

	
	/**
	 * Loops here while incoming frames are handled on this same thread. When reading stops, cancel
	 * disconnects the device and clears the sender queue, and then each listener gets
	 * eventConnectionLost.
	 */
	@Override
	public void run()
	{
		boolean result = true;
		while (result)
			try
			{
				result = this.framer.readFrames();
			}
			catch (IOException ex)
			{
				result = false;
			}
		this.cancel();
		synchronized (this)
		{
			for (iBridgeStreamListener notify : this.listeners)
				notify.eventConnectionLost(this);
		}
	}

	
	public void cancel()
	{
		this.commands.disconnect();
		this.protocol.reset();
	}

	
	/**
	 * A listener already in the list is not added again, so it is notified once per event.
	 */
	public void addListener(iBridgeStreamListener l)
	{
		synchronized (this)
		{
			if (!this.listeners.contains(l))
				this.listeners.add(l);
		}
	}

	
	public void removeListener(iBridgeStreamListener l)
	{
		synchronized (this)
		{
			if (this.listeners.contains(l))
				this.listeners.remove(l);
		}
	}

	
	/**
	 * NORMAL goes to sendPacket and DRQ goes to sendPacketAsync, and that call's result is
	 * returned.
	 */
	public boolean writeRFA(RFA_TRANSFER_MODE mode, int channel, byte[] data){
		switch (mode)
		{
			case NORMAL:
				return this.commands.sendPacket(channel, data);
			case DRQ:
				return this.commands.sendPacketAsync(channel, data);
		}
		return false;	}

	
	public void readRFA(int channel, int length){
		this.commands.sendRfaRequest(channel, length);	}

	
	public void requestGPIOUpdate(){
		this.commands.requestGpio();	}

	
	public void requestADValues(){
		this.commands.requestADValues();	}

	
	public void setGPIOState(int gpioNumber){
		this.commands.setGpio(gpioNumber);	}


	public String getDSDModelCode(){
		return this.commands.getDSDModelCode();	}


	public String getDSDFirmwareVersion(){
		return this.commands.getDSDFirmwareVersion();	}

	
	public boolean isDSDSupported(){
		return this.commands.isDSDSupported();	}

	
	public int getDSDSerialNumber(){
		return this.commands.getDSDSerialNumber();	}

	
	public String getDeviceCode(){
		return this.commands.getDeviceCode();	}

	
	public String getFirmwareVersion(){
		return this.commands.getFirmwareVersion();	}

	
	public String getModelName(){
		return this.commands.getModelName();	}

	
	public String getModelNumber(){
		return this.commands.getModelNumber();	}

	
	public String getManufacturer(){
		return this.commands.getManufacturer();	}


	/**
	 * Each callback holds the monitor while it notifies, so other threads cannot add or remove
	 * listeners during the loop.
	 */
	@Override
	public synchronized void ibridgeInitFinished(boolean success)
	{
		for (iBridgeStreamListener listener : this.listeners)
			listener.eventProtocolInitialized(this, success);
	}

	
	@Override
	public synchronized void ibridgeReturnRFAData(int ch_i, byte[] data)
	{
		for (iBridgeStreamListener listener : this.listeners)
			listener.eventDRDY(this, ch_i, data);
	}

	
	@Override
	public synchronized void ibridgeRequestRFAData(int ch_i, int bytes)
	{
		for (iBridgeStreamListener listener : this.listeners)
			listener.eventSRQ(this, ch_i, bytes);
	}

	
	@Override
	public synchronized void ibridgeReturnGPIO(int map, int raw)
	{
		for (iBridgeStreamListener listener : this.listeners)
			listener.eventGPIOInputChanged(this, map, raw);
	}

	
	public synchronized void ibridgeReturnAD(int ch, int mv)
	{
		for (iBridgeStreamListener listener : this.listeners)
			listener.eventADChanged(this, ch, mv);
	}

	public enum RFA_TRANSFER_MODE
	{
		NORMAL, DRQ;
	}
}
