package com.fennoto.common.market.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

	@Test
	public void parametersGoInAndComeBackThroughOneSharedDatabase() {
		com.fennoto.TestSupport.freshDatabase();
		GlobalUtil.DATABASE_NAME = "TSCI";
		GlobalUtil.DATABASE_VERSION = 1;
		Context context = RuntimeEnvironment.getApplication();
		DBProvider db = new DBProvider(context);
		assertFalse(db.isTableExits("brokersinfo"));
		db.execSQL("create table if not exists brokersinfo(brokercode varchar(10), brokername_chs varchar(50), brokericon blob, n integer)");
		assertTrue(db.isTableExits("brokersinfo"));
		assertFalse(db.isTableExits("brokers"));
		db.execSQL("insert into brokersinfo values(?,?,?,?)", new Object[] { "PRU", "O'K 证券", new byte[] { 1, 2 }, 3 });
		db.execSQL("insert into brokersinfo values(?,?,?,?)", new Object[] { "CTS", "x", new byte[0], 4 });

		Cursor cursor = new DBProvider(context).query("select brokername_chs, brokericon, n from brokersinfo where brokercode=?",
				new String[] { "PRU" });
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("O'K 证券", cursor.getString(0));
		assertArrayEquals(new byte[] { 1, 2 }, cursor.getBlob(1));
		assertEquals(3, cursor.getInt(2));
		cursor.close();
		cursor = db.query("select * from brokersinfo where brokercode=?", new String[] { "none" });
		assertEquals(0, cursor.getCount());
		cursor.close();
	}
}
