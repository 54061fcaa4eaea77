/*
 * A bean for one per-device traffic row. It holds message and byte counts in each direction, their
 * totals and a duration in minutes. A row is identified by device, time type and period string,
 * and the device's organisation and customer fields are copied alongside. The identity and
 * descriptive fields can only be written here, and only the counters have getters, so the counters
 * are the only values that can be read back and updated through this class.
 */
package com.syviren.model;

import java.util.Date;

/**
 * 设备流量明细, 按设备、时间类型与时段(now_time)累计
 */
public class AaFluxDetail {

	private String deviceId;
	private String timeType;
	/**
	 * The period is a String and not a Date, so whoever fills it decides its format. startTime and
	 * endTime carry the real bounds as Dates.
	 */
	private String nowTime;
	private String deviceNum;
	private String deviceType;
	private String refCode;
	private String branchCode;
	private String deptCode;
	/**
	 * Spelled lindId, and its setter is setLindId, so mapping by property name has to use this
	 * exact spelling.
	 */
	private String lindId;
	private String tmId;
	private String supplier;
	private String serviceTypeCode;
	private String cstId;
	private String cstName;
	private String meterSort;
	private Date startTime;
	private Date endTime;
	/**
	 * The counters are Integer wrappers and stay null until set, so unboxing an unset one in
	 * arithmetic throws NullPointerException. They also top out at 2147483647, so a byte count
	 * above about 2 GB overflows to a negative value.
	 */
	private Integer upMsg;
	private Integer upByte;
	private Integer downMsg;
	private Integer downByte;
	/**
	 * The totals are stored values and are not computed from the up and down counts, so nothing
	 * here keeps totalMsg equal to upMsg plus downMsg. For example, raising upMsg by 3 leaves
	 * totalMsg unchanged.
	 */
	private Integer totalMsg;
	private Integer totalByte;
	private Integer durationMin;
	private Date cdate;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}

	public void setDeviceNum(String deviceNum) {
		this.deviceNum = deviceNum;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setRefCode(String refCode) {
		this.refCode = refCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public void setLindId(String lindId) {
		this.lindId = lindId;
	}

	public void setTmId(String tmId) {
		this.tmId = tmId;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public void setServiceTypeCode(String serviceTypeCode) {
		this.serviceTypeCode = serviceTypeCode;
	}

	public void setCstId(String cstId) {
		this.cstId = cstId;
	}

	public void setCstName(String cstName) {
		this.cstName = cstName;
	}

	public void setMeterSort(String meterSort) {
		this.meterSort = meterSort;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Integer getUpMsg() {
		return upMsg;
	}

	public void setUpMsg(Integer upMsg) {
		this.upMsg = upMsg;
	}

	public Integer getUpByte() {
		return upByte;
	}

	public void setUpByte(Integer upByte) {
		this.upByte = upByte;
	}

	public Integer getDownMsg() {
		return downMsg;
	}

	public void setDownMsg(Integer downMsg) {
		this.downMsg = downMsg;
	}

	public Integer getDownByte() {
		return downByte;
	}

	public void setDownByte(Integer downByte) {
		this.downByte = downByte;
	}

	public Integer getTotalMsg() {
		return totalMsg;
	}

	public void setTotalMsg(Integer totalMsg) {
		this.totalMsg = totalMsg;
	}

	public Integer getTotalByte() {
		return totalByte;
	}

	public void setTotalByte(Integer totalByte) {
		this.totalByte = totalByte;
	}

	public Integer getDurationMin() {
		return durationMin;
	}

	public void setDurationMin(Integer durationMin) {
		this.durationMin = durationMin;
	}

	public void setCdate(Date cdate) {
		this.cdate = cdate;
	}
}
