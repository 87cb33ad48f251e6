/*
 * A contract for objects that accept a Runnable through post.
 */
package com.galmera.spc;

public interface IPostMessage {
	void post(Runnable r);
}
