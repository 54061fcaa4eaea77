/*
 * A bean for one command record. The table field chooses the table it belongs to, so this one type
 * serves both the running and the finished table. The request side holds the device, command,
 * type, reference code, cycle, content, number of times and priority. The outcome side holds
 * status, result, operation time, result data, detail, packet, and read, start and end times.
 * Several fields are set-only, so they go into inserts but cannot be read back through this class.
 */
package com.syviren.model;

import java.util.Date;

/**
 * 命令记录, table 指定表: amr_cmd(执行中) 或 amr_cmd_history(已完成)
 */
public class AmrCmdHistory {

	/**
	 * Command number. CodeUtil.getCmdCode gives 32 hex characters, but the tests also insert
	 * 36-character UUIDs with dashes, so values of both lengths occur.
	 */
	private String code;
	private String dataLevel;
	/**
	 * Names a table, not a column value; the bean never checks it against the two table names.
	 */
	private String table;
	/**
	 * Can only be set. The tests expect 'N' on the amr_cmd row created from a realtime exec
	 * request.
	 */
	private String isTask;
	private String serviceTypeCode;
	private String deviceCode;
	private String deviceAddress;
	private String deviceSim;
	private String conCode;
	/**
	 * The moment after which the command counts as expired. A test inserts rows whose invalid_time
	 * is one minute in the past and expects them failed once clearExpir has run.
	 */
	private Date invalidTime;
	private String commType;
	private String cmd;
	private String cmdType;
	private String cmdRefCode;
	/**
	 * cmdCycle, cmdTimes, cmdPriority and opTimes are Short wrappers, so each is null when unset
	 * and can hold at most 32767.
	 */
	private Short cmdCycle;
	private String cmdContent;
	private Short cmdTimes;
	private Short cmdPriority;
	/**
	 * Can only be set. The tests insert waiting commands with op_status '1' and op_result 'W'; an
	 * expired command ends with op_result 'F' and op_reslut_data '-30200'.
	 */
	private String opStatus;
	private String opResult;
	private Date opTime;
	private Short opTimes;
	/**
	 * The opReslut fields keep this spelling in their accessors, the same spelling as the
	 * op_reslut_data column the tests query.
	 */
	private String opReslutData;
	private String opReslutDetail;
	private String opReslutPacket;
	/**
	 * Read, start and end times are all separate Dates that can be both read and written, and
	 * nothing here enforces any order between them.
	 */
	private Date opReadTime;
	private Date opStartTime;
	private Date opEndTime;
	private String active;
	private String coperator;
	private Date cdate;
	private String remarks;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDataLevel(String dataLevel) {
		this.dataLevel = dataLevel;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setIsTask(String isTask) {
		this.isTask = isTask;
	}

	public String getServiceTypeCode() {
		return serviceTypeCode;
	}

	public void setServiceTypeCode(String serviceTypeCode) {
		this.serviceTypeCode = serviceTypeCode;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public void setDeviceSim(String deviceSim) {
		this.deviceSim = deviceSim;
	}

	public void setConCode(String conCode) {
		this.conCode = conCode;
	}

	public void setInvalidTime(Date invalidTime) {
		this.invalidTime = invalidTime;
	}

	public void setCommType(String commType) {
		this.commType = commType;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getCmdType() {
		return cmdType;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public String getCmdRefCode() {
		return cmdRefCode;
	}

	public void setCmdRefCode(String cmdRefCode) {
		this.cmdRefCode = cmdRefCode;
	}

	public Short getCmdCycle() {
		return cmdCycle;
	}

	public void setCmdCycle(Short cmdCycle) {
		this.cmdCycle = cmdCycle;
	}

	public String getCmdContent() {
		return cmdContent;
	}

	public void setCmdContent(String cmdContent) {
		this.cmdContent = cmdContent;
	}

	public Short getCmdTimes() {
		return cmdTimes;
	}

	public void setCmdTimes(Short cmdTimes) {
		this.cmdTimes = cmdTimes;
	}

	public Short getCmdPriority() {
		return cmdPriority;
	}

	public void setCmdPriority(Short cmdPriority) {
		this.cmdPriority = cmdPriority;
	}

	public void setOpStatus(String opStatus) {
		this.opStatus = opStatus;
	}

	public String getOpResult() {
		return opResult;
	}

	public void setOpResult(String opResult) {
		this.opResult = opResult;
	}

	public Date getOpTime() {
		return opTime;
	}

	public void setOpTime(Date opTime) {
		this.opTime = opTime;
	}

	public void setOpTimes(Short opTimes) {
		this.opTimes = opTimes;
	}

	public String getOpReslutData() {
		return opReslutData;
	}

	public void setOpReslutData(String opReslutData) {
		this.opReslutData = opReslutData;
	}

	public void setOpReslutDetail(String opReslutDetail) {
		this.opReslutDetail = opReslutDetail;
	}

	public void setOpReslutPacket(String opReslutPacket) {
		this.opReslutPacket = opReslutPacket;
	}

	public Date getOpReadTime() {
		return opReadTime;
	}

	public void setOpReadTime(Date opReadTime) {
		this.opReadTime = opReadTime;
	}

	public Date getOpStartTime() {
		return opStartTime;
	}

	public void setOpStartTime(Date opStartTime) {
		this.opStartTime = opStartTime;
	}

	public Date getOpEndTime() {
		return opEndTime;
	}

	public void setOpEndTime(Date opEndTime) {
		this.opEndTime = opEndTime;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public void setCoperator(String coperator) {
		this.coperator = coperator;
	}

	public void setCdate(Date cdate) {
		this.cdate = cdate;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
