package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The app's local SQLite database. Every column is TEXT (so "eventid == 5" matches '5'); rows come back as
 * TCObject. The server's answers are stored with jsonToDB: an object whose keys are table names
 * and whose values are arrays of rows.
 */
public class DB {
	private static final String NAME = "melvovio.db";

	/**
	 * The tables and the columns the app's queries read, also when no row has been stored yet.
	 * Columns that the server sends beyond these are added when the rows arrive.
	 */
	private static final String[] SCHEMA = {
			"app(id,name,apptypeid,bundleid,launcherview,language)",
			"apps(id,name,info,app_icon)",
			"spotlightapps(id,name,info,app_icon)",
			"appearance(id,appid,controlname,value)",
			"languages(id,appid,language)",
			"launchers(id,appid,eventid,venueid,moduletypeid,module,displaytype,title,icon,url,mobileurl,extragetparams,groupid,tag,order_value)",
			"ad(id,appid,eventid,venueid,image,website,time,order_value)",
			"events(id,appid,venueid,parentid,name,datefrom,dateto,order_value)",
			"venues(id,appid,name,lat,lon,image1,image_thumb1,order_value)",
			"tags(id,tag,eventid,venueid,sessiongroupid)",
			"sessiongroups(id,eventid,name,order_value)",
			"sessions(id,eventid,sessiongroupid,name,date,starttime,endtime,location,speaker,order_value,startdate)",
			"speakers(id,eventid,name,order_value)",
			"speaker_session(id,eventid,speakerid,sessionid)",
			"premium(id,eventid,tablename,tableId,sortorder)",
			"metadata(id,eventid,identifier,table_value,ttable,key,value)",
			"metavalues(id,eventid,parentId,parentType,type,value)",
			"exhibitors(id,eventid,name,order_value)",
			"exhibitorcategories(id,eventid,name)",
			"exhibitorbrands(id,eventid,name)",
			"exhicats(id,eventid,exhibitorid,categoryid)",
			"exhibrands(id,eventid,exhibitorid,brandid)",
			"attendees(id,eventid,name,order_value,company,country)",
			"groups(id,eventid,parentid,name,imageurl,displaytype)",
			"groupitems(id,groupid,itemid,itemtable)",
			"artists(id,appid,name,order_value)",
			"sponsors(id,eventid,name,order_value,sponsorgroupid)",
			"sponsorgroups(id,appid,eventid,venueid,name,order_value)",
			"news(id,appid,eventid,venueid,order_value,datum)",
			"places(id,appid,parentid,title,order_value)",
			"map(id,eventid,venueid,appid)",
			"schedules(id,eventid,venueid,caption,date)",
			"catalog(id,venueid,name,externalid,order_value,type)",
			"cataloggroups(id,venueid,parentid,name,order_value)",
			"basket(id,venueid)",
			"coupons(id,venueid,appid)",
			"favorites(id,sessionid,eventid,exhibitorid,attendeeid,venueid)",
			"personal(id,appid,eventid,email,table_value,tableid,extra,type,deleted,synced)",
			"persprog(id,sessionid,exhibitorid)",
			"confbag(id,itemtable,tableid)",
			"notes(id,type,typeid,title,text)",
			"push(id,message,read)",
	};

	private static SQLiteDatabase db;
	private static final HashMap<String, Set<String>> columns = new HashMap<String, Set<String>>();

	public static boolean isNull() {
		return db == null || !db.isOpen();
	}

