package com.galmera.spc.rpc.resetpwd;

import com.galmera.rpc.RpcRequest;
import com.galmera.rpc.RpcResponse;
import com.galmera.rpc.config.SuperSecurityConfig;
import com.galmera.rpc.http.RpcHttpChannel;

/**
 * Asks the server to mail a message (the passwords) to the user's security e-mail address.
 */
public class ResetPwdRpcRequest extends RpcRequest {
	public static final String RPC_RESET_PASSWORD_SERVICE_NAME = "resetpwd";

	private static final long serialVersionUID = 7741530925563183094L;

	public String email;

	public String message;

	public ResetPwdRpcRequest(String email, String message) {
		_serviceName = RPC_RESET_PASSWORD_SERVICE_NAME;
		this.email = email;
		this.message = message;
	}

	/**
	 * True when the server took the mail. A refusal and any failure to reach the server give
	 * false.
	 */
	public static boolean resetPassword(String email, String message) {
		try {
			RpcResponse response = new RpcHttpChannel(new SuperSecurityConfig())
					.invokeBlockingRPC(new ResetPwdRpcRequest(email, message));
			return response.getReturnCode() == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
