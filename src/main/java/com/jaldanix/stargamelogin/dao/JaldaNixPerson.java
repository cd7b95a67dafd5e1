package com.jaldanix.stargamelogin.dao;

/**
 * A saved account as the login centers show it: its type (lemon, guest, facebook, ...), the name
 * shown, the account name, its password (or token) and the platform's user id.
 */
public class JaldaNixPerson {

	private String type;
	private String nick_name;
	private String name;
	private String pwd;
	private String user_id;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
