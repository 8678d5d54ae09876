package com.appspot.swisscodemonkeys.leet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Adapter for a database that saves the last texts that have been converted.
 */
public class LeetDBAdapter {

	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "leet.db";
	private static final String DATABASE_TABLE = "leetItems";
	
	private static final String KEY_ID = "_id";
	private static final int TEXT_COLUMN = 1;
	private static final String KEY_TEXT = "text";
	private static final int CREATION_DATE_COLUMN = 2;
	private static final String KEY_CREATION_DATE = "creation_date";
	private static final int OUTPUT_TEXT_COLUMN = 3;
	private static final String KEY_OUTPUT_TEXT = "output_text";
	
	/**
	 * Order fixes the column indices used in fromCursor: 0 is the id, then TEXT_COLUMN,
	 * CREATION_DATE_COLUMN, OUTPUT_TEXT_COLUMN. Change both together.
	 */
	private static final String[] FIELDS = { KEY_ID, KEY_TEXT, KEY_CREATION_DATE, KEY_OUTPUT_TEXT };
	
	private final Context context;
	
	private final LeetDBOpenHelper dbHelper;
	private SQLiteDatabase db;
	
	/**
	 * Constructs the Adapter; the database is opened with {@link #open()}.
	 */
	public LeetDBAdapter(Context context) {
		this.context = context;
		dbHelper = new LeetDBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Opens the database; every query method needs this first. If a writable database cannot be
	 * had, it falls back to read-only, and then inserts and deletes will fail.
	 */
	public void open() {
		try {
			db = dbHelper.getWritableDatabase();
		}
		catch (SQLException e) {
			db = dbHelper.getReadableDatabase();
		}
	}
	
	public void close() {
		// Guards against close() being called without a prior open().
		if (db != null) {
			db.close();
		}
	}
	
	/**
	 * Inserts a new text into the database, stamped with the current time.
	 */
	public long insertText(LeetHistoryItem item) {
		ContentValues values = new ContentValues();
		values.put(KEY_TEXT, item.getText());
		values.put(KEY_OUTPUT_TEXT, item.getOutputText());
		// Milliseconds since the epoch; getAllItems sorts on this value, newest first.
		values.put(KEY_CREATION_DATE, System.currentTimeMillis());
		
		// Returns the new row id, or -1 if the row was rejected, for example when the text or
		// output text is null.
		return db.insert(DATABASE_TABLE, null, values);
	}
	
	/**
	 * Deletes a text from the database.
	 */
	public boolean delete(LeetHistoryItem item) {
		// Matches on the id only; true only if at least one row was removed.
		return db.delete(DATABASE_TABLE, KEY_ID + "=" + item.getId(), null) > 0;
	}
	
	/**
	 * Returns the cursor to all the history items that are currently in the
	 * database, newest first.
	 */
	public Cursor getAllItems() {
		return db.query(DATABASE_TABLE, FIELDS, null, null, null, null, KEY_CREATION_DATE + " DESC");
	}
	
	/**
	 * Fills a history item from a cursor. The cursor has to be a result of a 
	 * query on FIELDS.
	 */
	public LeetHistoryItem fromCursor(Cursor cursor, LeetHistoryItem item) {
		if (item == null) {
			item = new LeetHistoryItem();
		}
		
		item.setId(cursor.getInt(0));
		item.setText(cursor.getString(TEXT_COLUMN));
		item.setOutputText(cursor.getString(OUTPUT_TEXT_COLUMN));
		item.setCreationDate(cursor.getLong(CREATION_DATE_COLUMN));
		
		return item;
	}
	
	/**
	 * Returns the item in the database with the given id, or null, if it does
	 * not exist.
	 */
	public LeetHistoryItem getItem(int id) {
		Cursor c = db.query(DATABASE_TABLE, FIELDS, KEY_ID + "=" + id, null, null, null, null);
		LeetHistoryItem item = null;
		if (c.getCount() > 0 && c.moveToFirst()) {
			item = fromCursor(c, null);
		}
		// Closed before returning, so the caller only ever gets a detached item or null.
		c.close();

		return item;
	}
	
	/**
	 * Returns true if a text is already in the history and could be found. The
	 * matches have to be exact for this to work.
	 */
	public boolean isAlreadySaved(String text) {
		// The text is bound as a parameter, so any characters in it are compared literally.
		Cursor cursor = db.query(DATABASE_TABLE, FIELDS, KEY_TEXT + "=?", new String[] { text }, null, null, null);
		boolean alreadySaved = false;
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			alreadySaved = true;
		}
		cursor.close();
		return alreadySaved;
	}
	
	private static class LeetDBOpenHelper extends SQLiteOpenHelper {

		private static final String DATABASE_CREATE = "create table " +
				DATABASE_TABLE + " (" + 
				KEY_ID + " integer primary key autoincrement, " + 
				KEY_TEXT + " text not null, " + 
				KEY_CREATION_DATE + " long, " +
				KEY_OUTPUT_TEXT + " text not null " + 
				");";
		
		public LeetDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Nothing is migrated: the existing table and rows are kept as they are, whatever the
			// version change.
			if (oldVersion != newVersion) {
				Log.w("leet", "upgrading database from " + oldVersion + " to " + newVersion);
			}
		}
	}

}
