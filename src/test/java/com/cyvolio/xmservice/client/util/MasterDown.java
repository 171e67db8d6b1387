package com.cyvolio.xmservice.client.util;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * The master stand-in is never started, the spare is, and what the loggers print is kept in TestServers.LOG.
 */
abstract class MasterDown {
	static HttpServer spare;
	static XMServiceClient client;

	@BeforeClass
	public static void startSpare() throws Exception {
		spare = TestServers.start(XMServiceClient.getSpareServerUrlFromConfig());
		// The client starts on the master URL, where nothing listens, so each of its calls has to
		// go on to the spare.
		client = new XMServiceClient(XMServiceClient.getMaterServerUrlFromConfig());
		// This runs after the spare starts, so only what the tests' calls print reaches LOG.
		TestServers.keepLog();
	}

	@AfterClass
	public static void stopSpare() {
		spare.stop(0);
	}
}
