/*
 * Stand-in for the BluePay billing SDK, a payment service that is not rebuilt here: the called
 * members only. It takes no money: every payment and query answers unpaid.
 */
package com.bluepay.pay;

/** The outcome of a payment or query. */
public class BlueMessage {

	/** The code of a payment that was not paid. */
	public static final int UNPAID = 400;

	private final String propsName;
	private final String price;
	private final String publisher;

	BlueMessage(String propsName, String price, String publisher) {
		this.propsName = propsName;
		this.price = price;
		this.publisher = publisher;
	}

	public int getCode() {
		return UNPAID;
	}

	public String getDesc() {
		return "not paid";
	}

	public String getPropsName() {
		return propsName;
	}

	public String getPrice() {
		return price;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getOfflinePaymentCode() {
		return "";
	}
}
