/*
 * Carries one SuspectItem under its service name. The field is null until it is assigned, and
 * whatever it holds is serialized with the request.
 */
package com.galmera.rpc.security.calls;

import com.galmera.rpc.RpcRequest;
import com.galmera.rpc.security.model.SuspectItem;

public class SubmitSuspectItemRequest extends RpcRequest {
	public static final String RPC_SECURITY_SUBMIT_SUSPECT_ITEM_SERVICE_NAME="submitsuspectitem";

	private static final long serialVersionUID = 6084492713517830248L;
	public SuspectItem suspectItem;

	public SubmitSuspectItemRequest(){
		_serviceName=RPC_SECURITY_SUBMIT_SUSPECT_ITEM_SERVICE_NAME;
	}
}
