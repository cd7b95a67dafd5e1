package com.db.sqlite;

/**
 * A row of the config table (ConfigInfo): a channel and its three settings.
 */
public class Config {

	private String channel;
	private String number1;
	private String number2;
	private String number3;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getNumber1() {
		return number1;
	}

	public void setNumber1(String number1) {
		this.number1 = number1;
	}

	public String getNumber2() {
		return number2;
	}

	public void setNumber2(String number2) {
		this.number2 = number2;
	}

	public String getNumber3() {
		return number3;
	}

	public void setNumber3(String number3) {
		this.number3 = number3;
	}

	@Override
	public String toString() {
		return "Config[channel=" + channel + ", number1=" + number1 + ", number2=" + number2 + ", number3=" + number3 + "]";
	}
}
