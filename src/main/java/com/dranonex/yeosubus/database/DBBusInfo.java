/*
 * Reads bus stops, lines, routes and timetables from the ysbus.sqlite database and copies each row
 * into a bean. Every query method runs the same cycle: getConnection opens a new handle into the
 * db field, rawQuery puts its result in the cursor field, rows are copied into beans, and the
 * finally block calls destroy to close both. Because the handle and cursor live in shared fields,
 * calls on one instance must run one after another, or a later call replaces the fields before the
 * earlier one closes them. Exceptions are printed and swallowed, so callers get null, an empty
 * list or the rows read before the failure.
 */
package com.dranonex.yeosubus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranonex.yeosubus.beans.ListBusLine;
import com.dranonex.yeosubus.beans.ListBusRoute;
import com.dranonex.yeosubus.beans.ListBusSchedule;
import com.dranonex.yeosubus.beans.ListBusStop;

import java.util.ArrayList;

public class DBBusInfo {
	private Context context;
	private int mode;
	/**
	 * Handle and cursor of the latest query; each query method overwrites them and destroy closes
	 * them.
	 */
	private SQLiteDatabase db = null;
	private Cursor cursor = null;

	public DBBusInfo(int mode, Context context)
	{
		this.context = context;
		this.mode = mode;
	}

	/**
	 * Opens the app-private ysbus.sqlite with the stored mode, creating an empty file if none
	 * exists, and returns a new handle each time. On a freshly created file the queries below fail
	 * on missing tables and fall into their catch blocks.
	 */
	public SQLiteDatabase getConnection() {
		SQLiteDatabase db = context.openOrCreateDatabase("ysbus.sqlite", mode, null);
		return db;
	}

