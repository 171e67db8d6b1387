/*
 * Calls a remote game-management service over Hessian. It tries the master URL first and, if that
 * call throws, the spare URL. Each public call builds a new proxy factory with read and connect
 * timeouts looked up per method in /config.properties. It signs the request with an MD5 of
 * copartnerId + timestamp + key and sends the local MAC. Failures are logged and passed to alarm
 * helpers that send mail and SMS through AlarmTool, throttled by a shared static map of last-send
 * times. Both server URLs are static and shared by every instance: the static initializer loads
 * them from config, and a constructor sets the master only when both are blank.
 */
package com.cyvolio.xmservice.client.util;

import com.caucho.hessian.client.HessianProxyFactory;
import com.cyvolio.stat.util.AlarmTool;
import com.cyvolio.xmservice.XMService;
import com.cyvolio.xmservice.domain.AdwardCoin;
import com.cyvolio.xmservice.domain.AdwardInfo;
import com.cyvolio.xmservice.domain.AdwardItem;
import com.cyvolio.xmservice.domain.Player;
import com.cyvolio.xmservice.domain.Role;
import com.cyvolio.xmservice.enums.CoinType;
import com.cyvolio.xmservice.test.MD5Util;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMServiceClient {
	/**
	 * Failure details go to this named alarm logger rather than a per-class logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger("GM_ALARM_LOG");
	
	
	private String url;
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * One AlarmTool for the whole class, used by all three alarm helpers to send SMS and HTML
	 * mail.
	 */
	private static AlarmTool alarmtool = new AlarmTool("xlxm-gm-error");
	
	/**
	 * Milliseconds used for both read and connect timeouts when no per-method timeout is
	 * configured; the constructor may overwrite it from the defaultTimeout property.
	 */
	private long defaultTimeout = 20*1000L;

	/**
	 * Static, so every instance calls the same master, and setMasterServerUrl redirects all of
	 * them at once.
	 */
	private static String masterServerUrl;
	/**
	 * Static like the master; when blank, no method attempts a failover request.
	 */
	private static String spareServerUrl;


	/**
	 * Holds the epoch-millisecond time of the last alarm of each kind, under the keys
	 * masterServer_alarmSMS_time, masterServer_alarmMail_time, spareServer_alarmMail_time and
	 * spareServer_alarmSMS_time; an absent key is read as 0, meaning never sent.
	 */
	private static final Map<String, Long> sendType_lastSendTime = new ConcurrentHashMap<String, Long>();
	
	static {
		// Each lookup prefers the plain key and falls back to the xm-prefixed key when the plain
		// one is blank, so either may be null if neither is set.
		masterServerUrl = getMaterServerUrlFromConfig();
		spareServerUrl = getSpareServerUrlFromConfig();
		// The heartbeat task starts once per class load, and only when heartCheckSwitch is exactly
		// "1".
		if (StringUtils.equals("1", ConfigUtil.getProperty("heartCheckSwitch","/config.properties"))) {
			XMHeartCheckUtil.startCheckHeartTask();
		}
	}
	
	/**
	 * The url argument takes part in routing only when config supplied no master and no spare URL.
	 */
	public XMServiceClient(String url) {
		this.url = url;
		try {
			// In that case the argument becomes the shared master while the spare stays blank, so
			// calls have no failover target; if either URL is configured, the argument is ignored.
			if (StringUtils.isBlank(masterServerUrl) && StringUtils.isBlank(spareServerUrl)) {
				masterServerUrl = url;
				logger.info("XXXXXXXXXXXXXXXXXXXXXXXXXXXXX masterServerUrl&spareServerUrl is blank");
			}
			// A non-numeric value makes parseLong throw; the catch below logs it and keeps the 20
			// 000 ms default.
			String timeout = ConfigUtil.getProperty("defaultTimeout","/config.properties");
			if (StringUtils.isNotBlank(timeout)) {
				defaultTimeout = Long.parseLong(timeout);
			}
		}
		catch (Exception e) {
			logger.error("instance error",e);
		}
	}
	
	/**
	 * Throws only when no master URL is set; any remote failure is caught, alarmed and turned into
	 * a null return.
	 */
	public List<Player> getPlayerInfo(String userId, String copartnerId, String key) throws Exception {
		if (StringUtils.isBlank(masterServerUrl)) {
			throw new Exception("masterServerUrl is empty");
		}
		// The 14-digit second-resolution stamp is sent as-is and hashed into the signature, so
		// server and client clocks matter to whatever check the service does.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// A new factory per call means timeout properties are re-read on every request, and a
		// config change takes effect without a restart.
		HessianProxyFactory factory = new HessianProxyFactory();
		// Computed outside the try, so a non-numeric getPlayerInfoTimeout value throws
		// NumberFormatException straight to the caller before any request is made.
		factory.setReadTimeout(getTimeOutByMethodName("getPlayerInfo"));
		factory.setConnectTimeout(getTimeOutByMethodName("getPlayerInfo"));
		XMService service = null;
		try {
			// Reachable only if the shared static URL was blanked after the guard above, for
			// example by setMasterServerUrl on another thread.
			if (!StringUtils.isNotBlank(masterServerUrl)) {
				return null;
			}
			service = (XMService) factory.create(XMService.class, masterServerUrl);
			// The signature is md5(copartnerId + timeStamp + key); with copartnerId "1002" the
			// hashed text is "1002", then the 14-digit stamp, then the key.
			return service.getPlayerInfo(userId, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
		} catch (Exception e) {
			// The parameter text is built only on failure and goes into both the log line and the
			// alarm mail.
			String parameter = "parameter: userId=" + userId;
			logger.error("request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getPlayerInfo, " + parameter, e);
			// Besides mailing, this records the failure toward the master SMS threshold.
			sendMasterServerAlarmMail("XM GM service alarm","<br/>request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getPlayerInfo<br/>" + parameter + "<br>" + e);
			try {
				// With no spare configured, null is returned without any spare alarm being raised.
				if (!StringUtils.isNotBlank(spareServerUrl)) {
					return null;
				}
				service = (XMService) factory.create(XMService.class, spareServerUrl);
				// The spare retry reuses the timestamp and signature made for the master attempt.
				return service.getPlayerInfo(userId, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
			} catch (Exception e1) {
				logger.error("request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getPlayerInfo, " + parameter, e1);
				// The spare SMS and the spare mail are throttled separately, so either may be sent
				// without the other.
				sendSMSAlarm("request the spare xm GM service failed, methodName=getPlayerInfo, requestHost="+InetAddress.getLocalHost());
				sendSpareServerAlarmMail("XM GM service alarm","<br/>request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getPlayerInfo<br/>" + parameter + "<br>" + e1);
			}
			// Null covers a failed spare, a blank spare and a null server reply alike, so callers
			// cannot tell these cases apart.
			return null;
		}
	}

	/**
	 * Same master-then-spare flow as getPlayerInfo, keyed by customerNo, with its timeout under
	 * getPlayerInfoFromCacheTimeout.
	 */
	public List<Player> getPlayerInfoFromCache(String customerNo, String copartnerId, String key) throws Exception {
		if (StringUtils.isBlank(masterServerUrl)) {
			throw new Exception("masterServerUrl is empty");
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setReadTimeout(getTimeOutByMethodName("getPlayerInfoFromCache"));
		factory.setConnectTimeout(getTimeOutByMethodName("getPlayerInfoFromCache"));
		XMService service = null;
		try {
			if (!StringUtils.isNotBlank(masterServerUrl)) {
				return null;
			}
			service = (XMService) factory.create(XMService.class, masterServerUrl);
			return service.getPlayerInfoFromCache(customerNo, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
		} catch (Exception e) {
			String parameter = "parameter: customerNo=" + customerNo;
			logger.error("request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getPlayerInfoFromCache, " + parameter, e);
			sendMasterServerAlarmMail("XM GM service alarm","<br/>request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getPlayerInfoFromCache<br/>" + parameter + "<br>" + e);
			try {
				if (!StringUtils.isNotBlank(spareServerUrl)) {
					return null;
				}
				service = (XMService) factory.create(XMService.class, spareServerUrl);
				return service.getPlayerInfoFromCache(customerNo, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
			} catch (Exception e1) {
				logger.error("request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getPlayerInfoFromCache, " + parameter, e1);
				sendSMSAlarm("request the spare xm GM service failed, methodName=getPlayerInfoFromCache, requestHost="+InetAddress.getLocalHost());
				sendSpareServerAlarmMail("XM GM service alarm","<br/>request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getPlayerInfoFromCache<br/>" + parameter + "<br>" + e1);
			}
			return null;
		}
	}

	/**
	 * Same master-then-spare flow, passing serverid and userid ahead of the signing fields.
	 */
	public List<Role> getServerPlayerInfo(String serverid, String userid, String copartnerId, String key) throws Exception {
		if (StringUtils.isBlank(masterServerUrl)) {
			throw new Exception("masterServerUrl is empty");
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setReadTimeout(getTimeOutByMethodName("getServerPlayerInfo"));
		factory.setConnectTimeout(getTimeOutByMethodName("getServerPlayerInfo"));
		XMService service = null;
		try {
			if (!StringUtils.isNotBlank(masterServerUrl)) {
				return null;
			}
			service = (XMService) factory.create(XMService.class, masterServerUrl);
			return service.getServerPlayerInfo(serverid, userid, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
		} catch (Exception e) {
			String parameter = "parameter: serverid=" + serverid + ", userid=" + userid;
			logger.error("request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getServerPlayerInfo, " + parameter, e);
			sendMasterServerAlarmMail("XM GM service alarm","<br/>request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getServerPlayerInfo<br/>" + parameter + "<br>" + e);
			try {
				if (!StringUtils.isNotBlank(spareServerUrl)) {
					return null;
				}
				service = (XMService) factory.create(XMService.class, spareServerUrl);
				return service.getServerPlayerInfo(serverid, userid, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
			} catch (Exception e1) {
				logger.error("request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getServerPlayerInfo, " + parameter, e1);
				sendSMSAlarm("request the spare xm GM service failed, methodName=getServerPlayerInfo, requestHost="+InetAddress.getLocalHost());
				sendSpareServerAlarmMail("XM GM service alarm","<br/>request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getServerPlayerInfo<br/>" + parameter + "<br>" + e1);
			}
			return null;
		}
	}

	/**
	 * Unlike the other lookups, this never returns null after a failure: it ends with a one-role
	 * placeholder list.
	 */
	public List<Role> getServerPlayerInfoFromLocal(String serverid, String userid, String copartnerId, String key)throws Exception {
		if (StringUtils.isBlank(masterServerUrl)) {
			throw new Exception("masterServerUrl is empty");
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setReadTimeout(getTimeOutByMethodName("getServerPlayerInfoFromLocal"));
		factory.setConnectTimeout(getTimeOutByMethodName("getServerPlayerInfoFromLocal"));
		XMService service = null;
		try {
			// A positive check here, so a master blanked after the guard skips straight to the
			// placeholder result rather than returning null.
			if (StringUtils.isNotBlank(masterServerUrl)) {
				service = (XMService) factory.create(XMService.class, masterServerUrl);
				return service.getServerPlayerInfoFromLocalDB(serverid, userid, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
			}
		} catch (Exception e) {
			String parameter = "parameter: serverid=" + serverid + ", userid=" + userid;
			logger.error("request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getServerPlayerInfoFromLocal, " + parameter, e);
			sendMasterServerAlarmMail("XM GM service alarm","<br/>request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getServerPlayerInfoFromLocal<br/>" + parameter + "<br>" + e);
			try {
				// A blank spare also falls through to the placeholder list, without any spare
				// alarm.
				if (StringUtils.isNotBlank(spareServerUrl)) {
					service = (XMService) factory.create(XMService.class, spareServerUrl);
					return service.getServerPlayerInfoFromLocalDB(serverid, userid, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
				}
			} catch (Exception e1) {
				logger.error("request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getServerPlayerInfoFromLocal, " + parameter, e1);
				sendSMSAlarm("request the spare xm GM service failed, methodName=getServerPlayerInfoFromLocal, requestHost="+InetAddress.getLocalHost());
				sendSpareServerAlarmMail("XM GM service alarm","<br/>request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getServerPlayerInfoFromLocal<br/>" + parameter + "<br>" + e1);
			}
		}
		// Reached when the master throws and the spare is blank or also throws; the list holds one
		// Role carrying the caller's serverid and userid and the role name "xmOnline".
		List<Role> roles = new ArrayList<Role>();
		Role role = new Role();
		role.setServerid(serverid);
		role.setUserid(userid);
		role.setRoleName("xmOnline");
		roles.add(role);
		// The message says timeout, but any exception from both servers leads here.
		logger.info("XM master server and spare server connect timeout, return default value");
		return roles;
	}

	/**
	 * Same master-then-spare flow as getServerPlayerInfo, calling the cache variant of the remote
	 * method.
	 */
	public List<Role> getServerPlayerInfoFromCache(String serverid, String userid, String copartnerId, String key)throws Exception {
		if (StringUtils.isBlank(masterServerUrl)) {
			throw new Exception("masterServerUrl is empty");
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setReadTimeout(getTimeOutByMethodName("getServerPlayerInfoFromCache"));
		factory.setConnectTimeout(getTimeOutByMethodName("getServerPlayerInfoFromCache"));
		XMService service = null;
		try {
			if (!StringUtils.isNotBlank(masterServerUrl)) {
				return null;
			}
			service = (XMService) factory.create(XMService.class, masterServerUrl);
			return service.getServerPlayerInfoFromCache(serverid, userid, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
		} catch (Exception e) {
			String parameter = "parameter: serverid=" + serverid + ", userid=" + userid;
			logger.error("request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getServerPlayerInfoFromCache, " + parameter, e);
			sendMasterServerAlarmMail("XM GM service alarm","<br/>request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getServerPlayerInfoFromCache<br/>" + parameter + "<br>" + e);
			try {
				if (!StringUtils.isNotBlank(spareServerUrl)) {
					return null;
				}
				service = (XMService) factory.create(XMService.class, spareServerUrl);
				return service.getServerPlayerInfoFromCache(serverid, userid, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
			} catch (Exception e1) {
				logger.error("request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getServerPlayerInfoFromCache, " + parameter, e1);
				sendSMSAlarm("request the spare xm GM service failed, methodName=getServerPlayerInfoFromCache, requestHost="+InetAddress.getLocalHost());
				sendSpareServerAlarmMail("XM GM service alarm","<br/>request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=getServerPlayerInfoFromCache<br/>" + parameter + "<br>" + e1);
			}
			return null;
		}
	}

	/**
	 * Returns the service's string reply, or null when both servers fail or the spare is blank.
	 */
	public String giveAdward(AdwardInfo adwardInfo, String copartnerId, String key) throws Exception {
		if (StringUtils.isBlank(masterServerUrl)) {
			throw new Exception("masterServerUrl is empty");
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setReadTimeout(getTimeOutByMethodName("giveAdward"));
		factory.setConnectTimeout(getTimeOutByMethodName("giveAdward"));
		XMService service = null;
		// This local formatter uses a different pattern from the static one; the time is taken
		// before the master call, so a retry stamps the time of the first attempt.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime = sdf.format(new Date());
		try {
			if (!StringUtils.isNotBlank(masterServerUrl)) {
				return null;
			}
			service = (XMService) factory.create(XMService.class, masterServerUrl);
			return service.giveAdward(adwardInfo, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
		} catch (Exception e) {
			// reflectionToString dumps every field of the award, including its items and coin,
			// into the log and the alarm mail.
			String parameter = "parameter: adwardInfo=" + ToStringBuilder.reflectionToString(adwardInfo);
			logger.error("request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=giveAdward, " + parameter, e);
			sendMasterServerAlarmMail("XM GM service alarm","<br/>request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=giveAdward<br/>" + parameter + "<br>" + e);
			try {
				if (!StringUtils.isNotBlank(spareServerUrl)) {
					return null;
				}
				service = (XMService) factory.create(XMService.class, spareServerUrl);
				// Only the spare request is marked as a redo with lastOrderTime set; this changes
				// the caller's AdwardInfo, which keeps redo=true after the method returns.
				adwardInfo.setRedo(true);
				adwardInfo.setLastOrderTime(currentTime);
				return service.giveAdward(adwardInfo, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
			} catch (Exception e1) {
				logger.error("request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=giveAdward, " + parameter, e1);
				sendSMSAlarm("request the spare xm GM service failed, methodName=giveAdward, requestHost="+InetAddress.getLocalHost());
				sendSpareServerAlarmMail("XM GM service alarm","<br/>request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=giveAdward<br/>" + parameter + "<br>" + e1);
			}
			return null;
		}
	}

	/**
	 * Returns false, not null, when both servers fail or the spare is blank, so false also covers
	 * a delivery failure.
	 */
	public boolean sendMailAsynchronous(String serverId,String userId,String content, String copartnerId, String key) throws Exception{
		if (StringUtils.isBlank(masterServerUrl)) {
			throw new Exception("masterServerUrl is empty");
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setReadTimeout(getTimeOutByMethodName("sendMailAsynchronous"));
		factory.setConnectTimeout(getTimeOutByMethodName("sendMailAsynchronous"));
		XMService service = null;
		try {
			if (!StringUtils.isNotBlank(masterServerUrl)) {
				return false;
			}
			service = (XMService) factory.create(XMService.class, masterServerUrl);
			return service.sendMailAsynchronous(serverId, userId, content, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
		} catch (Exception e) {
			// The full mail content is copied into the log and into the alarm mail.
			String parameter = "parameter: serverId=" + serverId + " userId=" + userId + " content=" + content;
			logger.error("request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=sendMailAsynchronous, " + parameter, e);
			sendMasterServerAlarmMail("XM GM service alarm","<br/>request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=sendMailAsynchronous<br/>" + parameter + "<br>" + e);
			try {
				if (!StringUtils.isNotBlank(spareServerUrl)) {
					return false;
				}
				service = (XMService) factory.create(XMService.class, spareServerUrl);
				return service.sendMailAsynchronous(serverId, userId, content, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
			} catch (Exception e1) {
				logger.error("request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=sendMailAsynchronous, " + parameter, e1);
				sendSMSAlarm("request the spare xm GM service failed, methodName=sendMailAsynchronous, requestHost="+InetAddress.getLocalHost());
				sendSpareServerAlarmMail("XM GM service alarm","<br/>request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=sendMailAsynchronous<br/>" + parameter + "<br>" + e1);
			}
			return false;
		}
	}
	/**
	 * Follows giveAdward step for step, including the redo flag and lastOrderTime on the spare
	 * retry, but calls giveAwardByRoleInfo on the service.
	 */
	public String giveAdwardByRoleInfo(AdwardInfo adwardInfo, String copartnerId, String key) throws Exception {
		if (StringUtils.isBlank(masterServerUrl)) {
			throw new Exception("masterServerUrl is empty");
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setReadTimeout(getTimeOutByMethodName("giveAdwardByRoleInfo"));
		factory.setConnectTimeout(getTimeOutByMethodName("giveAdwardByRoleInfo"));
		XMService service = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime = sdf.format(new Date());
		try {
			if (!StringUtils.isNotBlank(masterServerUrl)) {
				return null;
			}
			service = (XMService) factory.create(XMService.class, masterServerUrl);
			return service.giveAwardByRoleInfo(adwardInfo, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
		} catch (Exception e) {
			String parameter = "parameter: adwardInfo=" + ToStringBuilder.reflectionToString(adwardInfo);
			logger.error("request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=giveAdwardByRoleInfo, " + parameter, e);
			sendMasterServerAlarmMail("XM GM service alarm","<br/>request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=giveAdwardByRoleInfo<br/>" + parameter + "<br>" + e);
			try {
				if (!StringUtils.isNotBlank(spareServerUrl)) {
					return null;
				}
				service = (XMService) factory.create(XMService.class, spareServerUrl);
				// As in giveAdward, the caller's object is changed before the spare call.
				adwardInfo.setRedo(true);
				adwardInfo.setLastOrderTime(currentTime);
				return service.giveAwardByRoleInfo(adwardInfo, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
			} catch (Exception e1) {
				logger.error("request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=giveAdwardByRoleInfo, " + parameter, e1);
				sendSMSAlarm("request the spare xm GM service failed, methodName=giveAdwardByRoleInfo, requestHost="+InetAddress.getLocalHost());
				sendSpareServerAlarmMail("XM GM service alarm","<br/>request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=giveAdwardByRoleInfo<br/>" + parameter + "<br>" + e1);
			}
			return null;
		}
	}
	
	/**
	 * Only builds a client, which runs the static initializer and the constructor's timeout
	 * parsing; no remote call is made.
	 */
	public static void main(String[] args) throws Exception {
		new XMServiceClient("http://127.0.0.1:8080/xmservice-web-1.0.0/XMService");
	}
	
	/**
	 * Builds a sample award: the same AdwardItem instance fills both array slots with 10 of its
	 * item each, and the coin grants 1000 of BINDING_COIN.
	 */
	private static void testGiveAdward() throws Exception {
		XMServiceClient client = new XMServiceClient("http://10.11.9.30:8080/xmservice-web-1.0.0/XMService");
		AdwardInfo adwardInfo = new AdwardInfo();
		adwardInfo.setServerid("201004");
		adwardInfo.setUserid("72500024257250");
		adwardInfo.setRoleId("10485761");
		adwardInfo.setReason("锟斤拷锟斤拷");
		adwardInfo.setOrderid("00000089569875");
		adwardInfo.setRedo(false);
		adwardInfo.setLastOrderTime("2012-03-12 12:12:12");
		AdwardItem item = new AdwardItem();
		item.setBind(true);
		item.setItemId("310220051");
		item.setQuantity(10);
		AdwardCoin coin = new AdwardCoin();
		coin.setCoinType(CoinType.BINDING_COIN);
		coin.setAmount(1000L);
		adwardInfo.setCoin(coin);
		adwardInfo.setItems(new AdwardItem[] { item, item });
		// Sends through the shared master URL, which may be a configured URL rather than the one
		// passed to the constructor.
		String result = client.giveAdward(adwardInfo, "1002", "YOUR_SECRET_KEY");
		System.out.println(result);
	}

	/**
	 * Unlike the other calls, a blank master raises MalformedURLException, which callers can catch
	 * separately.
	 */
	public String queryUseridByAccount(String account, String copartnerId, String key) throws Exception {
		if (StringUtils.isBlank(masterServerUrl)) {
			throw new MalformedURLException("masterServerUrl is empty");
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setReadTimeout(getTimeOutByMethodName("queryUseridByAccount"));
		factory.setConnectTimeout(getTimeOutByMethodName("queryUseridByAccount"));
		XMService service = null;
		try {
			if (!StringUtils.isNotBlank(masterServerUrl)) {
				return null;
			}
			service = (XMService) factory.create(XMService.class, masterServerUrl);
			return service.queryUseridByAccount(account, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
		} catch (Exception e) {
			// Only the account is logged on failure, not copartnerId or key.
			String parameter = "parameter: account=" + account;
			logger.error("request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=queryUseridByAccount, " + parameter, e);
			sendMasterServerAlarmMail("XM GM service alarm","<br/>request the master xm GM service failed, url=" + masterServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=queryUseridByAccount<br/>" + parameter + "<br>" + e);
			try {
				if (!StringUtils.isNotBlank(spareServerUrl)) {
					return null;
				}
				service = (XMService) factory.create(XMService.class, spareServerUrl);
				return service.queryUseridByAccount(account, copartnerId, timeStamp, MD5Util.md5(copartnerId + timeStamp + key), MacUtil.getLocalMAC());
			} catch (Exception e1) {
				logger.error("request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=queryUseridByAccount, " + parameter, e1);
				sendSMSAlarm("request the spare xm GM service failed, methodName=queryUseridByAccount, requestHost="+InetAddress.getLocalHost());
				sendSpareServerAlarmMail("XM GM service alarm","<br/>request the spare xm GM service failed, url=" + spareServerUrl + ", requestHost="+InetAddress.getLocalHost()+", methodName=queryUseridByAccount<br/>" + parameter + "<br>" + e1);
			}
			return null;
		}
	}
	
	/**
	 * Prints the user id the service returns for the given account, or null after a failure.
	 */
	private static void testQueryUseridByAccount() throws Exception {
		XMServiceClient client = new XMServiceClient("http://127.0.0.1:8080/xmservice-web-1.0.0/XMService");
		System.out.println(client.queryUseridByAccount("4773","1002","YOUR_SECRET_KEY"));
	}
	
	/**
	 * Prints each Role returned for the sample server and user.
	 */
	private static void testGetServerPlayerInfo() throws Exception {
		XMServiceClient client = new XMServiceClient("http://127.0.0.1:8080/xmservice-web-1.0.0/XMService");
		List<Role> roles = client.getServerPlayerInfo("301001", "59830069105983", "1002","YOUR_SECRET_KEY");
		for (int i = 0; i < roles.size(); i++) {
			System.out.println(roles.get(i));
		}
	}
	
	/**
	 * 根据方法名获取调用超时时间
	 * @param methodName
	 * @return
	 */
	private long getTimeOutByMethodName(String methodName) {
		// The property key is the method name plus "Timeout", for example giveAdwardTimeout; a
		// blank value falls back to defaultTimeout, and a non-numeric one throws
		// NumberFormatException.
		String timeOut = ConfigUtil.getProperty(methodName+"Timeout","/config.properties");
		if (StringUtils.isNotBlank(timeOut)) {
			return Long.parseLong(timeOut);
		}
		return defaultTimeout;
	}
	
	/**
	 * Times of master failures since the last clear; being a sorted set, first() and last() give
	 * the oldest and newest, and two failures in the same millisecond are stored once.
	 */
	private static final ConcurrentSkipListSet<Long> masterServerAlarmTimeRecord = new ConcurrentSkipListSet<Long>();
	/**
	 * 发送主机请求失败告警邮件
	 * @param title
	 * @param content
	 */
	private synchronized void sendMasterServerAlarmMail(String title, String content) {
		// Every master failure is recorded before the thresholds are checked, so the current
		// failure counts toward the SMS condition.
		long currentTime = new Date().getTime();
		//sms告警
		masterServerAlarmTimeRecord.add(currentTime);
		// The property is in minutes, turned into milliseconds: 5 gives 300 000; a missing
		// property gives 0, so the window passes only when all recorded times are equal.
		long masterServerSMSAlarmTimeCondition = null == ConfigUtil.getProperty("masterServerSMSAlarmTimeCondition","/config.properties") ? 0 : Integer.parseInt(ConfigUtil.getProperty("masterServerSMSAlarmTimeCondition","/config.properties"))*60*1000;
		int masterServerSMSAlarmNumCondition = null == ConfigUtil.getProperty("masterServerSMSAlarmNumCondition","/config.properties") ? 0 : Integer.parseInt(ConfigUtil.getProperty("masterServerSMSAlarmNumCondition","/config.properties"));
		// Example with NumCondition 3 and TimeCondition 5: failures at t, t+60 s and t+120 s give
		// size 3 and a span of 120 000 ms, at most 300 000, so an SMS is due. The span covers
		// every record since the last clear, not a sliding window.
		if (masterServerAlarmTimeRecord.size() >= masterServerSMSAlarmNumCondition) {
			//次数和时间条件都达到
			if (masterServerAlarmTimeRecord.last() - masterServerAlarmTimeRecord.first() <= masterServerSMSAlarmTimeCondition) {
				// When sendAlarmSMS is not "1", the record is not cleared here and keeps growing
				// until the span exceeds the window.
				if (StringUtils.equals("1", ConfigUtil.getProperty("sendAlarmSMS", "/config.properties"))) {
					long lastSendTime = null == sendType_lastSendTime.get("masterServer_alarmSMS_time") ? 0 : sendType_lastSendTime.get("masterServer_alarmSMS_time");
					long masterServerSMSAlarmIntervalTime = null == ConfigUtil.getProperty("masterServerSMSAlarmIntervalTime", "/config.properties") ? 0 : Integer.parseInt(ConfigUtil.getProperty("masterServerSMSAlarmIntervalTime", "/config.properties"))*60*1000;
					// Inside the interval the SMS is skipped but the record is still cleared, so
					// failures counted during the quiet period do not carry over.
					if (lastSendTime > 0 && currentTime - lastSendTime < masterServerSMSAlarmIntervalTime) {
						logger.info("sendMasterServerAlarmSMS fail , not reach intervalTime");
						masterServerAlarmTimeRecord.clear();// clear
					} else {
						// The message reports how many failures were recorded in the window that
						// triggered it.
						alarmtool.sendSMS("xm masterServer has too many error, current error count is "+ masterServerAlarmTimeRecord.size()+ ", please check the master server");
						sendType_lastSendTime.put("masterServer_alarmSMS_time", currentTime);
						masterServerAlarmTimeRecord.clear();// clear
						logger.info("sendMasterServerAlarmSMS success");
					}
				}
			} else {
				// A span wider than the window discards every record, including the current
				// failure, so counting restarts from zero.
				masterServerAlarmTimeRecord.clear();
			}
		}

		// Mail throttling is separate from the SMS logic above and is controlled by its own "1"
		// switch.
		if (StringUtils.equals("1", ConfigUtil.getProperty("sendMasterServerAlarmMail", "/config.properties"))) {
			long lastSendTime = null == sendType_lastSendTime.get("masterServer_alarmMail_time") ? 0 : sendType_lastSendTime.get("masterServer_alarmMail_time");
			long masterServerMailAlarmIntervalTime = null == ConfigUtil.getProperty("masterServerMailAlarmIntervalTime", "/config.properties") ? 0 : Integer.parseInt(ConfigUtil.getProperty("masterServerMailAlarmIntervalTime", "/config.properties"))*60*1000;
			// Example: an interval of 10 gives 600 000 ms, so a failure 5 minutes after the last
			// mail is only logged. A lastSendTime of 0 lets the first mail through, and an
			// interval of 0 never suppresses one.
			if (lastSendTime > 0 && currentTime - lastSendTime < masterServerMailAlarmIntervalTime) {
				logger.info("sendMasterServerAlarmMail fail , not reach intervalTime");
				return;
			} else {
				alarmtool.sendHtmlMail(title, content);
				sendType_lastSendTime.put("masterServer_alarmMail_time", currentTime);
				logger.info("sendMasterServerAlarmMail success");
			}
		}
	}
	
	/**
	 * 发送备机请求失败告警邮件
	 * @param title
	 * @param content
	 */
	private synchronized void sendSpareServerAlarmMail(String title, String content) {
		// Uses its own timestamp key, so spare mails are throttled independently of master mails.
		if (StringUtils.equals("1", ConfigUtil.getProperty("sendSpareServerAlarmMail", "/config.properties"))) {
			long currentTime = new Date().getTime();
			long lastSendTime = null == sendType_lastSendTime.get("spareServer_alarmMail_time") ? 0 : sendType_lastSendTime.get("spareServer_alarmMail_time");
			// Minutes become milliseconds as in the master helper; a missing property means no
			// throttling.
			long spareServerMailAlarmIntervalTime = null == ConfigUtil.getProperty("spareServerMailAlarmIntervalTime", "/config.properties") ? 0 : Integer.parseInt(ConfigUtil.getProperty("spareServerMailAlarmIntervalTime", "/config.properties"))*60*1000;
			if (lastSendTime > 0 && currentTime - lastSendTime < spareServerMailAlarmIntervalTime) {
				logger.info("sendSpareServerAlarmMail fail , not reach intervalTime");
				return;
			} else {
				alarmtool.sendHtmlMail(title, content);
				sendType_lastSendTime.put("spareServer_alarmMail_time", currentTime);
				logger.info("sendSpareServerAlarmMail success");
			}
		}
	}
	
	/**
	 * 发送备机请求失败告警短信
	 * @param message
	 */
	private synchronized void sendSMSAlarm(String message) {
		// Shares the sendAlarmSMS switch with the master SMS path but keeps its own last-send key
		// and interval property.
		if (StringUtils.equals("1", ConfigUtil.getProperty("sendAlarmSMS", "/config.properties"))) {
			long currentTime = new Date().getTime();
			long lastSendTime = null == sendType_lastSendTime.get("spareServer_alarmSMS_time") ? 0 : sendType_lastSendTime.get("spareServer_alarmSMS_time");
			long spareServerSMSAlarmIntervalTime = null == ConfigUtil.getProperty("spareServerSMSAlarmIntervalTime", "/config.properties") ? 0 : Integer.parseInt(ConfigUtil.getProperty("spareServerSMSAlarmIntervalTime", "/config.properties"))*60*1000;
			// No count or time window applies here: any spare failure outside the interval
			// triggers an SMS.
			if (lastSendTime > 0 && currentTime - lastSendTime < spareServerSMSAlarmIntervalTime) {
				logger.info("sendSpareSMSAlarm fail , not reach intervalTime");
				return;
			} else {
				alarmtool.sendSMS(message);
				sendType_lastSendTime.put("spareServer_alarmSMS_time", currentTime);
				logger.info("sendSpareSMSAlarm success");
			}
		}
	}
	
	/**
	 * Returns masterServerUrl when set, otherwise xmMasterServerUrl, which may itself be null.
	 */
	public static String getMaterServerUrlFromConfig() {
		if (StringUtils.isBlank(ConfigUtil.getProperty("masterServerUrl","/config.properties"))) {
			return ConfigUtil.getProperty("xmMasterServerUrl","/config.properties");
		} else {
			return ConfigUtil.getProperty("masterServerUrl","/config.properties");
		}
	}
	
	/**
	 * Returns spareServerUrl when set, otherwise xmSpareServerUrl, which may itself be null.
	 */
	public static String getSpareServerUrlFromConfig() {
		if (StringUtils.isBlank(ConfigUtil.getProperty("spareServerUrl","/config.properties"))) {
			return ConfigUtil.getProperty("xmSpareServerUrl","/config.properties");
		} else {
			return ConfigUtil.getProperty("spareServerUrl","/config.properties");
		}
	}

	/**
	 * Changes the master for every instance and every later call; the spare URL and the alarm
	 * state are left as they are.
	 */
	public static void setMasterServerUrl(String masterServerUrl) {
		XMServiceClient.masterServerUrl = masterServerUrl;
	}

	public static String getMasterServerUrl() {
		return masterServerUrl;
	}

}
