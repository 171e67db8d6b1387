package com.cyvolio.xmservice.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvolio.xmservice.domain.Role;

import java.util.List;

import org.junit.Test;

/**
 * The master stand-in is never started: calls go on to the spare, and when that is down too the client answers alone.
 */
public class XMServiceFailoverTest extends MasterDown {

	@Test
	public void masterDownSpareAnswersAndAwardIsRedone() throws Exception {
		assertEquals("59830069105983", client.queryUseridByAccount("4773", "1002", "YOUR_SECRET_KEY"));
		String result = client.giveAdward(TestServers.award(), "1002", "YOUR_SECRET_KEY");
		assertTrue(result, result.startsWith("awarded order 00000089569875 to LinYueru"));
		// After the failover, the award reaches the spare marked redo=true, with a last order time
		// in yyyy-MM-dd HH:mm:ss form.
		assertTrue(result, result.matches(".*redo=true, lastOrderTime=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void bothDown() throws Exception {
		spare.stop(0);
		try {
			TestServers.LOG.reset();
			// With both servers down, getPlayerInfo returns null instead of throwing, and the
			// spare's failure logs an SMS that names the method.
			assertNull(client.getPlayerInfo("4773", "1002", "YOUR_SECRET_KEY"));
			assertTrue(TestServers.LOG.toString(), TestServers.LOG.toString().contains("alarm SMS: request the spare xm GM service failed, methodName=getPlayerInfo"));
			assertFalse(client.sendMailAsynchronous("201004", "72500024257250", "Your award has arrived", "1002", "YOUR_SECRET_KEY"));
			List<Role> roles = client.getServerPlayerInfoFromLocal("301001", "59830069105983", "1002", "YOUR_SECRET_KEY");
			assertEquals(1, roles.size());
			assertEquals("301001", roles.get(0).getServerid());
			assertEquals("59830069105983", roles.get(0).getUserid());
			// With no server up, the local lookup still answers, using the requested serverid and
			// userid and the role name xmOnline.
			assertEquals("xmOnline", roles.get(0).getRoleName());
		} finally {
			spare = TestServers.start(XMServiceClient.getSpareServerUrlFromConfig());
		}
	}
}
