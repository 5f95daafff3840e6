/*
 * Reads and edits the user's favorites in the FAVORITE table of the customer_info.sqlite database
 * opened by FavoriteDB.getConnection. Each method opens its own handle in the _db field, which
 * hides the inherited one, and closes it before returning. Write methods return true on success
 * and false on any exception.
 */
package com.dranonex.yeosubus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranonex.yeosubus.beans.ListFavorite;

import java.util.ArrayList;

public class DBFavorite extends FavoriteDB {
	private SQLiteDatabase _db = null;

	public DBFavorite(int Mode, Context context) {
		super(Mode, context);
	}

	// 즐겨찾기 목록 조회 (0: 전체, 1: type > 0, 2: type = 0)
	public ArrayList<ListFavorite> select_favorite(int where) {
		_db = getConnection();
		ArrayList<ListFavorite> list = new ArrayList<ListFavorite>();
		Cursor cursor = null;

		try {
			if (where == 0) {
				cursor = _db.rawQuery("SELECT rowid,type,title,subtitle,id,seq FROM FAVORITE ORDER BY seq asc", null);
			} else if (where == 1) {
				cursor = _db.rawQuery("SELECT rowid,type,title,subtitle,id,seq FROM FAVORITE WHERE type > 0 ORDER BY seq asc", null);
			} else if (where == 2) {
				cursor = _db.rawQuery("SELECT rowid,type,title,subtitle,id,seq FROM FAVORITE WHERE type = 0 ORDER BY seq asc", null);
			}

			if (cursor.moveToNext()) {
				do {
					ListFavorite favorite = new ListFavorite();
					favorite.setRowid(cursor.getInt(0));
					favorite.setType(cursor.getInt(1));
					favorite.setTitle(cursor.getString(2));
					favorite.setSubtitle(cursor.getString(3));
					favorite.setId(cursor.getString(4));
					favorite.setSeq(cursor.getInt(5));

					list.add(favorite);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			
			if (_db.isOpen()) {
				_db.close();
			}
		}

		return list;
	}

	public boolean insert_favorite(ListFavorite input) {
		_db = getConnection();
		try {
			// type is appended to the SQL and the text fields are bound; seq 100 places a new
			// entry after those renumbered from 1 by UpdateFavoriteSeq, as long as fewer than 100
			// exist.
			String sql = "INSERT INTO FAVORITE (type,title,subtitle,id,seq) VALUES (" + input.getType() + ",?,?,?,100)";
			_db.execSQL(sql, new Object[] { input.getTitle(), input.getSubtitle(), input.getId() });

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (_db != null) {
				_db.close();
			}
		}

		return true;
	}

	public boolean update_favorite(int id, String input) {
		_db = getConnection();
		try {
			// The rowid replaces the [ID] marker, while the new title is bound.
			String sql = "UPDATE FAVORITE SET title = ? WHERE rowid = [ID]";
			sql = sql.replace("[ID]", Integer.toString(id));

			_db.execSQL(sql, new Object[] { input });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (_db != null) {
				_db.close();
			}
		}

		return true;
	}

	public boolean delete_favorite(int id) {
		_db = getConnection();
		try {
			// Returns true even when no row has this rowid, since execSQL reports no row count.
			String sql = "DELETE FROM FAVORITE WHERE rowid=" + id;
			_db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (_db != null) {
				_db.close();
			}
		}

		return true;
	}

	// 즐겨찾기에 있는 모든 아이템 삭제
	public boolean deleteAll_favorite() {
		_db = getConnection();
		try {
			String sql = "DELETE FROM FAVORITE";
			_db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		} finally {
			if (_db != null) {
				_db.close();
			}
		}

		return true;
	}

	// 즐겨찾기 SEQ  업데이트.
	public boolean UpdateFavoriteSeq(ArrayList<ListFavorite> favoriteList) {
		_db = getConnection();
		try {
			_db.beginTransaction();
			String sql = "";
			// List position sets the order: for rowids [7, 3], row 7 gets seq 1 and row 3 gets seq
			// 2. All updates commit together; an empty list commits nothing and returns true.
			for (int i = 0; i < favoriteList.size(); i++) {
				ListFavorite favoriteInfo = favoriteList.get(i);

				sql = "UPDATE FAVORITE SET seq=" + (i + 1) + " WHERE rowid = " + favoriteInfo.getRowid();

				_db.execSQL(sql);
			}
			
			_db.setTransactionSuccessful();
			_db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			// Rolls back the updates made before the failure.
			if (_db.inTransaction()) _db.endTransaction();
			return false;
		} finally {
			if (_db.isOpen()) {
				_db.close();
			}
		}

		return true;
	}
}
