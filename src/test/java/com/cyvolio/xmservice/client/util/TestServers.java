package com.cyvolio.xmservice.client.util;

import com.cyvolio.xmservice.domain.AdwardCoin;
import com.cyvolio.xmservice.domain.AdwardInfo;
import com.cyvolio.xmservice.domain.AdwardItem;
import com.cyvolio.xmservice.enums.CoinType;
import com.cyvolio.xmservice.stub.XMServiceStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;

/**
 * Starts the XM stand-ins at the URLs of the tests' config.properties, and keeps what the loggers print.
 */
class TestServers {
	static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

	static HttpServer start(String url) throws Exception {
		return XMServiceStandIn.start(new URL(url).getPort(), "stubs/players.txt");
	}

	static void keepLog() {
		// Autoflush makes each println reach LOG at once, so a test can read it right after its
		// call. The swap of System.err affects the whole JVM and is not undone here.
		System.setErr(new PrintStream(LOG, true));
	}

	//an award for LinYueru (userid 72500024257250, roleId 10485761) on server 201004
	static AdwardInfo award() {
		AdwardInfo adwardInfo = new AdwardInfo();
		adwardInfo.setServerid("201004");
		adwardInfo.setUserid("72500024257250");
		adwardInfo.setRoleId("10485761");
		adwardInfo.setOrderid("00000089569875");
		AdwardItem item = new AdwardItem();
		item.setItemId("310220051");
		item.setQuantity(10);
		AdwardCoin coin = new AdwardCoin();
		coin.setCoinType(CoinType.BINDING_COIN);
		coin.setAmount(1000L);
		adwardInfo.setCoin(coin);
		adwardInfo.setItems(new AdwardItem[] { item });
		return adwardInfo;
	}
}
