/*
 * A mutable holder for one departure's start time, end time and comment, all strings, read and
 * written through plain accessors with no checks.
 */
package com.dranonex.yeosubus.beans;

/**
 * One departure of a line's timetable (BUSTIME).
 */
public class ListBusSchedule {
	private String busStartTime;
	private String busEndTime;
	private String comment;
	
	public String getBusStartTime() {
		return busStartTime;
	}
	public void setBusStartTime(String busStartTime) {
		this.busStartTime = busStartTime;
	}
	public String getBusEndTime() {
		return busEndTime;
	}
	public void setBusEndTime(String busEndTime) {
		this.busEndTime = busEndTime;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
