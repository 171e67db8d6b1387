/*
 * Describes one item in an award: its id, how many copies, and whether they are bound. None of
 * these values is validated.
 */
package com.cyvolio.xmservice.domain;

import java.io.Serializable;

public class AdwardItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String itemId;
	/**
	 * Plain int with no range check; it defaults to 0 if never set.
	 */
	private int quantity;
	private boolean bind;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isBind() {
		return bind;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}
}
