/*
 * A request that carries only its service name, which the constructor sets; it has no fields of
 * its own.
 */
package com.galmera.rpc.security.calls;

import com.galmera.rpc.RpcRequest;

public class GetVirusItemsRequest extends RpcRequest {
	public static final String RPC_SECURITY_GET_VIRUS_ITEMS_SERVICE_NAME="getvirusitems";

	private static final long serialVersionUID = 3390175524368420771L;

	public GetVirusItemsRequest(){
		_serviceName=RPC_SECURITY_GET_VIRUS_ITEMS_SERVICE_NAME;
	}
}
