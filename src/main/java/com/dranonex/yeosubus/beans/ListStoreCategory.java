/*
 * Holds a store category's name, sub name and code value. toString returns the name, so anything
 * that renders the object through toString shows the category name.
 */
package com.dranonex.yeosubus.beans;

public class ListStoreCategory {
	private String CatagorySubName;
	private String CatagotyName;
	private String CodeValue;
	
	public String getCatagorySubName() {
		return CatagorySubName;
	}
	public void setCatagorySubName(String catagorySubName) {
		CatagorySubName = catagorySubName;
	}
	public String getCatagotyName() {
		return CatagotyName;
	}
	public void setCatagotyName(String catagotyName) {
		CatagotyName = catagotyName;
	}
	public String getCodeValue() {
		return CodeValue;
	}
	public void setCodeValue(String codeValue) {
		CodeValue = codeValue;
	}
	
	/**
	 * Returns the category name, which is null until setCatagotyName has been called.
	 */
	@Override
	public String toString() {
		return getCatagotyName();
	}
}
