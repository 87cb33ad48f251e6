/*
 * Makes one blocking round trip per call. It opens a connection to the URI fixed at construction,
 * writes the request with ObjectOutputStream, checks the status, then reads one object back and
 * casts it. The outer finally disconnects whether the exchange succeeds or throws.
 */
package com.galmera.rpc.http;

import com.galmera.rpc.RpcChannel;
import com.galmera.rpc.RpcRequest;
import com.galmera.rpc.RpcResponse;
import com.galmera.rpc.config.SuperSecurityConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Sends a request to the configured URL as an HTTP POST whose body is the serialized request, and
 * reads the serialized RpcResponse from the reply. A connection failure, a timeout or an HTTP
 * status other than 200 is thrown as IOException.
 */
public class RpcHttpChannel implements RpcChannel {
	/**
	 * In milliseconds: up to 5 s to connect and 20 s for each read. Past either limit a
	 * SocketTimeoutException, which is an IOException, is thrown.
	 */
	private static final int CONNECT_TIMEOUT = 5000;

	private static final int READ_TIMEOUT = 20000;

	private URI _uri;

	/**
	 * A malformed service URL fails here as URISyntaxException, before any call is made.
	 */
	public RpcHttpChannel(SuperSecurityConfig config) throws URISyntaxException {
		_uri = new URI(config.getServiceUrl());
	}

	public RpcResponse invokeBlockingRPC(RpcRequest request) throws IOException,
			ClassNotFoundException {
		HttpURLConnection connection = (HttpURLConnection) _uri.toURL().openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");

			ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
			try {
				out.writeObject(request);
			} finally {
				// The body has to be written out and closed before getResponseCode reads the
				// reply.
				out.close();
			}

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("RPC " + request.getServiceName() + ": HTTP " + status);
			}

			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(
					connection.getInputStream()));
			try {
				// A reply that holds some other class throws ClassCastException, which this method
				// does not catch.
				return (RpcResponse) in.readObject();
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