	// 정류장번호를 이용 정류장 정보 검색
	public ListBusStop select_busstop_stopId(String stopId) {
		db = getConnection();
		// Stays null when no stop has this id, so callers must check for null.
		ListBusStop list = null;
		try {
			cursor = db.rawQuery("SELECT stopId, stopName, lat, lon, throughBusId " +
					"FROM BUSSTOP WHERE stopId=?", new String[] { stopId });

			if (cursor.moveToNext()) {
				list = new ListBusStop();
				
				list.setStopId(cursor.getString(0));
				list.setStopName(cursor.getString(1));
				list.setLat(cursor.getDouble(2));
				list.setLon(cursor.getDouble(3));
				list.setThroughBusId(cursor.getString(4));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.destroy();
		}

		return list;
	}

	// 버스시간 정보를 이용하여 버스시간 조회
	public ArrayList<ListBusSchedule> select_busschedule_busname(String busName, int dayType) {
		db = getConnection();
		ArrayList<ListBusSchedule> list = new ArrayList<ListBusSchedule>();
		try {
			// busName is bound as a parameter while the int dayType is appended to the SQL text,
			// so busName "2" with dayType 1 filters on busName = '2' and dayType = 1.
			cursor = db.rawQuery("SELECT busStart, busEnd, comment FROM BUSTIME where busName = ? and dayType = " + dayType, new String[] { busName });
			// The if plus do-while reads each row once and skips the loop for an empty result,
			// leaving the list empty.
			if (cursor.moveToNext()) {
				do {
					ListBusSchedule temp = new ListBusSchedule();
					
					temp.setBusStartTime(cursor.getString(0));
					temp.setBusEndTime(cursor.getString(1));
					temp.setComment(cursor.getString(2));
					
					list.add(temp);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.destroy();
		}

		return list;
	}

	// 입력 정보로 정류장 검색
	public ArrayList<ListBusStop> select_busstop_list_keyWord(String keyWord) {
		db = getConnection();
		ArrayList<ListBusStop> list = new ArrayList<ListBusStop>();
		try {
			// An empty keyword lists every stop; otherwise it is wrapped in % wildcards, so "mar"
			// matches any stopName containing it. A null keyword throws here, and the catch
			// returns the empty list.
			if (keyWord.equals("")) {
				cursor = db.rawQuery("SELECT stopId, stopName, lat, lon, throughBusId " +
									"FROM BUSSTOP ORDER BY stopNo ASC", null);
			} else {
				cursor = db.rawQuery("SELECT stopId, stopName, lat, lon, throughBusId " +
									"FROM BUSSTOP where stopName like ? ORDER BY stopNo ASC", new String[] { "%" + keyWord + "%" });
			}

			if (cursor.moveToNext()) {
				do {
					ListBusStop temp = new ListBusStop();
					
					temp.setStopId(cursor.getString(0));
					temp.setStopName(cursor.getString(1));
					temp.setLat(cursor.getDouble(2));
					temp.setLon(cursor.getDouble(3));
					temp.setThroughBusId(cursor.getString(4));

					list.add(temp);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.destroy();
		}

		return list;
	}

	// 입력 정보로 정류장 검색
	public ArrayList<ListBusStop> select_busstop_list_stopNo(String stopNo) {
		db = getConnection();
		ArrayList<ListBusStop> list = new ArrayList<ListBusStop>();
		try {
			// Same column mapping as the keyword search, but with an exact stopNo match; every
			// stop with that number is returned.
			cursor = db.rawQuery("SELECT stopId, stopName, lat, lon, throughBusId " +
					"FROM BUSSTOP where stopNo =? ORDER BY stopno ASC", new String[] { stopNo });

			if (cursor.moveToNext()) {
				do {
					ListBusStop temp = new ListBusStop();

					temp.setStopId(cursor.getString(0));
					temp.setStopName(cursor.getString(1));
					temp.setLat(cursor.getDouble(2));
					temp.setLon(cursor.getDouble(3));
					temp.setThroughBusId(cursor.getString(4));

					list.add(temp);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.destroy();
		}

		return list;
	}


	// 모든 정류장 정보 검색
	public ArrayList<ListBusStop> select_busstop_list_all() {
		db = getConnection();
		ArrayList<ListBusStop> list = new ArrayList<ListBusStop>();
		try {
				// Unlike the other stop queries, this one sorts by name rather than stopNo and
				// also reads stopsubName, which the bean stores as the stop direction.
				cursor = db.rawQuery("SELECT stopId, stopName, lat, lon, throughBusId, stopsubName FROM BUSSTOP order by stopName ASC ", null);

			if (cursor.moveToNext()) {
				do {
					ListBusStop temp = new ListBusStop();

					temp.setStopId(cursor.getString(0));
					temp.setStopName(cursor.getString(1));
					temp.setLat(cursor.getDouble(2));
					temp.setLon(cursor.getDouble(3));
					temp.setThroughBusId(cursor.getString(4));
					temp.setStopDirection(cursor.getString(5));
					list.add(temp);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.destroy();
		}

		return list;
	}

	// 정류장 이름으로 정류장 좌표 검색
		public ListBusStop select_busstopCoordinate(String stopName) {
			db = getConnection();
			// Created before the query, so a name with no match returns a bean with default
			// coordinates instead of null.
			ListBusStop list = new ListBusStop();
			try {
					cursor = db.rawQuery("SELECT lon,lat FROM BUSSTOP where stopName =?", new String[] { stopName });

				// When several stops share the name, each row overwrites the coordinates and the
				// last row wins; the columns come back as lon then lat.
				if (cursor.moveToNext()) {
					do {

						list.setLon(cursor.getDouble(0));
						list.setLat(cursor.getDouble(1));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.destroy();
			}

			return list;
		}
		
	 // Bus ID를 이용하여 정류장 정보 검색
	public  ArrayList<ListBusRoute> select_busroute_busId(String busId) {
		db = getConnection();
		ArrayList<ListBusRoute> list = new ArrayList<ListBusRoute>();
		try {
			// Sorting by seq makes the list follow the route stop by stop for that busId.
			cursor = db.rawQuery("SELECT stopId, stopName, stopsubName, lat, lon " +
					"FROM BUSROUTE where busId = ? ORDER BY seq ASC", new String[] { busId });

			if (cursor.moveToNext()) {
				do {
					ListBusRoute temp = new ListBusRoute();

					temp.setStopId(cursor.getString(0));
					temp.setStopName(cursor.getString(1));
					temp.setStopSubName(cursor.getString(2));
					temp.setLat(cursor.getDouble(3));
					temp.setLon(cursor.getDouble(4));

					list.add(temp);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.destroy();
		}

		return list;
	}

	// Bus ID의 노선에 해당 방향 정류장이 있는지 확인
	public boolean hasDirection(String busId, int direction) {
		db = getConnection();
		int result = 0;
		try {
			// Counts route rows for the bus in the given direction; the int direction is appended
			// to the SQL while busId is bound.
			cursor = db.rawQuery("SELECT count(*) FROM BUSROUTE where busId = ? and direction =" + direction, new String[] { busId });

			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.destroy();
		}

		// Any count above zero means the direction exists; a failed query leaves result at 0 and
		// reports false.
		return result > 0 ? true : false;
	}

	// 버스노선 조회 (빈 문자열이면 모든 노선)
	public ArrayList<ListBusLine> select_busline_list(String busName) {
		db = getConnection();
		ArrayList<ListBusLine> list = new ArrayList<ListBusLine>();
		try {
			// An empty name returns all lines; otherwise it is a substring match, so "1" also
			// finds "10" or "21". A null name throws and yields the empty list.
			if (busName.equals("")) {
				cursor = db.rawQuery("SELECT busId, busName, startStop, endStop, term, firstTime, lastTime " +
									"FROM BUSLINE ORDER BY busName ASC", null);
			} else {
				cursor = db.rawQuery("SELECT busId, busName, startStop, endStop, term, firstTime, lastTime " +
										"FROM BUSLINE where busName like ? " +
										"ORDER BY busName ASC", new String[] { "%" + busName + "%" });
			}

			if (cursor.moveToNext()) {
				do {
					ListBusLine temp = new ListBusLine();

					temp.setBusId(cursor.getString(0));
					temp.setBusName(cursor.getString(1));
					temp.setStartStop(cursor.getString(2));
					temp.setEndStop(cursor.getString(3));
					temp.setTerm(cursor.getString(4));
					temp.setFirstTime(cursor.getString(5));
					temp.setLastTime(cursor.getString(6));

					list.add(temp);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.destroy();
		}

		return list;
	}

	// 매칭된 버스노선 조회
	public ArrayList<ListBusLine> select_busline_list_matched(String busNameMatch) {
		db = getConnection();
		ArrayList<ListBusLine> list = new ArrayList<ListBusLine>();
		try {
			// Exact name match, returned in SQLite rowid order rather than by name, so lines
			// sharing one name keep their stored order.
			cursor = db.rawQuery("SELECT busId, busName, startStop, endStop, term, firstTime, lastTime " +
					"FROM BUSLINE where busName = ?" +
					" ORDER BY rowid ASC", new String[] { busNameMatch });
			if (cursor.moveToNext()) {
				do {
					ListBusLine temp = new ListBusLine();


					temp.setBusId(cursor.getString(0));
					temp.setBusName(cursor.getString(1));
					temp.setStartStop(cursor.getString(2));
					temp.setEndStop(cursor.getString(3));
					temp.setTerm(cursor.getString(4));
					temp.setFirstTime(cursor.getString(5));
					temp.setLastTime(cursor.getString(6));

					list.add(temp);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.destroy();
		}

		return list;
	}

	// Bus Id로 버스노선 조회
	public ListBusLine select_busline_busId(String busId) {
		db = getConnection();
		ListBusLine list = null;
		try {
			cursor = db.rawQuery("SELECT busId, busName, startStop, endStop, term, firstTime, lastTime " +
					"FROM BUSLINE where busId = ?", new String[] { busId });
			  
			if (cursor.moveToNext()) {
				list = new ListBusLine();
			
				list.setBusId(cursor.getString(0));
				list.setBusName(cursor.getString(1));
				list.setStartStop(cursor.getString(2));
				list.setEndStop(cursor.getString(3));
				list.setTerm(cursor.getString(4));
				list.setFirstTime(cursor.getString(5));
				list.setLastTime(cursor.getString(6));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.destroy();
		}
		return list;
	}

	// Bus 이름로 버스노선 조회
		public ListBusLine select_busline_busName(String busName) {
			db = getConnection();
			// Unlike select_busline_busId, this starts from an empty bean, so a name with no match
			// returns a bean with unset fields rather than null; only the first matching row is
			// used.
			ListBusLine list = new ListBusLine();
			try {
				cursor = db.rawQuery("SELECT busId, busName, startStop, endStop, term, firstTime, lastTime " +
						"FROM BUSLINE where busName = ?", new String[] { busName });

				if (cursor.moveToNext()) {
					list = new ListBusLine();

					list.setBusId(cursor.getString(0));
					list.setBusName(cursor.getString(1));
					list.setStartStop(cursor.getString(2));
					list.setEndStop(cursor.getString(3));
					list.setTerm(cursor.getString(4));
					list.setFirstTime(cursor.getString(5));
					list.setLastTime(cursor.getString(6));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.destroy();
			}
			return list;
		}

	/**
	 * Closes the cursor before its database. Close failures are printed, not rethrown, so they do
	 * not escape the callers' finally blocks.
	 */
	public void destroy() {
		try {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
