/*
 * Sends security RPC calls over HTTP: fetching virus items, fetching the whitelist, and submitting
 * a suspect item. Each method builds a request, opens a fresh RpcHttpChannel from the current
 * config and blocks for the reply. A nonzero return code, or any URI, class-lookup or I/O failure,
 * becomes a SecurityException. The shared INSTANCE starts with a default SuperSecurityConfig, and
 * setConfig changes the config that later calls read when they build their channel.
 */
package com.galmera.rpc.security.security;

import com.galmera.rpc.RpcChannel;
import com.galmera.rpc.RpcResponse;
import com.galmera.rpc.config.SuperSecurityConfig;
import com.galmera.rpc.http.RpcHttpChannel;
import com.galmera.rpc.security.calls.GetVirusItemsRequest;
import com.galmera.rpc.security.calls.GetVirusItemsResponse;
import com.galmera.rpc.security.calls.GetWhiteListRequest;
import com.galmera.rpc.security.calls.GetWhiteListResponse;
import com.galmera.rpc.security.calls.SubmitSuspectItemRequest;
import com.galmera.rpc.security.exception.SecurityException;
import com.galmera.rpc.security.model.SuspectItem;
import com.galmera.rpc.security.model.VirusItem;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

public class SecurityTransport {
	protected SuperSecurityConfig _config;
	/**
	 * A process-wide instance created in the static block below; it is public and not final, so
	 * callers can reassign it.
	 */
	public static SecurityTransport INSTANCE;

	static {
		INSTANCE = new SecurityTransport(new SuperSecurityConfig());
	}

	public SecurityTransport(SuperSecurityConfig config) {
		_config = config;
	}

	/**
	 * Affects only later calls, because every call builds its own channel from _config.
	 */
	public void setConfig(SuperSecurityConfig config) {
		_config = config;
	}

	public List<VirusItem> getVirusItems() throws SecurityException {
		GetVirusItemsRequest request = new GetVirusItemsRequest();
		try {
			RpcChannel rpcChannel = new RpcHttpChannel(_config);
			// The cast assumes the reply deserializes as GetVirusItemsResponse; any other type
			// throws ClassCastException, which these catch blocks do not handle.
			GetVirusItemsResponse response = (GetVirusItemsResponse) rpcChannel
					.invokeBlockingRPC(request);
			// Return code 0 is the only success value; any other code is rethrown with that code
			// and the server's error message.
			if (response.getReturnCode() == 0) {
				return response.virusList;
			} else {
				throw new SecurityException(response.getReturnCode(), "RPC Error,Return code:" + response
						.getReturnCode()+",Error Msg:"+response.getErrorMsg());
			}
		}catch (URISyntaxException urie){
			urie.printStackTrace();
			throw new SecurityException(urie);
		}catch (ClassNotFoundException ce){
			ce.printStackTrace();
			throw new SecurityException(ce);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new SecurityException(ioe);
		}
	}

	public List<String> getWhiteList() throws SecurityException {
		GetWhiteListRequest request = new GetWhiteListRequest();
		try {
			RpcChannel rpcChannel = new RpcHttpChannel(_config);
			GetWhiteListResponse response = (GetWhiteListResponse) rpcChannel
					.invokeBlockingRPC(request);
			if (response.getReturnCode() == 0) {
				return response.whiteList;
			} else {
				throw new SecurityException(response.getReturnCode(), "RPC Error,Return code:" + response
						.getReturnCode()+",Error Msg:"+response.getErrorMsg());
			}
		} catch (URISyntaxException urie) {
			urie.printStackTrace();
			throw new SecurityException(urie);
		} catch (ClassNotFoundException ce) {
			ce.printStackTrace();
			throw new SecurityException(ce);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new SecurityException(ioe);
		}
	}

	public void submitSuspectItem(SuspectItem item) throws SecurityException {

		SubmitSuspectItemRequest request = new SubmitSuspectItemRequest();
        request.suspectItem = item;

        try {
            RpcChannel rpcChannel = new RpcHttpChannel(_config);
            // Success carries no payload here, so only the base RpcResponse return code is
            // checked.
            RpcResponse response = rpcChannel.invokeBlockingRPC(request);
            if (response.getReturnCode() != 0) {
                throw new SecurityException(response.getReturnCode(), "RPC Error,Return code:" + response
                        .getReturnCode()+",Error Msg:"+response.getErrorMsg());
            }
        } catch (URISyntaxException urie) {
            urie.printStackTrace();
            throw new SecurityException(urie);
        } catch (ClassNotFoundException ce) {
            ce.printStackTrace();
            throw new SecurityException(ce);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new SecurityException(ioe);
        }
    }
}
