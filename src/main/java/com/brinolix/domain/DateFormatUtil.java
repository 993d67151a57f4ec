/*
 * Formats an SMS time to the minute in the device's default time zone.
 */
package com.brinolix.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
	/** 短信时间，如 2012-05-01 08:30 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
