/*
 * Holds two fixed default password strings as public constants.
 */
package com.galmera.spc.db;

/**
 * define SPC settings
 * 
 */
public class SpcSetting {
	public final static String DEFAULT_PASSWORD = "super";
	public final static String DEFAULT_FAKE_PASSWORD = "12345";
}
