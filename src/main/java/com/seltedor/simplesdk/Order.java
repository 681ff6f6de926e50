/*
 * Plain holder of an order's amount, description and sign, all publicly mutable.
 */
package com.seltedor.simplesdk;

public class Order {
	public int amount;
	public String desc;
	public String sign;
	
	public Order(int amount, String desc, String sign) {
		this.amount = amount;
		this.desc = desc;
		this.sign = sign;
	}
}
