/*
 * A response subclass whose checkResult holds one of the three constants. UpdateBase.chechUpdate
 * sets RPC_ERROR itself when the call fails.
 */
package com.galmera.rpc.update;

import com.galmera.rpc.RpcResponse;

/**
 * The server's answer to a version check. Link, change log and latest version code are given
 * with HAS_NEWER_VERSION.
 */
public class CheckVersionData extends RpcResponse {
	public static final int HAS_NEWER_VERSION = 1;

	public static final int ALREADY_NEWEST_VERSION = 2;

	public static final int RPC_ERROR = -1;

	private static final long serialVersionUID = 5307612282740419630L;

	public int checkResult;

	public String apkDownloadLink;

	public String changeLog;

	public int latestVersionCode;
}
