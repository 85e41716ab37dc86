/*
 * Holds one row of the scan history table as strings, with one field per column. InfoHelper copies
 * these fields into ContentValues on insert and update, and fills them from cursor columns on
 * reads.
 */
package com.quanofen.saomiaobijia.db;

/**
 * 
 * 扫码的历史记录
 * 
 */
public class AccessInfo {

	/**
	 * Each field starts out holding its own column name from InfoColumn rather than null, so a
	 * field that is never set is stored as that text: a new object saved without setSaoMaPrice
	 * writes "SaoMaPrice" into the price column.
	 */
	private String ID = InfoColumn.ID;

	private String SaoMaID = InfoColumn.SaoMaID;

	private String SaoMaImageName = InfoColumn.SaoMaImageName;
	
	private String SaoMaType = InfoColumn.SaoMaType;
	
	private String SaoMaTypeContent = InfoColumn.SaoMaTypeContent;

	private String SaoMaContent = InfoColumn.SaoMaContent;
	
	private String SaoMaTime = InfoColumn.SaoMaTime;

	private String SaoMaPrice = InfoColumn.SaoMaPrice;
	
	private String SaoMaPlace = InfoColumn.SaoMaPlace;

	public String getSaoMaID() {
		return SaoMaID;
	}

	public void setSaoMaID(String saoMaID) {
		SaoMaID = saoMaID;
	}

	public String getSaoMaImageName() {
		return SaoMaImageName;
	}

	public void setSaoMaImageName(String saoMaImageName) {
		SaoMaImageName = saoMaImageName;
	}

	public String getSaoMaType() {
		return SaoMaType;
	}

	public void setSaoMaType(String saoMaType) {
		SaoMaType = saoMaType;
	}

	public String getSaoMaTypeContent() {
		return SaoMaTypeContent;
	}

	public void setSaoMaTypeContent(String saoMaTypeContent) {
		SaoMaTypeContent = saoMaTypeContent;
	}

	public String getSaoMaContent() {
		return SaoMaContent;
	}

	public void setSaoMaContent(String saoMaContent) {
		SaoMaContent = saoMaContent;
	}

	public String getSaoMaTime() {
		return SaoMaTime;
	}

	public void setSaoMaTime(String saoMaTime) {
		SaoMaTime = saoMaTime;
	}

	public String getSaoMaPrice() {
		return SaoMaPrice;
	}

	public void setSaoMaPrice(String saoMaPrice) {
		SaoMaPrice = saoMaPrice;
	}

	public String getSaoMaPlace() {
		return SaoMaPlace;
	}

	public void setSaoMaPlace(String saoMaPlace) {
		SaoMaPlace = saoMaPlace;
	}

	/**
	 * The row id is kept as text; InfoHelper reads it with getString and passes it back as the
	 * selection argument of an update.
	 */
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}
}
