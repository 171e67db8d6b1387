/*
 * Coin types an award can grant; BINDING_COIN is the only one.
 */
package com.cyvolio.xmservice.enums;

/**
 * 奖励货币类型
 */
public enum CoinType {
	BINDING_COIN
}
