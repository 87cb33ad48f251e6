/*
 * Reports whether the server accepts a registration code. registerApp builds a RegisterRpcRequest,
 * sends it through a new RpcHttpChannel on the calling thread and reads the return code.
 */
package com.galmera.rpc.register;

import com.galmera.rpc.RpcRequest;
import com.galmera.rpc.RpcResponse;
import com.galmera.rpc.config.SuperSecurityConfig;
import com.galmera.rpc.http.RpcHttpChannel;

/**
 * Asks the server to accept a registration code for an app on one device (IMEI).
 */
public class RegisterRpcRequest extends RpcRequest {
	public static final String RPC_REGISTER_SERVICE_NAME = "register";

	private static final long serialVersionUID = 1193485706210937461L;

	public String appName;

	public String imei;

	public String registerCode;

	public RegisterRpcRequest(String appName, String imei, String registerCode) {
		_serviceName = RPC_REGISTER_SERVICE_NAME;
		this.appName = appName;
		this.imei = imei;
		this.registerCode = registerCode;
	}

	/**
	 * True when the server accepts the code for this IMEI, false when it refuses it. A transport
	 * failure is thrown, so the caller can tell it from a refusal.
	 */
	public static boolean registerApp(String appName, String imei, String registerCode)
			throws Exception {
		// Blocks up to the channel's timeouts, so it belongs on a worker thread.
		// URISyntaxException, IOException and ClassNotFoundException all pass out through throws
		// Exception.
		RpcResponse response = new RpcHttpChannel(new SuperSecurityConfig())
				.invokeBlockingRPC(new RegisterRpcRequest(appName, imei, registerCode));
		return response.getReturnCode() == 0;
	}
}
