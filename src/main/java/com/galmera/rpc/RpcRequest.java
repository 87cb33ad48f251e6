/*
 * Subclasses set _serviceName in their constructors. RpcHttpChannel puts it in the text of an HTTP
 * error.
 */
package com.galmera.rpc;

import java.io.Serializable;

/**
 * A call to the maker's server. Each subclass names its service in _serviceName and carries its
 * own values. An RpcChannel sends it whole, as a serialized object.
 */
public abstract class RpcRequest implements Serializable {

	/**
	 * Changing this id breaks deserialization against a peer that still has the old one.
	 */
	private static final long serialVersionUID = 4861207309813442011L;

	protected String _serviceName;

	public String getServiceName() {
		return _serviceName;
	}
}
