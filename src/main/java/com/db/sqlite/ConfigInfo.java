package com.db.sqlite;

public class ConfigInfo {

	// 数据库表的主键ID
	public static final String ID = "_id";
	public static final String CONFIG_TABLE = "ConfigTable";

	public static final String CHANNEL = "channel";
	public static final String NUMBER1 = "number1";
	public static final String NUMBER2 = "number2";
	public static final String NUMBER3 = "number3";

	// 数据库表创建SQL
	public static final StringBuffer CREATE_TABLE_STR = new StringBuffer()
			.append("create table ").append(CONFIG_TABLE).append("(")
			.append(ID).append(" INTEGER primary key autoincrement,")
			.append(CHANNEL).append(" text,")
			.append(NUMBER1).append(" text,")
			.append(NUMBER2).append(" text,")
			.append(NUMBER3).append(" text")
			.append(")");
}
