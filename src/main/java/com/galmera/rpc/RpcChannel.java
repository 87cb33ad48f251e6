/*
 * RpcHttpChannel implements it. Callers cast the result to the response type they expect, as
 * UpdateBase.chechUpdate does with CheckVersionData.
 */
package com.galmera.rpc;

import java.io.IOException;

/**
 * Carries an RpcRequest to the server and returns its answer. The call blocks, so it is made on a
 * worker thread. The answer is the RpcResponse subclass that belongs to the request.
 */
public interface RpcChannel {
	RpcResponse invokeBlockingRPC(RpcRequest request) throws IOException, ClassNotFoundException;
}
