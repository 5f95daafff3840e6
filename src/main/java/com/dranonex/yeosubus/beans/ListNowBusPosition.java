/*
 * Holds one bus's current position: its number, the name and secondary name of the stop it is at,
 * and a handicap flag.
 */
package com.dranonex.yeosubus.beans;

public class ListNowBusPosition {
	private String busNumber;
	private String currStopName;
	private String currStopSubName;
	private boolean isHandicap;
	
	/**
	 * Named getIsHandicap rather than isHandicap, so bean introspection sees a property called
	 * "isHandicap".
	 */
	public boolean getIsHandicap() {
		return isHandicap;
	}
	
	public void setIsHandicap(boolean isHandicap) {
		this.isHandicap = isHandicap;
	}
	
	public String getCurrStopSubName() {
		return currStopSubName;
	}
	
	public void setCurrStopSubName(String currStopSubName) {
		this.currStopSubName = currStopSubName;
	}
	
	public String getCurrStopName() {
		return currStopName;
	}
	
	public void setCurrStopName(String currStopName) {
		this.currStopName = currStopName;
	}
	public String getBusNumber() {
		return busNumber;
	}
	
	public void setBusNumber(String busNumber) {
		this.busNumber = busNumber;
	}
}
