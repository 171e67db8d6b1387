/*
 * Answers the XMService calls from comma-split lines that the constructor reads once, skipping
 * blank lines and lines that start with #; each call then scans that list. start() puts a
 * HessianSkeleton behind one context on the loopback address. Role lookups match both the serverid
 * and userid columns. giveAdward finds the player by userid and giveAwardByRoleInfo by roleId.
 * queryUseridByAccount keeps the userid of the last matching line. heartCheck is true whenever the
 * file held any player. The PHP-side and login methods throw UnsupportedOperationException.
 */
package com.cyvolio.xmservice.stub;

import com.caucho.hessian.server.HessianSkeleton;
import com.cyvolio.xmservice.XMService;
import com.cyvolio.xmservice.domain.AdwardInfo;
import com.cyvolio.xmservice.domain.AdwardItem;
import com.cyvolio.xmservice.domain.Player;
import com.cyvolio.xmservice.domain.Role;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the XM GM server (the game's xmservice-web), which can't be had here.
 * It answers XMService over Hessian on localhost from a players file (stubs/players.txt,
 * one line each: account,userid,serverid,roleId,roleName), and logs each call with its port;
 * the log is its record of awards and mails. It reads the arguments in the order that
 * XMServiceClient sends them: the last three are timeStamp, sign and MAC.
 * Start: XMServiceStandIn port [playersFile]
 */
public class XMServiceStandIn implements XMService {
	private static final Logger logger = LoggerFactory.getLogger("XM_STAND_IN");

	private int port;
	//account, userid, serverid, roleId, roleName
	private List<String[]> players = new ArrayList<String[]>();

	public XMServiceStandIn(int port, String playersFile) throws IOException {
		this.port = port;
		for (String line : Files.readAllLines(Paths.get(playersFile), StandardCharsets.UTF_8)) {
			if (StringUtils.isNotBlank(line) && !line.startsWith("#")) {
				players.add(line.trim().split("\\s*,\\s*"));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/players.txt");
	}

	public static HttpServer start(int port, String playersFile) throws IOException {
		final HessianSkeleton skeleton = new HessianSkeleton(new XMServiceStandIn(port, playersFile), XMService.class);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/xmservice-web-1.0.0/XMService", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
				exchange.sendResponseHeaders(200, 0);
				try {
					skeleton.invoke(exchange.getRequestBody(), exchange.getResponseBody());
				} catch (Exception e) {
					logger.error("hessian call failed", e);
				}
				exchange.close();
			}
		});
		server.start();
		logger.info("XM GM stand-in answers at http://localhost:" + port + "/xmservice-web-1.0.0/XMService");
		return server;
	}

	private <T> T answer(String call, T result) {
		logger.info("[port " + port + "] " + call + " -> " + result);
		return result;
	}

	private List<Role> roles(String call, String serverid, String userid) {
		List<Role> roles = new ArrayList<Role>();
		StringBuilder names = new StringBuilder();
		for (String[] player : players) {
			if (player[2].equals(serverid) && player[1].equals(userid)) {
				Role role = new Role();
				role.setServerid(serverid);
				role.setUserid(userid);
				role.setRoleName(player[4]);
				roles.add(role);
				names.append(player[4]).append(' ');
			}
		}
		answer(call + "(" + serverid + ", " + userid + ")", names.toString().trim());
		return roles;
	}

	//the player on that server whose column (1 userid, 3 roleId) holds the value
	private String[] player(String serverid, int column, String value) {
		for (String[] player : players) {
			if (player[2].equals(serverid) && player[column].equals(value)) {
				return player;
			}
		}
		return null;
	}

	private String award(String call, AdwardInfo adwardInfo, String[] player) {
		if (null == player) {
			return answer(call, "no role of userid " + adwardInfo.getUserid() + " (roleId " + adwardInfo.getRoleId() + ") on server " + adwardInfo.getServerid());
		}
		StringBuilder done = new StringBuilder("awarded order " + adwardInfo.getOrderid() + " to " + player[4] + " (roleId " + player[3] + ", userid " + player[1] + ") on server " + player[2] + ":");
		if (null != adwardInfo.getCoin()) {
			done.append(" ").append(adwardInfo.getCoin().getAmount()).append(" ").append(adwardInfo.getCoin().getCoinType());
		}
		if (null != adwardInfo.getItems()) {
			for (AdwardItem item : adwardInfo.getItems()) {
				done.append(" ").append(item.getQuantity()).append(" x ").append(item.getItemId()).append(item.isBind() ? " (bind)" : "");
			}
		}
		done.append("; reason=" + adwardInfo.getReason() + ", redo=" + adwardInfo.isRedo() + ", lastOrderTime=" + adwardInfo.getLastOrderTime());
		return answer(call, done.toString());
	}

	@Override
	public List<Player> getPlayerInfo(String account, String copartnerId, String timeStamp, String sign, String mac) {
		List<Player> result = new ArrayList<Player>();
		for (String[] player : players) {
			if (player[0].equals(account)) {
				Player p = new Player();
				p.setUserid(player[1]);
				p.setServerid(player[2]);
				p.setRoleName(player[4]);
				result.add(p);
			}
		}
		answer("getPlayerInfo(" + account + ")", result.size() + " players");
		return result;
	}

	@Override
	public List<Player> getPlayerInfoFromCache(String account, String copartnerId, String timeStamp, String sign, String mac) {
		return getPlayerInfo(account, copartnerId, timeStamp, sign, mac);
	}

	@Override
	public List<Role> getServerPlayerInfo(String serverid, String userid, String copartnerId, String timeStamp, String sign, String mac) {
		return roles("getServerPlayerInfo", serverid, userid);
	}

	@Override
	public List<Role> getServerPlayerInfoFromLocalDB(String serverid, String userid, String copartnerId, String timeStamp, String sign, String mac) {
		return roles("getServerPlayerInfoFromLocalDB", serverid, userid);
	}

	@Override
	public List<Role> getServerPlayerInfoFromCache(String serverid, String userid, String copartnerId, String timeStamp, String sign, String mac) {
		return roles("getServerPlayerInfoFromCache", serverid, userid);
	}

	@Override
	public String giveAdward(AdwardInfo adwardInfo, String copartnerId, String timeStamp, String sign, String mac) {
		return award("giveAdward", adwardInfo, player(adwardInfo.getServerid(), 1, adwardInfo.getUserid()));
	}

	@Override
	public String giveAwardByRoleInfo(AdwardInfo adwardInfo, String copartnerId, String timeStamp, String sign, String mac) {
		return award("giveAwardByRoleInfo", adwardInfo, player(adwardInfo.getServerid(), 3, adwardInfo.getRoleId()));
	}

	@Override
	public String queryUseridByAccount(String account, String copartnerId, String timeStamp, String sign, String mac) {
		String userid = null;
		for (String[] player : players) {
			if (player[0].equals(account)) {
				userid = player[1];
			}
		}
		return answer("queryUseridByAccount(" + account + ")", userid);
	}

	@Override
	public boolean sendMailAsynchronous(String serverId, String userId, String content, String copartnerId, String timeStamp, String sign, String mac) {
		return answer("sendMailAsynchronous to userid " + userId + " on server " + serverId + ": " + content, true);
	}

	@Override
	public boolean heartCheck(String checkStr) {
		return answer("heartCheck(" + checkStr + ")", !players.isEmpty());
	}

	@Override
	public List<Role> getServerPlayerInfoForPHP(String server, String side, String account, String time, String timeStamp, String key) {
		throw new UnsupportedOperationException("getServerPlayerInfoForPHP is not in the XM stand-in");
	}

	@Override
	public List<Role> getServerPlayerInfoForPHPFromCache(String server, String side, String account, String time, String timeStamp, String key) {
		throw new UnsupportedOperationException("getServerPlayerInfoForPHPFromCache is not in the XM stand-in");
	}

	@Override
	public String giveAdwardForPHP(String account, String serverId, String roleId, String productId, String itemId, String num,
			String reason, boolean status, String channel, String time, String key, String admin, String tradeNo) {
		throw new UnsupportedOperationException("giveAdwardForPHP is not in the XM stand-in");
	}

	@Override
	public boolean isLoginToday(String account, String serverId, String channel, String timeStamp, String key) {
		throw new UnsupportedOperationException("isLoginToday is not in the XM stand-in");
	}
}
