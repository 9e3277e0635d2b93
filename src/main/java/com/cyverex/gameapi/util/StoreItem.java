/*
 * A product id and price, with no setters; both are boxed and may be null.
 */
package com.cyverex.gameapi.util;

// An item the game sells
public class StoreItem {
	private String pid;
	private Double totalPrice;

	public StoreItem(String pid, Double totalPrice){
		this.pid = pid;
		this.totalPrice = totalPrice;
	}

	public String getPID(){
		return pid;
	}

	public Double getTotalPrice(){
		return totalPrice;
	}
}
