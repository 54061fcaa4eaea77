/*
 * A bean for one data identifier definition. It holds the description, field and data types,
 * format, parent identifier, unit, result identifier, landId, OBIS code and the PT/CT conversion
 * flag. Every field has a getter and a setter, and none is checked.
 */
package com.syviren.model;

/**
 * 数据标识定义
 */
public class AmrFields {

	private String id;
	private String description;
	private String fieldType;
	private String dataType;
	private String dataFormat;
	private String parentId;
	private String fieldUnit;
	private String resultId;
	private String landId;
	private String obisCode;
	/**
	 * This is the flag AmiUtil.getPtctValue checks. Null or 0 leaves a reading unchanged, and any
	 * other value multiplies each number by the device ratio. For example, flag 1 with ptct "100"
	 * turns "1.5,2" into "150.0,200".
	 */
	private Short ptctCalcFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getFieldUnit() {
		return fieldUnit;
	}

	public void setFieldUnit(String fieldUnit) {
		this.fieldUnit = fieldUnit;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getLandId() {
		return landId;
	}

	public void setLandId(String landId) {
		this.landId = landId;
	}

	public String getObisCode() {
		return obisCode;
	}

	public void setObisCode(String obisCode) {
		this.obisCode = obisCode;
	}

	public Short getPtctCalcFlag() {
		return ptctCalcFlag;
	}

	public void setPtctCalcFlag(Short ptctCalcFlag) {
		this.ptctCalcFlag = ptctCalcFlag;
	}
}
