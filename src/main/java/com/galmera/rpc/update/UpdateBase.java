/*
 * Groups two request types with the blocking static calls that send them. Both calls open a new
 * RpcHttpChannel on the calling thread, so they block up to the channel's timeouts and belong on a
 * worker thread. When the server can't be reached, the version check reports an error, while the
 * IMEI check reports success.
 */
package com.galmera.rpc.update;

import com.galmera.rpc.RpcRequest;
import com.galmera.rpc.RpcResponse;
import com.galmera.rpc.config.SuperSecurityConfig;
import com.galmera.rpc.http.RpcHttpChannel;

/**
 * Asks the server whether a newer version of an app exists, and whether the licence of a device
 * (IMEI) still holds.
 */
public class UpdateBase {

	/**
	 * Its serialized class name is UpdateBase$CheckVersionRequest, so moving or renaming it
	 * changes what the server receives.
	 */
	public static class CheckVersionRequest extends RpcRequest {
		public static final String RPC_CHECK_VERSION_SERVICE_NAME = "checkversion";

		private static final long serialVersionUID = -8627104593320187561L;

		public String appName;

		public int versionCode;

		public CheckVersionRequest(String appName, int versionCode) {
			_serviceName = RPC_CHECK_VERSION_SERVICE_NAME;
			this.appName = appName;
			this.versionCode = versionCode;
		}
	}

	public static class CheckIMEIRequest extends RpcRequest {
		public static final String RPC_CHECK_IMEI_SERVICE_NAME = "checkimei";

		private static final long serialVersionUID = 2204958713365020842L;

		public String appName;

		public String imei;

		public CheckIMEIRequest(String appName, String imei) {
			_serviceName = RPC_CHECK_IMEI_SERVICE_NAME;
			this.appName = appName;
			this.imei = imei;
		}
	}

	/**
	 * Never null. Any failure, or a non-zero return code, gives checkResult RPC_ERROR.
	 */
	public static CheckVersionData chechUpdate(String appName, int versionCode) {
		try {
			RpcResponse response = new RpcHttpChannel(new SuperSecurityConfig())
					.invokeBlockingRPC(new CheckVersionRequest(appName, versionCode));
			if (response.getReturnCode() == 0) {
				// The cast assumes the server answers with CheckVersionData. Any other RpcResponse
				// subclass throws ClassCastException, which is caught below and turned into
				// RPC_ERROR.
				return (CheckVersionData) response;
			}
		} catch (Exception e) {
		}
		CheckVersionData error = new CheckVersionData();
		error.checkResult = CheckVersionData.RPC_ERROR;
		return error;
	}

	/**
	 * False only when the server answers and refuses the licence of this IMEI. When the server
	 * can't be reached the licence is kept (true), so a phone without network does not lose it.
	 */
	public static boolean checkIMEI(String appName, String imei) {
		try {
			RpcResponse response = new RpcHttpChannel(new SuperSecurityConfig())
					.invokeBlockingRPC(new CheckIMEIRequest(appName, imei));
			return response.getReturnCode() == 0;
		} catch (Exception e) {
			return true;
		}
	}
}
