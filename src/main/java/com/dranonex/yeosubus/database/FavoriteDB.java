/*
 * Opens the customer_info.sqlite database with the caller's file mode and reads or writes its
 * stored database version; DBFavorite builds its favorite queries on this connection.
 */
package com.dranonex.yeosubus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FavoriteDB {
	protected Context _Context;
	protected int _Mode;
	protected SQLiteDatabase _db = null;

	public FavoriteDB(int Mode, Context context) {
		_Context = context;
		_Mode = Mode;
	}

	public SQLiteDatabase getConnection() {
		SQLiteDatabase db = _Context.openOrCreateDatabase("customer_info.sqlite", _Mode, null);
		return db;
	}

	// DB 버전상태 확인
	public String db_versionCheck() {
		_db = getConnection();
		String dbVersion = "";
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery("SELECT * FROM info", null);

			// Keeps column 0 of the last row of info, and returns an empty string when there are
			// no rows or the query fails.
			if (cursor.moveToNext()) {
				do {
					dbVersion = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (_db.isOpen()) {
				_db.close();
			}
		}

		return dbVersion;
	}

	// DB 버전정보 업데이트
	public void update_dbVersion(String version) {
		_db = getConnection();

		try {
			// INFO and info name the same table, since SQLite table names ignore case; every row
			// is updated.
			String sql = "UPDATE INFO SET dbVersion=?;";
			_db.execSQL(sql, new Object[] { version });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (_db != null) {
				_db.close();
			}
		}

	}
}
