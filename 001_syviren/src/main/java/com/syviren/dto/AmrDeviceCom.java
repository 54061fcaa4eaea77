/*
 * A plain bean for one device's communication record, as AmrDeviceComMapper.loadDeviceComEx
 * returns it. Along with the communication fields it carries the organisation and customer fields
 * copied with the device. Every field is a String or a wrapper type, so a column that is never set
 * reads back as null and never as a default. The setters store what they are given without
 * trimming or checking, so blank strings pass through unchanged.
 */
package com.syviren.dto;

import java.util.Map;

/**
 * 设备通信档案: 设备、所属集中器、PT/CT、密码、测量点号、控制器地址、连接方式
 */
public class AmrDeviceCom {

	/**
	 * id and deviceID are separate fields with separate setters, and nothing here keeps them in
	 * step.
	 */
	private String id;
	private String deviceID;
	private String type;
	private String deviceNum;
	private String deviceAddress;
	private String conCode;
	private String serviceTypeCode;
	private String serviceID;
	/**
	 * Held as text. AmiUtil.getPtctValue parses this ratio with BigDecimal when it is passed in,
	 * so it must be a plain decimal number or be blank. For example, "100" turns a reading of "2"
	 * into "200".
	 */
	private String ptct;
	private String devicePwd;
	private String meserueCode;
	private String controllorCode;
	private String connType;
	/**
	 * ip and port are both kept as strings, and nothing here parses or checks the port.
	 */
	private String ip;
	private String port;
	/**
	 * A Boolean wrapper, so it has three states. Code that unboxes it with if (getCanExecmd())
	 * throws NullPointerException when it was never set.
	 */
	private Boolean canExecmd;
	/**
	 * getPoints returns this same map instance and does not copy it, so changes made through the
	 * returned map change this record.
	 */
	private Map<String, String> points;
	private String refCode;
	/**
	 * branchCode and meterSort are the same grouping keys that AmrFreezingSummary counts by.
	 */
	private String branchCode;
	private String deptCode;
	private String lineId;
	private String tmId;
	private String supplier;
	private String cstId;
	private String cstName;
	private String meterSort;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDeviceNum() {
		return deviceNum;
	}

	public void setDeviceNum(String deviceNum) {
		this.deviceNum = deviceNum;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public String getConCode() {
		return conCode;
	}

	public void setConCode(String conCode) {
		this.conCode = conCode;
	}

	public String getServiceTypeCode() {
		return serviceTypeCode;
	}

	public void setServiceTypeCode(String serviceTypeCode) {
		this.serviceTypeCode = serviceTypeCode;
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getPtct() {
		return ptct;
	}

	public void setPtct(String ptct) {
		this.ptct = ptct;
	}

	public String getDevicePwd() {
		return devicePwd;
	}

	public void setDevicePwd(String devicePwd) {
		this.devicePwd = devicePwd;
	}

	public String getMeserueCode() {
		return meserueCode;
	}

	public void setMeserueCode(String meserueCode) {
		this.meserueCode = meserueCode;
	}

	public String getControllorCode() {
		return controllorCode;
	}

	public void setControllorCode(String controllorCode) {
		this.controllorCode = controllorCode;
	}

	public String getConnType() {
		return connType;
	}

	public void setConnType(String connType) {
		this.connType = connType;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public Boolean getCanExecmd() {
		return canExecmd;
	}

	public void setCanExecmd(Boolean canExecmd) {
		this.canExecmd = canExecmd;
	}

	public Map<String, String> getPoints() {
		return points;
	}

	public void setPoints(Map<String, String> points) {
		this.points = points;
	}

	public String getRefCode() {
		return refCode;
	}

	public void setRefCode(String refCode) {
		this.refCode = refCode;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getTmId() {
		return tmId;
	}

	public void setTmId(String tmId) {
		this.tmId = tmId;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public String getCstId() {
		return cstId;
	}

	public void setCstId(String cstId) {
		this.cstId = cstId;
	}

	public String getCstName() {
		return cstName;
	}

	public void setCstName(String cstName) {
		this.cstName = cstName;
	}

	public String getMeterSort() {
		return meterSort;
	}

	public void setMeterSort(String meterSort) {
		this.meterSort = meterSort;
	}
}
