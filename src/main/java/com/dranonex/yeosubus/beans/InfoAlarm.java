/*
 * Mutable holder for one bus arrival alarm: which bus, a predicted time, the time left as both
 * seconds and text, the stops left, when the information was taken, and a message. Each field is
 * read and written only through its getter and setter pair. No value is checked or derived from
 * another, so callers must keep remainSec and remainTime consistent themselves.
 */
package com.dranonex.yeosubus.beans;

import java.util.Date;

public class InfoAlarm {
	private String busNumber;
	private String busName;
	private String predictionTime;
	/**
	 * Plain int with no range check; it stays 0 until set, which cannot be told apart from a real
	 * zero.
	 */
	private int remainSec;
	private String remainTime;
	private String remainStop;
	private Date infoTime;
	private String message;
	/**
	 * Starts false, so a new instance reads as not armed until setAlarmFlag(true) is called.
	 */
	private boolean alarmFlag = false;
	
	public String getBusNumber() {
		return busNumber;
	}
	public void setBusNumber(String busNumber) {
		this.busNumber = busNumber;
	}
	public String getBusName() {
		return busName;
	}
	public void setBusName(String busName) {
		this.busName = busName;
	}
	public String getPredictionTime() {
		return predictionTime;
	}
	public void setPredictionTime(String predictionTime) {
		this.predictionTime = predictionTime;
	}
	public int getRemainSec() {
		return remainSec;
	}
	public void setRemainSec(int remainSec) {
		this.remainSec = remainSec;
	}
	public String getRemainTime() {
		return remainTime;
	}
	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
	}
	public String getRemainStop() {
		return remainStop;
	}
	public void setRemainStop(String remainStop) {
		this.remainStop = remainStop;
	}
	public Date getInfoTime() {
		return infoTime;
	}
	public void setInfoTime(Date infoTime) {
		this.infoTime = infoTime;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isAlarmFlag() {
		return alarmFlag;
	}
	public void setAlarmFlag(boolean alarmFlag) {
		this.alarmFlag = alarmFlag;
	}
}
