/*
 * A plain holder with one getter and one setter for each field and no logic. Every value is a
 * string, so the times and the interval stay in whatever text form the caller stores.
 */
package com.dranonex.yeosubus.beans;

/**
 * One bus line from BUSLINE: terminals, interval and first and last departure times.
 */
public class ListBusLine {
	private String busId;
	private String busName;
	private String startStop;
	private String endStop;
	private String term;
	/**
	 * firstTime and lastTime are never parsed or compared, so nothing here guarantees that the
	 * first departure comes before the last.
	 */
	private String firstTime;
	private String lastTime;
	
	public String getBusId() {
		return busId;
	}
	public void setBusId(String busId) {
		this.busId = busId;
	}
	public String getBusName() {
		return busName;
	}
	public void setBusName(String busName) {
		this.busName = busName;
	}
	public String getStartStop() {
		return startStop;
	}
	public void setStartStop(String startStop) {
		this.startStop = startStop;
	}
	public String getEndStop() {
		return endStop;
	}
	public void setEndStop(String endStop) {
		this.endStop = endStop;
	}
	public String getTerm() {
		return term;
	}
	public void setTerm(String term) {
		this.term = term;
	}
	public String getFirstTime() {
		return firstTime;
	}
	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
