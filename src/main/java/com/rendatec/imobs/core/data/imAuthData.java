/*
 * Serializable value holder for an id with IMEI, mobile number and SIM number strings, set in the
 * constructor and changeable through setters.
 */
package com.rendatec.imobs.core.data;

import java.io.Serializable;

public class imAuthData implements Serializable {

	private static final long serialVersionUID = 3781040313730523397L;
	private int mid;
	private String mimei;
	private String mmobileno;
	private String msimNo;

	public imAuthData(int id, String imei, String mobileno, String simno) {
		setId(id);
		this.mimei = imei;
		this.mmobileno = mobileno;
		this.msimNo = simno;
	}

	public int getId() {
		return mid;
	}

	public void setId(int id) {
		this.mid = id;
	}

	public String getImei() {
		return mimei;
	}

	public void setImei(String mimei) {
		this.mimei = mimei;
	}

	public String getMobileno() {
		// A null mobile number reads as an empty string; the other getters return their field as
		// stored, null included.
		return (mmobileno == null ? "" : mmobileno);
	}

	public void setMobileno(String mobileno) {
		this.mmobileno = mobileno;
	}

	public String getSimNo() {
		return msimNo;
	}

	public void setSimNo(String simNo) {
		this.msimNo = simNo;
	}

}
