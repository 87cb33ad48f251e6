/*
 * RpcHttpChannel parses this value as a URI when it is built. The field has no setter, so every
 * channel goes to the same place.
 */
package com.galmera.rpc.config;

/**
 * Where the maker's server takes RPC calls.
 */
public class SuperSecurityConfig {
	private String _serviceUrl = "http://www.vendor.example/rpc";

	public String getServiceUrl() {
		return _serviceUrl;
	}
}
