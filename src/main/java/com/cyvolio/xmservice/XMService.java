/*
 * Declares the remote XM operations: player and role lookups in direct, cache, local-database and
 * PHP-facing variants, award granting, userid lookup, a login-today check, mail sending and a
 * heartbeat. XMHeartCheckUtil builds Hessian proxies of this interface and calls
 * heartCheck("xmHeartCheck"), counting a false reply or any exception as the server being
 * unhealthy.
 */
package com.cyvolio.xmservice;

import com.cyvolio.xmservice.domain.AdwardInfo;
import com.cyvolio.xmservice.domain.Player;
import com.cyvolio.xmservice.domain.Role;

import java.util.List;

public interface XMService {
	
	public List<Player> getPlayerInfo(String account,String channel,String time,String key,String admin);

	public List<Player> getPlayerInfoFromCache(String account,String channel,String time,String key,String admin);
	
	public List<Role> getServerPlayerInfo(String server,String userid,String channel, String time,String key,String admin);

	public List<Role> getServerPlayerInfoFromLocalDB(String server,String userid,String channel, String time,String key,String admin);

	public List<Role> getServerPlayerInfoFromCache(String server,String userid,String channel, String time,String key,String admin);

	/**
	 * The PHP-facing role lookups take server, side, account and a separate timeStamp in place of
	 * the userid, channel and admin used by the other lookups.
	 */
	public List<Role> getServerPlayerInfoForPHP(String server,String side,String account, String time,String timeStamp,String key);

	public List<Role> getServerPlayerInfoForPHPFromCache(String server,String side,String account, String time,String timeStamp,String key);

	public String giveAdward(AdwardInfo adwardInfo, String channel, String time, String key,String admin);

	/**
	 * Takes the award fields as separate strings plus a status flag and a tradeNo, instead of an
	 * AdwardInfo object.
	 */
	public String giveAdwardForPHP(String account, String serverId, String roleId, String productId, String itemId, String num,
			String reason,boolean status, String channel, String time, String key,String admin,String tradeNo);

	public String queryUseridByAccount(String account, String channel, String time,String key,String admin);

	public boolean isLoginToday(String account,String serverId,String channel,String timeStamp,String key);

	public String giveAwardByRoleInfo(AdwardInfo adwardInfo, String channel, String time, String key,String admin);
	
	//调用XM接口直接发邮件
	public boolean sendMailAsynchronous(String serverId, String userId, String content, String channel, String timeStamp,String key,String admin);
	
	/**
	 * 心跳检测接口
	 * @param checkStr
	 */
	public boolean heartCheck(String checkStr);
}
