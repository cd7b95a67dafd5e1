/*
 * Names the account table and its columns, and builds the SQL that creates it with an
 * autoincrement integer key and five text columns.
 */
package com.db.sqlite;

public class AccountInfo {

	// 数据库表的主键ID
	public static final String ID = "_id";
	public static final String ACCOUNT_TABLE = "AccountTable";

	/**
	 * AccountTableAdapter uses these same constants, so renaming one changes both the schema and
	 * the queries.
	 */
	public static final String TYPE ="type";
	
	public static final String NICK ="nick";

	public static final String ACCOUNT ="account";
	public static final String PWD = "pwd";
	public static final String USERID="user_id";

	// 数据库表创建SQL
	public static final StringBuffer CREATE_TABLE_STR = new StringBuffer()
			.append("create table ").append(ACCOUNT_TABLE).append("(")
			.append(ID).append(" INTEGER primary key autoincrement,")
			.append(TYPE).append(" text,")
			.append(NICK).append(" text,")
			.append(ACCOUNT).append(" text,")
			.append(PWD).append(" text,")
			.append(USERID).append(" text")
			.append(")");
}
