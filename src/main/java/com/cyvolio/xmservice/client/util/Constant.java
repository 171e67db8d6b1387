/*
 * Holds the property key names that XMHeartCheckUtil reads from /config.properties through
 * ConfigUtil, plus two strings used only as keys into its last-alarm-time map. Fields of an
 * interface are implicitly public, static and final.
 */
package com.cyvolio.xmservice.client.util;

public interface Constant {
	
	static final String MASTER_SERVER = "masterServerUrl";
	static final String XM_MASTER_SERVER = "xmMasterServerUrl";
	static final String SPARE_SERVER = "spareServerUrl";
	static final String XM_SPARE_SERVER = "xmSpareServerUrl";
	
	/**
	 * Read as milliseconds by the heartbeat loop, which falls back to 20000 when this key is
	 * absent.
	 */
	static final String DEFAULT_TIMEOUT = "defaultTimeout";
	
	
	static final String METHOD_TIMEOUT_PREFIX = "Timeout";
	
	static final String MASTER_MAIL_SWITCH = "sendMasterServerAlarmMail";
	static final String SPARE_MAIL_SWITCH = "sendSpareServerAlarmMail";
	static final String SPARE_SMS_SWITCH = "sendAlarmSMS";
	
	static final String MASTERSERVER_ALARMMAIL_TIME = "masterServer_alarmMail_time";
	static final String SPARESERVER_ALARMMAIL_TIME = "spareServer_alarmMail_time";
	static final String MASTERSERVER_ALARMSMS_TIME = "masterServer_alarmSMS_time";
	static final String SPARESERVER_ALARMSMS_TIME = "spareServer_alarmSMS_time";
	
	static final String MASTERSERVER_MAILALARM_INTERVALTIME = "masterServerMailAlarmIntervalTime";
	static final String SPARESERVER_MAILALARM_INTERVALTIME = "spareServerMailAlarmIntervalTime";
	static final String MASTERSERVER_SMSALARM_INTERVALTIME = "masterServerSMSAlarmIntervalTime";
	static final String MASTERSERVER_SMSALARM_TIMECONDITION = "masterServerSMSAlarmTimeCondition";
	static final String MASTERSERVER_SMSALARM_NUMCONDITION = "masterServerSMSAlarmNumCondition";
	static final String SPARESERVER_SMSALARM_INTERVALTIME = "spareServerSMSAlarmIntervalTime";
	
	//xm心跳检测配置
	static final String HEARTCHECK_SWITCH = "heartCheckSwitch";
	/**
	 * These switches turn an alarm channel on only when the property value is exactly "1"; an
	 * absent key turns it off.
	 */
	static final String HEARTCHECK_MAIL_SWITCH = "sendHeartCheakAlarmMail";
	static final String HEARTCHECK_SMS_SWITCH = "sendHeartCheakAlarmSMS";
	/**
	 * Both interval values are whole minutes, which the sender multiplies by 1000*60 to get
	 * milliseconds.
	 */
	static final String HEARTCHECK_MAILALARM_INTERVALTIME = "heartCheckMailAlarmIntervalTime";
	static final String HEARTCHECK_SMSALARM_INTERVALTIME = "heartChecSMSAlarmIntervalTime";
	/**
	 * This and HEARTCHECK_ALARMSMS_TIME are keys into the last-send-time map, not property names.
	 */
	static final String HEARTCHECK_ALARMMAIL_TIME = "heartCheck_alarmMail_time";
	static final String HEARTCHECK_ALARMSMS_TIME = "spareServer_alarmSMS_time";
}
