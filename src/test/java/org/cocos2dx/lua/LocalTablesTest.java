package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.db.sqlite.Account;
import com.db.sqlite.AccountTableAdapter;
import com.db.sqlite.Config;
import com.db.sqlite.ConfigTableAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local account and config tables. */
@RunWith(RobolectricTestRunner.class)
public class LocalTablesTest {

	private static Account account(String type, String nick, String userId) {
		Account a = new Account();
		a.setType(type);
		a.setNick(nick);
		a.setAccount(nick);
		a.setPwd("pw");
		a.setUser_id(userId);
		return a;
	}

	private static Config config(String channel, String number1) {
		Config c = new Config();
		c.setChannel(channel);
		c.setNumber1(number1);
		c.setNumber2("");
		c.setNumber3("");
		return c;
	}

	@Test
	public void accountsAndConfigsAreKeptQueriedAndDeleted() {
		Context app = RuntimeEnvironment.getApplication();
		AccountTableAdapter.insert(app, account("lemon", "player1", "10001"));
		AccountTableAdapter.insert(app, account("guest", "guest10002", "10002"));
		assertEquals(2, AccountTableAdapter.query(app).size());
		assertEquals("guest10002", AccountTableAdapter.queryByOrderId(app, "10002").getNick());
		assertEquals(1, AccountTableAdapter.deleteByUserId(app, "10001"));
		assertNull(AccountTableAdapter.queryByOrderId(app, "10001"));
		assertEquals(1, AccountTableAdapter.delete(app));

		ConfigTableAdapter.insert(app, config("facebook", "fb-app"));
		ConfigTableAdapter.insert(app, config("googleplay", "play-key"));
		assertEquals("play-key", ConfigTableAdapter.queryByChannel(app, "googleplay").getNumber1());
		assertEquals(1, ConfigTableAdapter.deleteByChannel(app, "facebook"));
		assertEquals(1, ConfigTableAdapter.query(app).size());
		assertEquals(1, ConfigTableAdapter.delete(app));
	}
}
