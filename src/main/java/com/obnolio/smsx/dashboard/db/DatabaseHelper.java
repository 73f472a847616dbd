/*
 * Keeps one shared helper for the paths.db database and counts its users. getHelper creates the
 * helper on first use and counts each call. close only closes the database when the count falls
 * back to zero, and the next getHelper after that creates a fresh helper. The schema is the single
 * PathEntry table.
 */
package com.obnolio.smsx.dashboard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obnolio.smsx.dashboard.model.PathEntry;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the downloaded content's PathEntry rows in a database of their own, so an import, which
 * drops every smsx table, leaves them alone.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "paths.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper helper = null;
	/**
	 * Open handles: one for each getHelper call not yet matched by a close.
	 */
	private final static AtomicInteger usageCounter = new AtomicInteger( 0 );

	public static synchronized DatabaseHelper getHelper(Context context) {
		if ( helper == null ) {
			helper = new DatabaseHelper( context );
		}
		usageCounter.incrementAndGet();
		return helper;
	}

	// only really closes once every getHelper() caller has released it
	public void close() {
		// Locks the same class monitor as the static synchronized getHelper, so a close cannot
		// interleave with a getHelper. Example: after two getHelper calls, the first close leaves
		// 1 and the second reaches 0 and closes.
		synchronized ( DatabaseHelper.class ) {
			if ( usageCounter.decrementAndGet() == 0 ) {
				super.close();
				helper = null;
			}
		}
	}

	public DatabaseHelper(Context context) {
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable( connectionSource, PathEntry.class );
		} catch (SQLException e) {
			Log.e( DatabaseHelper.class.getName(), "Can't create database", e );
			// Table creation failing is turned into an unchecked error, so opening the database
			// fails instead of running without the table.
			throw new RuntimeException( e );
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// An upgrade keeps no rows: the table is dropped if present and recreated empty.
			TableUtils.dropTable( connectionSource, PathEntry.class, true );
			onCreate( db, connectionSource );
		} catch (SQLException e) {
			Log.e( DatabaseHelper.class.getName(), "Can't drop databases", e );
			throw new RuntimeException( e );
		}
	}

	public Dao<PathEntry, String> getPathEntryDao() throws SQLException {
		return getDao( PathEntry.class );
	}
}
