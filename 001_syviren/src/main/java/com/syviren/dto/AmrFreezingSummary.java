/*
 * Result row of a count for one unit and meter category. succTotal is the successful part of
 * total, so 95 of 100 gives a 95% rate. Both counts are Integer and can be null.
 */
package com.syviren.dto;

/**
 * 冻结数据按单位与表计类别的统计
 */
public class AmrFreezingSummary {

	private String branchCode;
	private String meterSort;
	private Integer total;
	private Integer succTotal;

	public String getBranchCode() {
		return branchCode;
	}

	public String getMeterSort() {
		return meterSort;
	}

	public void setMeterSort(String meterSort) {
		this.meterSort = meterSort;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getSuccTotal() {
		return succTotal;
	}

	public void setSuccTotal(Integer succTotal) {
		this.succTotal = succTotal;
	}
}
