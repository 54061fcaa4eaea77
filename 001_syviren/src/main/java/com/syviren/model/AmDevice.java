/*
 * A query parameter bean whose tmId and type can only be written; a field left unset stays null.
 */
package com.syviren.model;

/**
 * 设备查询条件
 */
public class AmDevice {

	private String tmId;
	private String type;

	public void setTmId(String tmId) {
		this.tmId = tmId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
