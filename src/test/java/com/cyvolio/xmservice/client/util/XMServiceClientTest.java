package com.cyvolio.xmservice.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvolio.xmservice.domain.Player;
import com.cyvolio.xmservice.domain.Role;
import com.cyvolio.xmservice.test.MD5Util;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each call of the client against the master and spare stand-ins, both up.
 */
public class XMServiceClientTest {
	private static HttpServer master;
	private static HttpServer spare;
	private static XMServiceClient client;

	@BeforeClass
	public static void startServers() throws Exception {
		master = TestServers.start(XMServiceClient.getMaterServerUrlFromConfig());
		spare = TestServers.start(XMServiceClient.getSpareServerUrlFromConfig());
		client = new XMServiceClient(XMServiceClient.getMaterServerUrlFromConfig());
	}

	@AfterClass
	public static void stopServers() {
		master.stop(0);
		spare.stop(0);
	}

	@Test
	public void getPlayerInfo() throws Exception {
		List<Player> players = client.getPlayerInfo("4773", "1002", "YOUR_SECRET_KEY");
		assertEquals(2, players.size());
		assertEquals("301001", players.get(0).getServerid());
		assertEquals("LiXiaoyao", players.get(0).getRoleName());
		assertEquals("ZhaoLinger", players.get(1).getRoleName());
	}

	@Test
	public void getPlayerInfoFromCache() throws Exception {
		List<Player> players = client.getPlayerInfoFromCache("8812", "1002", "YOUR_SECRET_KEY");
		assertEquals(1, players.size());
		assertEquals("72500024257250", players.get(0).getUserid());
	}

	@Test
	public void getServerPlayerInfo() throws Exception {
		List<Role> roles = client.getServerPlayerInfo("301001", "59830069105983", "1002", "YOUR_SECRET_KEY");
		assertEquals(1, roles.size());
		assertEquals("LiXiaoyao", roles.get(0).getRoleName());
	}

	@Test
	public void getServerPlayerInfoFromLocal() throws Exception {
		// The userid is the same as in getServerPlayerInfo, but the server is 301002, so a
		// different role matches.
		List<Role> roles = client.getServerPlayerInfoFromLocal("301002", "59830069105983", "1002", "YOUR_SECRET_KEY");
		assertEquals(1, roles.size());
		assertEquals("ZhaoLinger", roles.get(0).getRoleName());
	}

	@Test
	public void getServerPlayerInfoFromCache() throws Exception {
		List<Role> roles = client.getServerPlayerInfoFromCache("201004", "72500024257250", "1002", "YOUR_SECRET_KEY");
		assertEquals(1, roles.size());
		assertEquals("LinYueru", roles.get(0).getRoleName());
	}

	@Test
	public void giveAdward() throws Exception {
		String result = client.giveAdward(TestServers.award(), "1002", "YOUR_SECRET_KEY");
		assertTrue(result, result.startsWith("awarded order 00000089569875 to LinYueru (roleId 10485761, userid 72500024257250) on server 201004: 1000 BINDING_COIN 10 x 310220051;"));
		assertTrue(result, result.endsWith("redo=false, lastOrderTime=null"));
	}

	@Test
	public void giveAdwardByRoleInfo() throws Exception {
		String result = client.giveAdwardByRoleInfo(TestServers.award(), "1002", "YOUR_SECRET_KEY");
		assertTrue(result, result.startsWith("awarded order 00000089569875 to LinYueru (roleId 10485761"));
	}

	@Test
	public void sendMailAsynchronous() throws Exception {
		assertTrue(client.sendMailAsynchronous("201004", "72500024257250", "Your award has arrived", "1002", "YOUR_SECRET_KEY"));
	}

	@Test
	public void queryUseridByAccount() throws Exception {
		assertEquals("59830069105983", client.queryUseridByAccount("4773", "1002", "YOUR_SECRET_KEY"));
	}

	@Test
	public void blankMasterUrlIsRefused() throws Exception {
		// A single space is enough for the client to report the URL as empty.
		XMServiceClient.setMasterServerUrl(" ");
		try {
			client.getPlayerInfo("4773", "1002", "YOUR_SECRET_KEY");
			fail("no exception for a blank masterServerUrl");
		} catch (Exception e) {
			assertEquals("masterServerUrl is empty", e.getMessage());
		} finally {
			XMServiceClient.setMasterServerUrl(XMServiceClient.getMaterServerUrlFromConfig());
		}
	}

	@Test
	public void md5OfKnownValue() {
		// The expected value is the standard MD5 of "abc" in lowercase hex, so a change in casing
		// or padding in MD5Util's output shows up here.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc"));
	}
}
