/*
 * A serializable holder of one user id, so that the player can travel inside intent bundles
 * between the pay pages.
 */
package com.alterio.sdk.data;

import java.io.Serializable;

/** The player a game hands to the SDK. */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId = null;

	public UserInfo(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
