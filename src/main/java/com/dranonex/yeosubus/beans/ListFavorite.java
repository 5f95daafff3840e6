package com.dranonex.yeosubus.beans;

/**
 * One row of FAVORITE: type 0 is a stop, above 0 a line; id is that stop's or line's id and seq
 * its place in the list.
 */
public class ListFavorite {
	private int rowid;
	private int type;
	private String title;
	private String subtitle;
	private String id;
	private int seq;
	
	public int getRowid() {
		return rowid;
	}
	public void setRowid(int rowid) {
		this.rowid = rowid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
}
