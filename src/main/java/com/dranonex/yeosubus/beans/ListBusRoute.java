package com.dranonex.yeosubus.beans;

/**
 * One stop on a line's route. isNow is 1 while a bus is at the stop, with its busNumber and
 * isHandicap (low-floor) flag; the route screen clears them before each position refresh.
 */
public class ListBusRoute {
	private String stopId;
	private String stopName;
	private String stopSubName;
	private double lat;
	private double lon;
	private int isNow;
	private String busNumber;
	private boolean isHandicap;
	
	public String getStopId() {
		return stopId;
	}
	public void setStopId(String stopId) {
		this.stopId = stopId;
	}
	public String getStopName() {
		return stopName;
	}
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}
	public String getStopSubName() {
		return stopSubName;
	}
	public void setStopSubName(String stopSubName) {
		this.stopSubName = stopSubName;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public int getIsNow() {
		return isNow;
	}
	public void setIsNow(int isNow) {
		this.isNow = isNow;
	}
	public String getBusNumber() {
		return busNumber;
	}
	public void setBusNumber(String busNumber) {
		this.busNumber = busNumber;
	}
	public boolean getIsHandicap() {
		return isHandicap;
	}
	public void setIsHandicap(boolean isHandicap) {
		this.isHandicap = isHandicap;
	}
}
