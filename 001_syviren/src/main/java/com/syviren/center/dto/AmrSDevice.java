/*
 * Holds one record of 27 values, each in a private field with a matching getter and setter, so
 * other code can fill it field by field and read it back. No field is checked, converted or
 * derived: each setter stores what it is given, null included, and each getter returns it
 * unchanged. Every field but METERING_CODE is a String; that one is an Integer.
 */
package com.syviren.center.dto;

/**
 * No constructor is declared, so the implicit no-argument one is used and every field starts as
 * null until its setter runs. There are no equals or hashCode overrides, so two instances with
 * identical values are still unequal, and collections compare them by identity.
 */
public class AmrSDevice {

	private String ID;
	private String PARENT_ID;
	private String ATYPE;
	private String SERVICE_TYPE_CODE;
	private String TM_ID;
	private String PTCT;
	private String BRANCH_CODE;
	private String DEVICE_NUM;
	private String DEVICE_ADDRESS;
	/**
	 * REG_DATE, ONLINE_TIME and CDATE are kept as strings, so any text is accepted and no format
	 * is parsed or checked here.
	 */
	private String REG_DATE;
	private String SUPPLIER;
	private String CST_ID;
	private String LINE_ID;
	/**
	 * This is the only numeric field and it is boxed: it can be null, and reading it into an int
	 * unboxes it, which throws NullPointerException when it is null.
	 */
	private Integer METERING_CODE;
	private String METER_MODEL;
	private String METER_SORT;
	private String IMPORTANT;
	private String ACTIVED;
	private String ONLINES;
	private String ONLINE_TIME;
	private String STATUS;
	private String NW_TYPE;
	private String COPERATOR;
	private String CDATE;
	private String NW_PARAMS;
	private String SCHEME_TYPE;
	private String SCHEME_CODE;

	/**
	 * Accessor names keep the field names as written, so the property for getID is ID and for
	 * getPARENT_ID is PARENT_ID. Renaming a field or accessor changes the names that any
	 * name-based mapper sees.
	 */
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getPARENT_ID() {
		return PARENT_ID;
	}
	public void setPARENT_ID(String pARENT_ID) {
		PARENT_ID = pARENT_ID;
	}
	public String getATYPE() {
		return ATYPE;
	}
	public void setATYPE(String aTYPE) {
		ATYPE = aTYPE;
	}
	public String getSERVICE_TYPE_CODE() {
		return SERVICE_TYPE_CODE;
	}
	public void setSERVICE_TYPE_CODE(String sERVICE_TYPE_CODE) {
		SERVICE_TYPE_CODE = sERVICE_TYPE_CODE;
	}
	public String getTM_ID() {
		return TM_ID;
	}
	public void setTM_ID(String tM_ID) {
		TM_ID = tM_ID;
	}
	public String getPTCT() {
		return PTCT;
	}
	public void setPTCT(String pTCT) {
		PTCT = pTCT;
	}
	public String getBRANCH_CODE() {
		return BRANCH_CODE;
	}
	public void setBRANCH_CODE(String bRANCH_CODE) {
		BRANCH_CODE = bRANCH_CODE;
	}
	public String getDEVICE_NUM() {
		return DEVICE_NUM;
	}
	public void setDEVICE_NUM(String dEVICE_NUM) {
		DEVICE_NUM = dEVICE_NUM;
	}
	public String getDEVICE_ADDRESS() {
		return DEVICE_ADDRESS;
	}
	public void setDEVICE_ADDRESS(String dEVICE_ADDRESS) {
		DEVICE_ADDRESS = dEVICE_ADDRESS;
	}
	public String getREG_DATE() {
		return REG_DATE;
	}
	public void setREG_DATE(String rEG_DATE) {
		REG_DATE = rEG_DATE;
	}
	public String getSUPPLIER() {
		return SUPPLIER;
	}
	public void setSUPPLIER(String sUPPLIER) {
		SUPPLIER = sUPPLIER;
	}
	public String getCST_ID() {
		return CST_ID;
	}
	public void setCST_ID(String cST_ID) {
		CST_ID = cST_ID;
	}
	public String getLINE_ID() {
		return LINE_ID;
	}
	public void setLINE_ID(String lINE_ID) {
		LINE_ID = lINE_ID;
	}
	public Integer getMETERING_CODE() {
		return METERING_CODE;
	}
	public void setMETERING_CODE(Integer mETERING_CODE) {
		METERING_CODE = mETERING_CODE;
	}
	public String getMETER_MODEL() {
		return METER_MODEL;
	}
	public void setMETER_MODEL(String mETER_MODEL) {
		METER_MODEL = mETER_MODEL;
	}
	public String getMETER_SORT() {
		return METER_SORT;
	}
	public void setMETER_SORT(String mETER_SORT) {
		METER_SORT = mETER_SORT;
	}
	public String getIMPORTANT() {
		return IMPORTANT;
	}
	public void setIMPORTANT(String iMPORTANT) {
		IMPORTANT = iMPORTANT;
	}
	public String getACTIVED() {
		return ACTIVED;
	}
	public void setACTIVED(String aCTIVED) {
		ACTIVED = aCTIVED;
	}
	public String getONLINES() {
		return ONLINES;
	}
	public void setONLINES(String oNLINES) {
		ONLINES = oNLINES;
	}
	public String getONLINE_TIME() {
		return ONLINE_TIME;
	}
	public void setONLINE_TIME(String oNLINE_TIME) {
		ONLINE_TIME = oNLINE_TIME;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	public String getNW_TYPE() {
		return NW_TYPE;
	}
	public void setNW_TYPE(String nW_TYPE) {
		NW_TYPE = nW_TYPE;
	}
	public String getCOPERATOR() {
		return COPERATOR;
	}
	public void setCOPERATOR(String cOPERATOR) {
		COPERATOR = cOPERATOR;
	}
	public String getCDATE() {
		return CDATE;
	}
	public void setCDATE(String cDATE) {
		CDATE = cDATE;
	}
	public String getNW_PARAMS() {
		return NW_PARAMS;
	}
	public void setNW_PARAMS(String nW_PARAMS) {
		NW_PARAMS = nW_PARAMS;
	}
	public String getSCHEME_TYPE() {
		return SCHEME_TYPE;
	}
	public void setSCHEME_TYPE(String sCHEME_TYPE) {
		SCHEME_TYPE = sCHEME_TYPE;
	}
	public String getSCHEME_CODE() {
		return SCHEME_CODE;
	}
	public void setSCHEME_CODE(String sCHEME_CODE) {
		SCHEME_CODE = sCHEME_CODE;
	}

}
