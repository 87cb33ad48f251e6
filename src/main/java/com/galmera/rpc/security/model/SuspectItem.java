/*
 * A Serializable type with no fields, so SubmitSuspectItemRequest can carry it.
 */
package com.galmera.rpc.security.model;

import java.io.Serializable;

public class SuspectItem implements Serializable {

	private static final long serialVersionUID = -4370516263981094817L;
}
