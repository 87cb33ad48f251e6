/*
 * A Serializable type with no fields, so each entry in GetVirusItemsResponse carries no data.
 */
package com.galmera.rpc.security.model;

import java.io.Serializable;

public class VirusItem implements Serializable {

	private static final long serialVersionUID = 2735406923614860532L;
}
