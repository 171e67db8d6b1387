package com.cyvolio.xmservice.client.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/**
 * The heartbeat points the client's master URL at the spare while the master is down, and back once it answers.
 * Its thread never ends, and it sleeps 60 s between checks.
 */
public class XMHeartCheckTest {

	private static void waitForMasterUrl(String url, long seconds) throws InterruptedException {
		// Polls every 200 ms until the URL matches or time runs out, then asserts once, so a
		// timeout fails showing both URLs.
		for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end && !url.equals(XMServiceClient.getMasterServerUrl());) {
			Thread.sleep(200);
		}
		assertEquals(url, XMServiceClient.getMasterServerUrl());
	}

	@Test
	public void masterUrlFollowsTheMastersState() throws Exception {
		String masterUrl = XMServiceClient.getMaterServerUrlFromConfig();
		String spareUrl = XMServiceClient.getSpareServerUrlFromConfig();
		HttpServer spare = TestServers.start(spareUrl);
		XMHeartCheckUtil.startCheckHeartTask();
		// Only the spare is up, so the first check should move the master URL to it.
		waitForMasterUrl(spareUrl, 15);

		HttpServer master = TestServers.start(masterUrl);
		// 75 s is longer than one 60 s sleep of the heartbeat, so at least one check falls after
		// the master is up.
		waitForMasterUrl(masterUrl, 75);
		master.stop(0);
		spare.stop(0);
	}
}
