/*
 * Carries seven independent String fields, set and read through plain accessors. Nothing here
 * builds, checks or joins their text, and each starts null until it is set.
 */
package com.syviren.center.dto;

public class RSplitSQL {

	/**
	 * Accessor names are the field name with its first letter capitalised, as in getKwh_SQL and
	 * setPf_SQL.
	 */
	private String kwh_SQL;
	private String i_SQL;
	private String u_SQL;
	private String f_SQL;
	private String p_SQL;
	private String pf_SQL;
	private String md_SQL;

	public String getKwh_SQL() {
		return kwh_SQL;
	}

	public void setKwh_SQL(String kwh_SQL) {
		this.kwh_SQL = kwh_SQL;
	}

	public String getI_SQL() {
		return i_SQL;
	}

	public void setI_SQL(String i_SQL) {
		this.i_SQL = i_SQL;
	}

	public String getU_SQL() {
		return u_SQL;
	}

	public void setU_SQL(String u_SQL) {
		this.u_SQL = u_SQL;
	}

	public String getF_SQL() {
		return f_SQL;
	}

	public void setF_SQL(String f_SQL) {
		this.f_SQL = f_SQL;
	}

	public String getP_SQL() {
		return p_SQL;
	}

	public void setP_SQL(String p_SQL) {
		this.p_SQL = p_SQL;
	}

	public String getPf_SQL() {
		return pf_SQL;
	}

	public void setPf_SQL(String pf_SQL) {
		this.pf_SQL = pf_SQL;
	}

	public String getMd_SQL() {
		return md_SQL;
	}

	public void setMd_SQL(String md_SQL) {
		this.md_SQL = md_SQL;
	}

}
