/*
 * Runs one sequence of calls against a single service endpoint: look up a userid from an account,
 * list that user's roles on one server, send that user an award, then send a mail. The userid from
 * the first call feeds every later call, so the lookup has to come first. Every call ends with the
 * same two trailing string arguments, and each result is printed.
 */
package com.cyvolio.xmservice.example;

import com.cyvolio.xmservice.client.util.XMServiceClient;
import com.cyvolio.xmservice.domain.AdwardCoin;
import com.cyvolio.xmservice.domain.AdwardInfo;
import com.cyvolio.xmservice.domain.AdwardItem;
import com.cyvolio.xmservice.domain.Role;
import com.cyvolio.xmservice.enums.CoinType;

import java.util.List;

/**
 * What a GM tool writes: find account 4773's userid, list its roles on server 301001,
 * give the first an award and send it a mail. The servers come from config.properties.
 */
public class XMServiceExample {

	public static void main(String[] args) throws Exception {
		XMServiceClient client = new XMServiceClient("http://localhost:8080/xmservice-web-1.0.0/XMService");
		String userid = client.queryUseridByAccount("4773", "1002", "YOUR_SECRET_KEY");
		System.out.println("userid of account 4773: " + userid);

		List<Role> roles = client.getServerPlayerInfo("301001", userid, "1002", "YOUR_SECRET_KEY");
		for (Role role : roles) {
			System.out.println("role on server " + role.getServerid() + ": " + role.getRoleName());
		}

		// The award is assembled with plain setters; the coin and item objects must be attached to
		// it before giveAdward sends it.
		AdwardInfo adwardInfo = new AdwardInfo();
		adwardInfo.setServerid("301001");
		adwardInfo.setUserid(userid);
		adwardInfo.setReason("GM example");
		adwardInfo.setOrderid("00000089569875");
		AdwardItem item = new AdwardItem();
		item.setItemId("310220051");
		item.setQuantity(10);
		item.setBind(true);
		AdwardCoin coin = new AdwardCoin();
		coin.setCoinType(CoinType.BINDING_COIN);
		coin.setAmount(1000L);
		adwardInfo.setCoin(coin);
		// Items travel as an array, here holding one entry of ten bound copies of the item.
		adwardInfo.setItems(new AdwardItem[] { item });
		System.out.println("giveAdward: " + client.giveAdward(adwardInfo, "1002", "YOUR_SECRET_KEY"));

		System.out.println("sendMailAsynchronous: " + client.sendMailAsynchronous("301001", userid, "Your award has arrived", "1002", "YOUR_SECRET_KEY"));
	}
}
