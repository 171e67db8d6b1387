/*
 * Three calls are made in a row, with LOG cleared before each one, so each assertion sees only
 * what its own call logged. The three checks must run in this order, because the mail interval and
 * the failure count carry over from one call to the next.
 */
package com.cyvolio.xmservice.client.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The master's alarms, the master down and the spare up: one mail an interval, and an SMS once
 * masterServerSMSAlarmNumCondition (3) failures fall within masterServerSMSAlarmTimeCondition (1 minute).
 */
public class XMServiceAlarmTest extends MasterDown {

	private String alarmsOfOneCall() throws Exception {
		TestServers.LOG.reset();
		client.queryUseridByAccount("4773", "1002", "YOUR_SECRET_KEY");
		return TestServers.LOG.toString();
	}

	@Test
	public void masterAlarmMailOnceAnIntervalAndSMSOnTheThirdFailure() throws Exception {
		String first = alarmsOfOneCall();
		assertTrue(first, first.contains("alarm mail: XM GM service alarm <br/>request the master xm GM service failed"));
		assertFalse(first, first.contains("alarm SMS"));

		String second = alarmsOfOneCall();
		assertFalse(second, second.contains("alarm mail"));
		assertTrue(second, second.contains("sendMasterServerAlarmMail fail , not reach intervalTime"));
		assertFalse(second, second.contains("alarm SMS"));

		// The third failure within the minute reaches the count of 3, which sends the SMS.
		String third = alarmsOfOneCall();
		assertFalse(third, third.contains("alarm mail"));
		assertTrue(third, third.contains("alarm SMS: xm masterServer has too many error, current error count is 3"));
	}
}
