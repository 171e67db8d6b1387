/*
 * Holds the single currency grant of an award, a coin type plus a long amount; amount stays 0 and
 * coinType null until set.
 */
package com.cyvolio.xmservice.domain;

import com.cyvolio.xmservice.enums.CoinType;

import java.io.Serializable;

public class AdwardCoin implements Serializable {
	private static final long serialVersionUID = 1L;

	private CoinType coinType;
	private long amount;

	public CoinType getCoinType() {
		return coinType;
	}

	public void setCoinType(CoinType coinType) {
		this.coinType = coinType;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}
}
