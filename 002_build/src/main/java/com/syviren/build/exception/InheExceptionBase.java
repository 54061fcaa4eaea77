/*
 * Unchecked exception that carries an integer error code alongside its message and optional cause.
 */
package com.syviren.build.exception;

public class InheExceptionBase extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private Integer code;

	public InheExceptionBase(Integer code) {
		// The code-only form uses the fixed message Unknow error.
		super("Unknow error");
		this.code = code;
	}

	public InheExceptionBase(Integer code, String msg) {
		super(msg);
		this.code = code;
	}

	public InheExceptionBase(Integer code, String msg, Throwable cause) {
		super(msg, cause);
		this.code = code;
	}

	public Integer getErrorCode() {
		return code;
	}

	@Override
	public String toString() {
		// Prints only the code, for example -100000, with no class name or message; the message is
		// still available from getMessage.
		return String.valueOf(getErrorCode());
	}
}
