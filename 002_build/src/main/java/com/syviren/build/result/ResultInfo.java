/*
 * Carries an answer's code, message and result, plus an md5 sign over code, message and the
 * result's JSON text. The sign is computed once, in the constructors that take values. Setters
 * change fields without re-signing, so checkSign fails after any edit. The no-argument constructor
 * and setters let JSON readers rebuild an instance whose sign can then be checked.
 */
package com.syviren.build.result;

import com.alibaba.fastjson.JSON;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 接口返回结果: code 小于0为失败, sign 为 code、message 与 result(JSON) 拼接后的md5
 */
public class ResultInfo {

	private Integer code;
	private String message;
	private Object result;
	private String sign;

	public ResultInfo() {
	}

	public ResultInfo(Object result) {
		this(0, "success", result);
	}

	public ResultInfo(Integer code, String message) {
		this(code, message, null);
	}

	private ResultInfo(Integer code, String message, Object result) {
		this.code = code;
		this.message = message;
		this.result = result;
		this.sign = createSign();
	}

	private String createSign() {
		// For new ResultInfo(-1, "x"), the hashed text is -1x followed by the JSON of a null
		// result; a null code is appended as the text null.
		return DigestUtils.md5Hex(new StringBuilder().append(code).append(message).append(JSON.toJSONString(result)).toString());
	}

	/**
	 * 校验签名
	 */
	public boolean checkSign() {
		// Returns false when sign is null, since the fresh hash never equals null.
		return createSign().equals(sign);
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
