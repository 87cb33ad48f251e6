/*
 * Builds the request that asks the security RPC service for its whitelist, by setting the
 * inherited service name.
 */
package com.galmera.rpc.security.calls;

import com.galmera.rpc.RpcRequest;

public class GetWhiteListRequest extends RpcRequest {
	public static final String RPC_SECURITY_GET_WHITELIST_SERVICE_NAME="getwhitelist";

	private static final long serialVersionUID = -2382678516427265590L;

	public GetWhiteListRequest(){
        _serviceName=RPC_SECURITY_GET_WHITELIST_SERVICE_NAME;
    }


}
