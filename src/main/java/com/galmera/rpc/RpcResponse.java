/*
 * The base of all answers. The register and update calls read getReturnCode first and treat any
 * non-zero value as failure.
 */
package com.galmera.rpc;

import java.io.Serializable;

/**
 * The server's answer to an RpcRequest. Return code 0 means success; any other code is an error
 * described by the error message.
 */
public class RpcResponse implements Serializable {

	private static final long serialVersionUID = -6935481207385624402L;

	/**
	 * A new instance starts at 0. So the locally built error CheckVersionData in UpdateBase reads
	 * as success here, and only its checkResult marks the failure.
	 */
	private int _returnCode;

	private String _errorMsg;

	public int getReturnCode() {
		return _returnCode;
	}

	public void setReturnCode(int returnCode) {
		_returnCode = returnCode;
	}

	public String getErrorMsg() {
		return _errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		_errorMsg = errorMsg;
	}
}
