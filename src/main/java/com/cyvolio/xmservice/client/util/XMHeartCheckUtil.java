/*
 * Runs an endless background loop that calls heartCheck on the XM master and spare servers through
 * Hessian proxies, records each result in SERVER_STATE (1 healthy, 0 not), and sends throttled
 * alarm mail and SMS when either server is unhealthy. It also fails over by pointing
 * XMServiceClient's master URL at the configured spare URL while the master is down and the spare
 * is up, and points it back once the master recovers. Switches, intervals and timeouts come from
 * /config.properties through ConfigUtil. Each call to startCheckHeartTask starts another such
 * thread.
 */
package com.cyvolio.xmservice.client.util;

import com.caucho.hessian.client.HessianProxyFactory;
import com.cyvolio.stat.util.AlarmTool;
import com.cyvolio.xmservice.XMService;

import java.net.InetAddress;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMHeartCheckUtil {
	
	private static final Logger logger = LoggerFactory.getLogger("GM_ALARM_LOG");
    
	/**
	 * The static block seeds both marks with 1, so the unboxing comparisons in the loop never see
	 * null, and each probe overwrites its mark with the latest result.
	 */
	private static final Map<String,Integer> SERVER_STATE = new ConcurrentHashMap<String, Integer>();
	private static final String MASTER_SERVER_MARK = "masterServer";
	private static final String SPARE_SERVER_MARK = "spareServer";
	static{
		//0-不正常，1-正常
		SERVER_STATE.put(MASTER_SERVER_MARK, 1);
		SERVER_STATE.put(SPARE_SERVER_MARK, 1);
	}
	
    private static AlarmTool alarmtool = new AlarmTool("xlxm-gm-error");
    
    /**
     * Holds the epoch millis of the last alarm sent on each channel; a missing entry reads as 0,
     * which lets the first alarm through.
     */
    private static final Map<String,Long> sendType_lastSendTime = new ConcurrentHashMap<String, Long>();
    

    
    /**
     * Both send methods are static synchronized and share the class lock, so the read, check and
     * record of a last send time cannot interleave between threads.
     */
    private static synchronized void  sendHeartCheckAlarmMail(String title,String content){
    	
    	if(StringUtils.equals("1", ConfigUtil.getProperty(Constant.HEARTCHECK_MAIL_SWITCH, "/config.properties"))){
    		long currentTime = (new Date()).getTime();
    		long lastSendTime = null == sendType_lastSendTime.get(Constant.HEARTCHECK_ALARMMAIL_TIME)?0:sendType_lastSendTime.get(Constant.HEARTCHECK_ALARMMAIL_TIME);
    		// Minutes to milliseconds: 30 gives 1,800,000. The product is computed in int before
    		// widening, so only values up to 35791 fit; an absent key gives 0, which means no
    		// throttling, and a non-numeric value makes parseInt throw.
    		long intervalTime = null == ConfigUtil.getProperty(Constant.HEARTCHECK_MAILALARM_INTERVALTIME, "/config.properties")?0:Integer.parseInt(ConfigUtil.getProperty(Constant.HEARTCHECK_MAILALARM_INTERVALTIME, "/config.properties"))*1000*60;
        	
    		//未到间隔时间则不发送
    		if(lastSendTime>0 && currentTime-lastSendTime<intervalTime){
    			// With a 30-minute interval and a last send 10 minutes ago, 600,000 < 1,800,000,
    			// so nothing goes out.
    			logger.info("sendheartCheckAlarmMail fail , not reach intervalTime");
    			return;
    		}
    		
    		alarmtool.sendHtmlMail(title, content);
        	// The time is recorded only after sendHtmlMail returns, so a send that throws leaves
        	// the old time in place.
        	sendType_lastSendTime.put(Constant.HEARTCHECK_ALARMMAIL_TIME, currentTime);
        	logger.info("sendHeartCheckAlarmMail success");
    	}
    	
    }
    
    private static synchronized void sendHeartCheckAlarmSMS(String message){
    	if(StringUtils.equals("1", ConfigUtil.getProperty(Constant.HEARTCHECK_SMS_SWITCH, "/config.properties"))){
            long currentTime = (new Date()).getTime();
            // SMS uses its own key, so it is throttled apart from mail, with the same minute
            // conversion and int limits.
            long lastSendTime = null == sendType_lastSendTime.get(Constant.HEARTCHECK_ALARMSMS_TIME)?0:sendType_lastSendTime.get(Constant.HEARTCHECK_ALARMSMS_TIME);
        	long intervalTime = null == ConfigUtil.getProperty(Constant.HEARTCHECK_SMSALARM_INTERVALTIME, "/config.properties")?0:Integer.parseInt(ConfigUtil.getProperty(Constant.HEARTCHECK_SMSALARM_INTERVALTIME, "/config.properties"))*1000*60;
        	
        	//未到间隔时间则不发送
        	if(lastSendTime>0 && currentTime-lastSendTime<intervalTime){
        		logger.info("sendHeartCheckAlarmSMS fail , not reach intervalTime");
        		return;
        	}
        	
        	alarmtool.sendSMS(message);
        	sendType_lastSendTime.put(Constant.HEARTCHECK_ALARMSMS_TIME, currentTime);
        	logger.info("sendHeartCheckAlarm SMS success");
    	}
    }
    
    /**
     * 开启心跳检测
     */
    public static void startCheckHeartTask(){
    	logger.info("startCheckHeartTask begin");
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(true){
					logger.info("check XM master server begin, mastaerServerUrl="+XMServiceClient.getMaterServerUrlFromConfig());
					StringBuffer mailAlarmInfo = new StringBuffer();
					StringBuffer smsAlarmInfo = new StringBuffer();
					// Applied as both connect and read timeout for each probe.
					long timeOut = 0;
			    	if(null == ConfigUtil.getProperty(Constant.DEFAULT_TIMEOUT, "/config.properties")){
			    		timeOut = 20000;
			    	}else{
			    		timeOut = Long.parseLong(ConfigUtil.getProperty(Constant.DEFAULT_TIMEOUT, "/config.properties"));
			    	}
			    	//检测主服务器
					HessianProxyFactory masterFactory = new HessianProxyFactory();
					masterFactory.setReadTimeout(timeOut);
					masterFactory.setConnectTimeout(timeOut);
					try{
						// These header lines run inside the master's try, so a failure resolving
						// the local host is also handled as a master failure.
						mailAlarmInfo.append("<br/>" + "requestHost="+InetAddress.getLocalHost());
						mailAlarmInfo.append("<br/>");
						smsAlarmInfo.append("requestHost="+InetAddress.getLocalHost()+", ");
						
						XMService masterXMService = (XMService)masterFactory.create(XMService.class, XMServiceClient.getMaterServerUrlFromConfig());
						boolean masterCheckResult = masterXMService.heartCheck("xmHeartCheck");
						// Only a true reply counts as healthy; a false reply marks the server down
						// without an exception.
						if(masterCheckResult){//未连接到出错DB
							//0-不正常，1-正常
            				if(0 == SERVER_STATE.get(MASTER_SERVER_MARK)){
            					SERVER_STATE.put(MASTER_SERVER_MARK, 1);
            				}
            			}else{
            				SERVER_STATE.put(MASTER_SERVER_MARK, 0);
            				mailAlarmInfo.append("XM master server connect slave db timeout, url=");
            				mailAlarmInfo.append(XMServiceClient.getMaterServerUrlFromConfig());
            				mailAlarmInfo.append("<br/>");
            				
            				smsAlarmInfo.append("XM master server connect slave db timeout.");
            				logger.info("XM master server connect slave db timeout");
            			}
					}catch(Exception e){
						// Any exception, not only a timeout, ends up here; its text goes into the
						// mail body but not into the SMS.
						logger.error("connect XM master server timeout");
						SERVER_STATE.put(MASTER_SERVER_MARK, 0);
	    				mailAlarmInfo.append("XM connect master server timeout, url=");
	    				mailAlarmInfo.append(XMServiceClient.getMaterServerUrlFromConfig());
	    				mailAlarmInfo.append("<br/>");
	    				mailAlarmInfo.append(e);
	    				mailAlarmInfo.append("<br/>");
	    				smsAlarmInfo.append("connect XM master server timeout.");
    				}
					
					//检测备服务器
					logger.info("check XM spare server begin, spareServerUrl="+XMServiceClient.getSpareServerUrlFromConfig());
					HessianProxyFactory spareFactory = new HessianProxyFactory();
					spareFactory.setReadTimeout(timeOut);
					spareFactory.setConnectTimeout(timeOut);
					try{
						XMService spareXMService = (XMService)spareFactory.create(XMService.class, XMServiceClient.getSpareServerUrlFromConfig());
						boolean spareCheckResult = spareXMService.heartCheck("xmHeartCheck");
						if(spareCheckResult){//未连接到出错DB
							//0-不正常，1-正常
            				if(0 == SERVER_STATE.get(SPARE_SERVER_MARK)){
            					SERVER_STATE.put(SPARE_SERVER_MARK, 1);
            				}
            			}else{
            				SERVER_STATE.put(SPARE_SERVER_MARK, 0);
            				logger.info("XM spare server connect slave db timeout");
            				mailAlarmInfo.append("XM spare server connect slave db timeout, url=");
	    				mailAlarmInfo.append(XMServiceClient.getSpareServerUrlFromConfig());
	    				mailAlarmInfo.append("<br/>");
	    				smsAlarmInfo.append("XM spare server connect slave db timeout.");
    				}
					}catch(Exception e){
						logger.error("connect XM spare server timeout", e);
						SERVER_STATE.put(SPARE_SERVER_MARK, 0);
						mailAlarmInfo.append("connect XM spare server timeout, url=");
						mailAlarmInfo.append(XMServiceClient.getSpareServerUrlFromConfig());
						mailAlarmInfo.append("<br/>");
						mailAlarmInfo.append(e);
						mailAlarmInfo.append("<br/>");
						smsAlarmInfo.append("connect XM spare server timeout.");
					}
					
					// Each probe overwrites its mark, so this reflects the current cycle and
					// alarms repeat every cycle while a server is down, limited only by the send
					// intervals.
					if(0 == SERVER_STATE.get(MASTER_SERVER_MARK) || 0 == SERVER_STATE.get(SPARE_SERVER_MARK)){
	        			//发送邮件和短信
	        			sendHeartCheckAlarmMail("XM heactCheck fail", mailAlarmInfo.toString());
	        			sendHeartCheckAlarmSMS(smsAlarmInfo.toString());
	        		}
					
	        		//to更改XM主服务器地址
					if(0 == SERVER_STATE.get(MASTER_SERVER_MARK) && 1 == SERVER_STATE.get(SPARE_SERVER_MARK)){
						logger.info("XM master server url change");
						// Failover happens only when the spare answered healthy; with both servers
						// down the current URL is kept.
						XMServiceClient.setMasterServerUrl(XMServiceClient.getSpareServerUrlFromConfig());
					}else if(1 == SERVER_STATE.get(MASTER_SERVER_MARK) && StringUtils.equals(XMServiceClient.getSpareServerUrlFromConfig(),XMServiceClient.getMasterServerUrl())){// 主服务器恢复
						// Restore runs only while the active URL equals the configured spare URL:
						// a cycle with master 0 and spare 1 switches over, and a later cycle with
						// master 1 switches back.
						logger.info("XM master server url resume");
						XMServiceClient.setMasterServerUrl(XMServiceClient.getMaterServerUrlFromConfig());
					}
					
					try {
						// Waits one minute between cycles, on top of the time the two probes take;
						// an interrupt is printed and the loop continues.
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}}).start();
    }
}
