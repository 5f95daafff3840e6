/*
 * Holds arrival information for one route at a stop. Most fields come in numbered pairs, suffix 1
 * and 2: stop name, stops remaining, time text, numeric time and handicap flag. Only busNo1 has no
 * second counterpart. message starts as a placeholder, and Reset clears the display fields back to
 * that starting state between lookups.
 */
package com.dranonex.yeosubus.beans;

public class ListNowBusTime {
	private String busId;
	private String busName;
	private String busNo1;
	private String nowStopName1;
	private String nowStopName2;
	/**
	 * These two fields are capitalised, so their setters assign without "this". The values are
	 * strings, so counts are not parsed or checked here.
	 */
	private String RemainStopCount1;
	private String RemainStopCount2;
	private String remainTime1;
	private String remainTime2;
	private boolean handicap1 = false;
	private boolean handicap2 = false;
	/**
	 * Must match the text that Reset writes, so that a reset object and a new object show the same
	 * placeholder.
	 */
	private String message = "조회중...";
	/**
	 * The int times are kept separately from the remainTime strings, and nothing syncs them.
	 */
	private int numTime1;
	private int numTime2;
	
	public int getNumTime1() {
		return numTime1;
	}
	public void setNumTime1(int numTime1) {
		this.numTime1 = numTime1;
	}
	public int getNumTime2() {
		return numTime2;
	}
	public void setNumTime2(int numTime2) {
		this.numTime2 = numTime2;
	}
	public boolean getHandicap1() {
		return handicap1;
	}
	public void setHandicap1(boolean handicap) {
		this.handicap1 = handicap;
	}
	public boolean getHandicap2() {
		return handicap2;
	}
	public void setHandicap2(boolean handicap2) {
		this.handicap2 = handicap2;
	}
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
	public String getBusNo1() {
		return busNo1;
	}
	public void setBusNo1(String busNo1) {
		this.busNo1 = busNo1;
	}
	public String getNowStopName1() {
		return nowStopName1;
	}
	public void setNowStopName1(String nowStopName1) {
		this.nowStopName1 = nowStopName1;
	}
	public String getNowStopName2() {
		return nowStopName2;
	}
	public void setNowStopName2(String nowStopName2) {
		this.nowStopName2 = nowStopName2;
	}
	public String getRemainStopCount1() {
		return RemainStopCount1;
	}
	public void setRemainStopCount1(String remainStopCount1) {
		RemainStopCount1 = remainStopCount1;
	}
	public String getRemainStopCount2() {
		return RemainStopCount2;
	}
	public void setRemainStopCount2(String remainStopCount2) {
		RemainStopCount2 = remainStopCount2;
	}
	public String getRemainTime1() {
		return remainTime1;
	}
	public void setRemainTime1(String remainTime1) {
		this.remainTime1 = remainTime1;
	}
	public String getRemainTime2() {
		return remainTime2;
	}
	public void setRemainTime2(String remainTime2) {
		this.remainTime2 = remainTime2;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Empties the numbered text fields, clears both handicap flags and restores the placeholder
	 * message. It leaves busId, busName, numTime1 and numTime2 untouched, so the numeric times
	 * keep their old values until they are set again.
	 */
	public void Reset(){
		busNo1 = "";
		nowStopName1 = "";
		nowStopName2 = "";
		RemainStopCount1 = "";
		RemainStopCount2 = "";
		remainTime1 = "";
		remainTime2 = "";
		handicap1 = false;
		handicap2 = false;
		message = "조회중...";
	}
}
