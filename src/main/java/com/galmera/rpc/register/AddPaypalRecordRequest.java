/*
 * Both the request type and its sender. The static addPaypalRecord builds a request, sends it
 * through a new RpcHttpChannel on the calling thread and reduces the answer to a boolean. It
 * blocks up to the channel's timeouts, so it belongs on a worker thread.
 */
package com.galmera.rpc.register;

import com.galmera.rpc.RpcRequest;
import com.galmera.rpc.RpcResponse;
import com.galmera.rpc.config.SuperSecurityConfig;
import com.galmera.rpc.http.RpcHttpChannel;

/**
 * Records a PayPal purchase on the server: the device (IMEI), the registration code made for it,
 * the PayPal transaction and the price paid.
 */
public class AddPaypalRecordRequest extends RpcRequest {
	public static final String RPC_ADD_PAYPAL_RECORD_SERVICE_NAME = "addpaypalrecord";

	private static final long serialVersionUID = -3056728129460931758L;

	/**
	 * These public fields are exactly what the server receives in the serialized object. Renaming
	 * or retyping one changes the serialized form.
	 */
	public String appName;

	public String imei;

	public String registerCode;

	public String transactionId;

	public float price;

	public AddPaypalRecordRequest(String appName, String imei, String registerCode,
			String transactionId, float price) {
		_serviceName = RPC_ADD_PAYPAL_RECORD_SERVICE_NAME;
		this.appName = appName;
		this.imei = imei;
		this.registerCode = registerCode;
		this.transactionId = transactionId;
		this.price = price;
	}

	/**
	 * True when the server stored the record. A refusal and any failure to reach the server give
	 * false.
	 */
	public static boolean addPaypalRecord(String appName, String imei, String registerCode,
			String transactionId, float price) {
		try {
			RpcResponse response = new RpcHttpChannel(new SuperSecurityConfig())
					.invokeBlockingRPC(new AddPaypalRecordRequest(appName, imei, registerCode,
							transactionId, price));
			return response.getReturnCode() == 0;
		} catch (Exception e) {
			// Catching Exception also takes in URISyntaxException, ClassCastException and
			// timeouts, so a false here carries no reason.
			return false;
		}
	}
}
