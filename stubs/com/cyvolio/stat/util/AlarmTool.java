package com.cyvolio.stat.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's alarm library, which can't be had here:
 * it logs each alarm mail and SMS of its group instead of sending it.
 */
public class AlarmTool {
	private static final Logger logger = LoggerFactory.getLogger("ALARM_STAND_IN");

	private String group;

	public AlarmTool(String group) {
		this.group = group;
	}

	public void sendHtmlMail(String title, String content) {
		logger.warn("[" + group + "] alarm mail: " + title + " " + content);
	}

	public void sendSMS(String message) {
		logger.warn("[" + group + "] alarm SMS: " + message);
	}
}