	/**
	 * Opens (or creates) the database file and makes sure every table exists.
	 */
	public static synchronized void openDataBase() {
		// A newly opened file may hold other columns, so the cache starts over.
		if (isNull()) {
			db = App.act.getApplicationContext().openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null);
			columns.clear();
		}
		// Runs on every call; CREATE TABLE IF NOT EXISTS and addColumn make it repeatable.
		createTables();
	}

	public static synchronized void createTables() {
		if (isNull()) {
			// openDataBase runs createTables itself, so returning avoids a second pass.
			openDataBase();
			return;
		}
		for (String t : SCHEMA) {
			// Each entry is "table(col,col,...)"; names go into the SQL as they are.
			String table = t.substring(0, t.indexOf('('));
			String[] cols = t.substring(t.indexOf('(') + 1, t.length() - 1).split(",");
			// Created with its first column only; addColumn then skips that one as present and
			// adds the rest.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (\"" + cols[0] + "\" TEXT)");
			for (String c : cols)
				addColumn(table, c);
		}
	}

	private static Set<String> columnsOf(String table) {
		Set<String> set = columns.get(table);
		if (set == null) {
			set = new HashSet<String>();
			// A missing table gives no rows here, so an empty set means the table doesn't exist
			// yet. Column 1 of table_info is the name.
			Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			while (c.moveToNext())
				set.add(c.getString(1).toLowerCase());
			c.close();
			columns.put(table, set);
		}
		return set;
	}

	private static void addColumn(String table, String column) {
		Set<String> set = columnsOf(table);
		// No table yet: it is created with this column, and the cached empty set dropped so the
		// next call reads the real columns.
		if (set.isEmpty()) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (\"" + column + "\" TEXT)");
			columns.remove(table);
		} else if (!set.contains(column.toLowerCase())) {
			db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + column + "\" TEXT");
			set.add(column.toLowerCase());
		}
	}

	/**
	 * Stores a server answer; each table in it loses all its rows first.
	 */
	public static void jsonToDB(String json) {
		jsonToDB(json, null);
	}

	/**
	 * Stores a server answer. With a where (e.g. "eventid == 5") each table in the answer loses the
	 * rows that the where names, or, for a table without that column, the rows that the answer
	 * brings again (by id); without a where it loses all its rows.
	 */
	public static synchronized void jsonToDB(String json, String where) {
		if (isNull())
			openDataBase();
		try {
			JSONObject jo = new JSONObject(json);
			// All tables of one answer change in one transaction: any error rolls them all back
			// and is only logged.
			db.beginTransaction();
			try {
				Iterator<String> tables = jo.keys();
				while (tables.hasNext()) {
					String table = tables.next();
					JSONArray rows = jo.optJSONArray(table);
					// Keys whose value is not an array are skipped.
					if (rows == null)
						continue;
					List<TCObject> list = new ArrayList<TCObject>();
					for (int i = 0; i < rows.length(); i++) {
						TCObject row = new TCObject(rows.getJSONObject(i));
						list.add(row);
						// Every key of every row becomes a column before any insert, so new server
						// fields are stored too.
						for (String key : row.vars.keySet())
							addColumn(table, key);
					}
					// An empty array for an unknown table still creates the table, so the delete
					// below finds it.
					if (columnsOf(table).isEmpty())
						addColumn(table, "id");
					if (where == null) {
						db.delete(table, null, null);
					} else if (columnsOf(table).contains(where.split(" ")[0].toLowerCase())) {
						db.delete(table, where, null);
					} else {
						// Rows without an id delete nothing; they are just inserted.
						for (TCObject row : list)
							if (row.has("id"))
								db.delete(table, "id == ?", new String[] { row.get("id", false) });
					}
					for (TCObject row : list)
						db.insert(table, null, values(row));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			Log.e("DB", "jsonToDB", e);
		}
	}

	private static ContentValues values(TCObject row) {
		ContentValues cv = new ContentValues();
		for (String key : row.vars.keySet())
			cv.put("\"" + key + "\"", row.vars.get(key));
		return cv;
	}

	private static String where(String col) {
		// col goes into the SQL as it is, so it may carry a prefix such as "appid == 5 AND
		// parentid".
		return col == null ? null : col + " == ?";
	}

	private static String[] args(String col, String value) {
		// A null value is bound as "", so it matches empty text, never NULL.
		return col == null ? null : new String[] { value == null ? "" : value };
	}

	private static List<TCObject> query(String table, String col, String value, String orderBy, String limit) {
		if (isNull())
			openDataBase();
		try {
			// A missing table or a bad col gives an empty list, the same as no rows.
			return toList(db.query(table, null, where(col), args(col, value), null, null, orderBy, limit));
		} catch (Exception e) {
			Log.e("DB", "query " + table, e);
			return new ArrayList<TCObject>();
		}
	}

	private static List<TCObject> toList(Cursor c) {
		List<TCObject> list = new ArrayList<TCObject>();
		String[] names = c.getColumnNames();
		while (c.moveToNext()) {
			TCObject o = new TCObject();
			// With names that repeat, only a non-NULL value replaces an earlier one; values come
			// back as text.
			for (int i = 0; i < names.length; i++) {
				// a join's later column of the same name (its id ...) wins
				if (!c.isNull(i) || !o.vars.containsKey(names[i]))
					o.vars.put(names[i], c.isNull(i) ? null : c.getString(i));
			}
			list.add(o);
		}
		c.close();
		return list;
	}

	public static List<TCObject> getListFromDb(String table) {
		return query(table, null, null, null, null);
	}

	/**
	 * The rows WHERE col == value; col may carry a SQL prefix such as "appid == 5 AND parentid".
	 */
	public static List<TCObject> getListFromDb(String table, String col, String value) {
		return query(table, col, value, null, null);
	}

	public static List<TCObject> getListFromDb(String table, String col, String value, String orderBy) {
		return query(table, col, value, orderBy, null);
	}

	/**
	 * The first row WHERE col == value; never null: an empty TCObject when there is no row.
	 */
	public static TCObject getObject(String table, String col, String value) {
		return getFirstObject(table, col, value);
	}

	public static TCObject getFirstObject(String table) {
		return first(query(table, null, null, null, "1"));
	}

	public static TCObject getFirstObject(String table, String orderBy) {
		return first(query(table, null, null, orderBy, "1"));
	}

	public static TCObject getFirstObject(String table, String col, String value) {
		return first(query(table, col, value, null, "1"));
	}

	private static TCObject first(List<TCObject> list) {
		return list.isEmpty() ? new TCObject() : list.get(0);
	}

	/**
	 * Runs the given SQL (a SELECT, or a statement such as an INSERT), with its ? bound to args,
	 * and returns its rows.
	 */
	public static List<TCObject> getQueryFromDb(String sql, String... args) {
		if (isNull())
			openDataBase();
		try {
			// Errors are logged and give an empty list, like a query without rows.
			return toList(db.rawQuery(sql, args));
		} catch (Exception e) {
			Log.e("DB", sql, e);
			return new ArrayList<TCObject>();
		}
	}

	public static int getSize(String table) {
		return getSize(table, null, null);
	}

	public static int getSize(String table, String col, String value) {
		if (isNull())
			openDataBase();
		try {
			Cursor c = db.query(table, new String[] { "count(*)" }, where(col), args(col, value), null, null, null);
			// count(*) always yields exactly one row.
			c.moveToFirst();
			int n = c.getInt(0);
			c.close();
			return n;
		} catch (Exception e) {
			Log.e("DB", "size " + table, e);
			return 0;
		}
	}

	public static int getSizeForQuery(String sql) {
		// Reads every row only to count them.
		return getQueryFromDb(sql).size();
	}

	public static void write(String table, ContentValues cv) {
		if (isNull())
			openDataBase();
		// Unknown keys become columns first, as in jsonToDB.
		for (String key : cv.keySet())
			addColumn(table, key);
		db.insert(table, null, cv);
	}

	public static void write(String table, String col, String value) {
		ContentValues cv = new ContentValues();
		cv.put(col, value);
		write(table, cv);
	}

	public static void update(String table, ContentValues cv, String where) {
		if (isNull())
			openDataBase();
		for (String key : cv.keySet())
			addColumn(table, key);
		// where is raw SQL without bound arguments.
		db.update(table, cv, where, null);
	}

	public static void update(String table, ContentValues cv, String col, String value) {
		if (isNull())
			openDataBase();
		// This form adds no columns: every key of cv must already be a column.
		db.update(table, cv, where(col), args(col, value));
	}

	public static void remove(String table, String col, String value) {
		if (isNull())
			openDataBase();
		// A null col deletes every row of the table.
		db.delete(table, where(col), args(col, value));
	}
}
