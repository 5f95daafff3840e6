/*
 * Mutable holder for one route search result. It records whether the route is direct or needs a
 * transfer, the total stops, length, distance and time, and the start, transfer and end stops with
 * their lines. Each field is set and read independently through its accessor pair, and nothing
 * checks that the flags match which transfer fields are filled.
 */
package com.dranonex.yeosubus.beans;

public class ListBusTrans {
	
	/**
	 * Because the fields are named isBus and isTrans, the accessors are isBus/setBus and
	 * isTrans/setTrans, so JavaBeans introspection exposes the properties as "bus" and "trans".
	 */
	private boolean isBus;
	private boolean isTrans;
	private String total_busstop;
	/**
	 * The double total_length and the String total_distance are stored separately, and nothing
	 * keeps them in agreement.
	 */
	private double total_length;
	/**
	 * This class fixes no unit for time, and the field stays 0 until set.
	 */
	private int time;
	private String start_busstop;
	private String trans_busstop;
	private String end_busstop;
	private String start_busline;
	private String trans_busline;
	private String total_distance;
	
	
	public boolean isBus() {
		return isBus;
	}
	public void setBus(boolean isBus) {
		this.isBus = isBus;
	}
	public boolean isTrans() {
		return isTrans;
	}
	public String getTotal_distance() {
		return total_distance;
	}
	public void setTotal_distance(String total_distance) {
		this.total_distance = total_distance;
	}
	public void setTrans(boolean isTrans) {
		this.isTrans = isTrans;
	}
	public String getTotal_busstop() {
		return total_busstop;
	}
	public void setTotal_busstop(String total_busstop) {
		this.total_busstop = total_busstop;
	}
	public double getTotal_length() {
		return total_length;
	}
	public void setTotal_length(double total_length) {
		this.total_length = total_length;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public String getStart_busstop() {
		return start_busstop;
	}
	public void setStart_busstop(String start_busstop) {
		this.start_busstop = start_busstop;
	}
	public String getTrans_busstop() {
		return trans_busstop;
	}
	public void setTrans_busstop(String trans_busstop) {
		this.trans_busstop = trans_busstop;
	}
	public String getEnd_busstop() {
		return end_busstop;
	}
	public void setEnd_busstop(String end_busstop) {
		this.end_busstop = end_busstop;
	}
	public String getStart_busline() {
		return start_busline;
	}
	public void setStart_busline(String start_busline) {
		this.start_busline = start_busline;
	}
	public String getTrans_busline() {
		return trans_busline;
	}
	public void setTrans_busline(String trans_busline) {
		this.trans_busline = trans_busline;
	}
	
}
