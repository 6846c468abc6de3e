/*
 * Mutable holder for one set of car settings: running-mode, reverse, cutoff and overheat integers,
 * then th, bk, bt and turbo groups, where the th, bk and bt groups each carry scalar parameters
 * plus an int array of points. Every getter returns its field directly and every setter overwrites
 * it with no range check, so whatever a caller stores is kept as is. Array and name fields are
 * handed out and taken in by reference, so a caller that writes into the result of getThdata,
 * getBkdata, getBtdata or getName changes this object.
 */
package com.dorbero.escwifi;

public class Cardat {
	
	/**
	 * The array bounds are shared by all instances and are static but not final, so a new value
	 * only affects Cardat objects created afterwards, whose arrays are sized while their fields
	 * are initialised.
	 */
	static int THDAT_MAX=16;
	static int BKDAT_MAX=16;
	static int BTDAT_MAX=64;

	static int CAR_NAME_LEN_MAX=16;
	int runningmode;
	int reversespeed;
	int voltagecutoff;
	int escoverheat;
	int motoroverheat;
	
	int prswpoint;
	int punchrate1st;
	int punchrate2nd;
	int thline;
	/**
	 * Holds THDAT_MAX+1 entries, 17 with the default of 16, so every index from 0 through
	 * THDAT_MAX is valid.
	 */
	int thdata[]=new int [THDAT_MAX+1];
	
	int dragbrake;
	int brakestrength;
	int initialbrake;
	int brswpoint;
	int brakerate1st;
	int brakerate2nd;
	int brakeline;
	/**
	 * Sized like thdata: BKDAT_MAX+1 entries, 17 by default, valid indexes 0 through BKDAT_MAX.
	 */
	int bkdata[]=new int [BKDAT_MAX+1];
	
	
	int boosttiming;
	int btstartrpm;
	int btendrpm;
	int btline;
	int btbyth;
	/**
	 * Unlike thdata and bkdata this array has exactly BTDAT_MAX entries, 64 by default, so the
	 * last valid index is BTDAT_MAX-1, which is 63.
	 */
	int btdata[]=new int[BTDAT_MAX];
	
	int turbotiming;
	int turboactivation;
	int turbodelay;
	int turbostartrpm;
	int turboengageslope;
	int turbodisendslope;
	/**
	 * Raw bytes with no charset attached; null until setName is called, since no initializer sets
	 * it.
	 */
	byte[] name;

	public int getRunningmode() {
		return runningmode;
	}

	public void setRunningmode(int runningmode) {
		this.runningmode = runningmode;
	}

	public int getReversespeed() {
		return reversespeed;
	}

	public void setReversespeed(int reversespeed) {
		this.reversespeed = reversespeed;
	}

	public int getVoltagecutoff() {
		return voltagecutoff;
	}

	public void setVoltagecutoff(int voltagecutoff) {
		this.voltagecutoff = voltagecutoff;
	}

	public int getEscoverheat() {
		return escoverheat;
	}

	public void setEscoverheat(int escoverheat) {
		this.escoverheat = escoverheat;
	}

	public int getMotoroverheat() {
		return motoroverheat;
	}

	public void setMotoroverheat(int motoroverheat) {
		this.motoroverheat = motoroverheat;
	}

	public int getPrswpoint() {
		return prswpoint;
	}

	public void setPrswpoint(int prswpoint) {
		this.prswpoint = prswpoint;
	}

	public int getPunchrate1st() {
		return punchrate1st;
	}

	public void setPunchrate1st(int punchrate1st) {
		this.punchrate1st = punchrate1st;
	}

	public int getPunchrate2nd() {
		return punchrate2nd;
	}

	public void setPunchrate2nd(int punchrate2nd) {
		this.punchrate2nd = punchrate2nd;
	}

	public int getThline() {
		return thline;
	}

	public void setThline(int thline) {
		this.thline = thline;
	}

	public int getDragbrake() {
		return dragbrake;
	}

	public void setDragbrake(int dragbrake) {
		this.dragbrake = dragbrake;
	}

	public int getBrakestrength() {
		return brakestrength;
	}

	public void setBrakestrength(int brakestrength) {
		this.brakestrength = brakestrength;
	}

	public int getInitialbrake() {
		return initialbrake;
	}

	public void setInitialbrake(int initialbrake) {
		this.initialbrake = initialbrake;
	}

	public int getBrswpoint() {
		return brswpoint;
	}

	public void setBrswpoint(int brswpoint) {
		this.brswpoint = brswpoint;
	}

	public int getBrakerate1st() {
		return brakerate1st;
	}

	public void setBrakerate1st(int brakerate1st) {
		this.brakerate1st = brakerate1st;
	}

	public int getBrakerate2nd() {
		return brakerate2nd;
	}

	public void setBrakerate2nd(int brakerate2nd) {
		this.brakerate2nd = brakerate2nd;
	}

	public int getBrakeline() {
		return brakeline;
	}

	public void setBrakeline(int brakeline) {
		this.brakeline = brakeline;
	}

	public int getBoosttiming() {
		return boosttiming;
	}

	public void setBoosttiming(int boosttiming) {
		this.boosttiming = boosttiming;
	}

	public int getBtstartrpm() {
		return btstartrpm;
	}

	public void setBtstartrpm(int btstartrpm) {
		this.btstartrpm = btstartrpm;
	}

	public int getBtendrpm() {
		return btendrpm;
	}

	public void setBtendrpm(int btendrpm) {
		this.btendrpm = btendrpm;
	}

	public int getBtline() {
		return btline;
	}

	public void setBtline(int btline) {
		this.btline = btline;
	}

	public int getBtbyth() {
		return btbyth;
	}

	public void setBtbyth(int btbyth) {
		this.btbyth = btbyth;
	}

	public int getTurbotiming() {
		return turbotiming;
	}

	public void setTurbotiming(int turbotiming) {
		this.turbotiming = turbotiming;
	}

	public int getTurboactivation() {
		return turboactivation;
	}

	public void setTurboactivation(int turboactivation) {
		this.turboactivation = turboactivation;
	}

	public int getTurbodelay() {
		return turbodelay;
	}

	public void setTurbodelay(int turbodelay) {
		this.turbodelay = turbodelay;
	}

	public int getTurbostartrpm() {
		return turbostartrpm;
	}

	public void setTurbostartrpm(int turbostartrpm) {
		this.turbostartrpm = turbostartrpm;
	}

	public int getTurboengageslope() {
		return turboengageslope;
	}

	public void setTurboengageslope(int turboengageslope) {
		this.turboengageslope = turboengageslope;
	}

	public int getTurbodisendslope() {
		return turbodisendslope;
	}

	public void setTurbodisendslope(int turbodisendslope) {
		this.turbodisendslope = turbodisendslope;
	}

	/**
	 * Returns the live array, not a copy, so writes through it change this Cardat.
	 */
	public int[] getThdata() {
		return thdata;
	}

	/**
	 * Replaces the array reference without checking its length, so afterwards thdata need not have
	 * THDAT_MAX+1 entries.
	 */
	public void setThdata(int[] thdata) {
		this.thdata = thdata;
	}

	public int[] getBkdata() {
		return bkdata;
	}

	public void setBkdata(int[] bkdata) {
		this.bkdata = bkdata;
	}

	public int[] getBtdata() {
		return btdata;
	}

	public void setBtdata(int[] btdata) {
		this.btdata = btdata;
	}

	public byte[] getName() {
		return name;
	}

	/**
	 * Stores the caller's array itself, so later changes the caller makes to it show up here.
	 */
	public void setName(byte[] name) {
		this.name = name;
	}

}
