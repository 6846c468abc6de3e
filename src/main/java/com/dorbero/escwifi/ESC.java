/*
 * Holds one controller's state: a wifi mode, a car mode, four Rf integers, a 48-byte buffer and
 * ten Cardat slots. The slots start as null references, so each must be assigned before use, and
 * the getters return the arrays themselves.
 */
package com.dorbero.escwifi;

public class ESC {
	int wifiMode;
	Cardat cardat[]=new Cardat[10];
	 int carMode;
	 
	 int RfMin;
	 int RfZ;
	 int RfMax;
	 int RfZ0;
	 byte Sbuf[]=new byte[48];
	public int getWifiMode() {
		return wifiMode;
	}
	public void setWifiMode(int wifiMode) {
		this.wifiMode = wifiMode;
	}
	public Cardat[] getCardat() {
		return cardat;
	}
	public void setCardat(Cardat[] cardat) {
		this.cardat = cardat;
	}
	public int getCarMode() {
		return carMode;
	}
	public void setCarMode(int carMode) {
		this.carMode = carMode;
	}
	public int getRfMin() {
		return RfMin;
	}
	public void setRfMin(int rfMin) {
		RfMin = rfMin;
	}
	public int getRfZ() {
		return RfZ;
	}
	public void setRfZ(int rfZ) {
		RfZ = rfZ;
	}
	public int getRfMax() {
		return RfMax;
	}
	public void setRfMax(int rfMax) {
		RfMax = rfMax;
	}
	public int getRfZ0() {
		return RfZ0;
	}
	public void setRfZ0(int rfZ0) {
		RfZ0 = rfZ0;
	}
	public byte[] getSbuf() {
		return Sbuf;
	}
	public void setSbuf(byte[] sbuf) {
		Sbuf = sbuf;
	}
	 
}
