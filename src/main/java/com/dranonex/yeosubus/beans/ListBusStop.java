package com.dranonex.yeosubus.beans;

import java.io.Serializable;

/**
 * One bus stop. throughBusId lists the lines through it, comma separated; distance is in metres
 * from the user's position when the nearby list sets it. Serializable, since it travels as the
 * stopItem extra.
 */
public class ListBusStop implements Serializable {
	private static final long serialVersionUID = 1L;

	private String stopId;
	private String stopName;
	private double lat;
	private double lon;
	private String throughBusId;
	private String stopDirection;
	private double distance;
	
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
	public String getThroughBusId() {
		return throughBusId;
	}
	public void setThroughBusId(String throughBusId) {
		this.throughBusId = throughBusId;
	}
	public String getStopDirection() {
		return stopDirection;
	}
	public void setStopDirection(String stopDirection) {
		this.stopDirection = stopDirection;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
}
