/*
 * Carries one award request: the target server and user, an optional role, a reason, an order id,
 * a redo flag, a last order time, one coin grant and an array of items. Every setter stores its
 * argument as given, with no checks. The example sets serverid, userid, reason, orderid, coin and
 * items and leaves roleId, redo and lastOrderTime at their defaults.
 */
package com.cyvolio.xmservice.domain;

import java.io.Serializable;

/**
 * 奖励信息：发给某服务器上某角色的物品和货币
 */
public class AdwardInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String serverid;
	private String userid;
	private String roleId;
	private String reason;
	private String orderid;
	//备服务器重发时为true
	private boolean redo;
	/**
	 * Kept as a free-form string; no date format is enforced here.
	 */
	private String lastOrderTime;
	private AdwardCoin coin;
	private AdwardItem[] items;

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public boolean isRedo() {
		return redo;
	}

	public void setRedo(boolean redo) {
		this.redo = redo;
	}

	public String getLastOrderTime() {
		return lastOrderTime;
	}

	public void setLastOrderTime(String lastOrderTime) {
		this.lastOrderTime = lastOrderTime;
	}

	public AdwardCoin getCoin() {
		return coin;
	}

	public void setCoin(AdwardCoin coin) {
		this.coin = coin;
	}

	public AdwardItem[] getItems() {
		return items;
	}

	/**
	 * The array reference is stored as passed, so later changes to the caller's array show through
	 * getItems.
	 */
	public void setItems(AdwardItem[] items) {
		this.items = items;
	}
}
