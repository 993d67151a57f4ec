/*
 * Holds one shared constant, an ordered array of eleven column names.
 */
package com.brinolix.domain;

/** content://sms 中读取的列 */
public class SmsProviderConstants {
	/**
	 * Array order sets each name's index: "_id" at 0 through "service_center" at 10.
	 */
	public static final String[] COLUMN_NAMES = { "_id", "thread_id", "address", "person", "date",
			"protocol", "read", "status", "type", "body", "service_center" };
}
