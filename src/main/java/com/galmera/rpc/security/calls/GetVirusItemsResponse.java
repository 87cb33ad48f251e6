/*
 * Adds a list of VirusItem to the return code. VirusItem is Serializable, so the list can travel
 * with the response.
 */
package com.galmera.rpc.security.calls;

import com.galmera.rpc.RpcResponse;
import com.galmera.rpc.security.model.VirusItem;

import java.util.List;

public class GetVirusItemsResponse extends RpcResponse {

	private static final long serialVersionUID = -1520893741966270155L;
	public List<VirusItem> virusList;
}
