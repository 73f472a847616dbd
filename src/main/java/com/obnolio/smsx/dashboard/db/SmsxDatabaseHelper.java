/*
 * Opens the app's SQLite database through ORMLite and hands out one shared helper, whose real
 * close waits until each getHelper call has been balanced by close. Creation builds twelve model
 * tables, and an upgrade drops and recreates them all, so stored rows, favourites included, do not
 * survive it. Queries go two ways: DAO lookups plus a list iterator chosen by model class name,
 * and raw SQL over the nomenclature tables, where a category's sort string is a prefix of its
 * descendants' sort strings. Favourite entries are found, added and removed by object id together
 * with controller type.
 */
package com.obnolio.smsx.dashboard.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obnolio.smsx.dashboard.model.SmsxAddress;
import com.obnolio.smsx.dashboard.model.SmsxAppointment;
import com.obnolio.smsx.dashboard.model.SmsxCompanyProfile;
import com.obnolio.smsx.dashboard.model.SmsxExhibitor;
import com.obnolio.smsx.dashboard.model.SmsxFaventry;
import com.obnolio.smsx.dashboard.model.SmsxFloorplan;
import com.obnolio.smsx.dashboard.model.SmsxHall;
import com.obnolio.smsx.dashboard.model.SmsxNews;
import com.obnolio.smsx.dashboard.model.SmsxNomenclature;
import com.obnolio.smsx.dashboard.model.SmsxNomenclatureExhibitor;
import com.obnolio.smsx.dashboard.model.SmsxNomenclatureLocale;
import com.obnolio.smsx.dashboard.model.SmsxSetting;
import com.obnolio.smsx.dashboard.support.Config;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SmsxDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "SmsxDatabaseHelper";

	private static final String DATABASE_NAME = "smsx.db";
	private static final int DATABASE_VERSION = 3628;

	/**
	 * Created lazily under the class lock and cleared by close when the count of unbalanced
	 * getHelper calls reaches zero, so the next getHelper builds a new one.
	 */
	private static SmsxDatabaseHelper helper = null;
	private final static AtomicInteger usageCounter = new AtomicInteger( 0 );
	

	public static synchronized SmsxDatabaseHelper getHelper(Context context) {
		
		if ( helper == null) {
			helper = new SmsxDatabaseHelper( context);				
		}
		// Counted on every call, including the one that created the helper, so each caller must
		// call close exactly once.
		usageCounter.incrementAndGet();
		return helper;
	}
	
	// only really closes once every getHelper() caller has released it
	public void close() {
		// Balances getHelper(); a close() without a matching getHelper() drives the counter below
		// zero so the helper never closes. It holds getHelper()'s lock, so no helper is handed out
		// while it is being closed.
		synchronized (SmsxDatabaseHelper.class) {
			if(usageCounter.decrementAndGet() == 0) {
				super.close();
				helper = null;
			}
		}
	}

	public SmsxDatabaseHelper(Context context) {
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {			
			Log.i( SmsxDatabaseHelper.class.getName(), "onCreate" );
			createAllTables(connectionSource);
		} catch (SQLException e) {
			Log.e( SmsxDatabaseHelper.class.getName(), "Can't create database", e );
			// Rethrown unchecked because the overridden callback cannot declare SQLException, so
			// opening the database fails.
			throw new RuntimeException( e );
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		try {
			Log.i( SmsxDatabaseHelper.class.getName(), "onUpgrade" );
			// Tables are dropped, not migrated, whatever oldVersion is; errors are ignored, so
			// tables that do not exist are skipped.
			dropAllTables( connectionSource );
			onCreate( db, connectionSource );
		} catch (SQLException e) {
			Log.e( SmsxDatabaseHelper.class.getName(), "Can't drop databases", e );
			throw new RuntimeException( e );
		}

	}
	

	/**
	 * Lists the same classes as createAllTables; a model added to only one list leaves an upgrade
	 * dropping a table it never recreates, or creating one that still exists.
	 */
	public void dropAllTables(ConnectionSource connectionSource) throws SQLException {
		TableUtils.dropTable( connectionSource, SmsxAddress.class, true );
		TableUtils.dropTable( connectionSource, SmsxAppointment.class, true );
		TableUtils.dropTable( connectionSource, SmsxCompanyProfile.class, true );
		TableUtils.dropTable( connectionSource, SmsxExhibitor.class, true );		
		TableUtils.dropTable( connectionSource, SmsxFloorplan.class, true );
		TableUtils.dropTable( connectionSource, SmsxHall.class, true );
		TableUtils.dropTable( connectionSource, SmsxNews.class, true );
		TableUtils.dropTable( connectionSource, SmsxNomenclature.class, true );
		TableUtils.dropTable( connectionSource, SmsxNomenclatureExhibitor.class, true );
		TableUtils.dropTable( connectionSource, SmsxNomenclatureLocale.class, true );
		TableUtils.dropTable( connectionSource, SmsxSetting.class, true );
		TableUtils.dropTable( connectionSource, SmsxFaventry.class, true );	
	}

	public void createAllTables(ConnectionSource connectionSource) throws SQLException {

		TableUtils.createTable( connectionSource, SmsxAddress.class );
		TableUtils.createTable( connectionSource, SmsxAppointment.class );
		TableUtils.createTable( connectionSource, SmsxCompanyProfile.class );
		TableUtils.createTable( connectionSource, SmsxExhibitor.class );		
		TableUtils.createTable( connectionSource, SmsxFloorplan.class );
		TableUtils.createTable( connectionSource, SmsxHall.class );
		TableUtils.createTable( connectionSource, SmsxNews.class );
		TableUtils.createTable( connectionSource, SmsxNomenclature.class );
		TableUtils.createTable( connectionSource, SmsxNomenclatureExhibitor.class );
		TableUtils.createTable( connectionSource, SmsxNomenclatureLocale.class );
		TableUtils.createTable( connectionSource, SmsxSetting.class );
		TableUtils.createTable( connectionSource, SmsxFaventry.class );	
	}

	@SuppressWarnings("unchecked")
	public <D extends Dao<T, Long>, T> D getSmsxDao(Class<T> clazz) throws SQLException {
		// Unchecked cast: D is whatever the caller assigns the result to, and a wrong choice fails
		// only where it is used.
		return (D)getDao( clazz );
	}
	
	public <T>  T queryFirstForEq( Dao<T, Long> dao , String field, Object val) throws SQLException{		
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put( field , val);
		return queryFirstForFieldValues( dao, hm );		
		
	}
	public <T> T queryFirstForFieldValues( Dao<T, Long> dao, Map<String, Object> values ) throws SQLException {
		// Loads every match and keeps the first in DAO order; null means no match.
		List<T> list = dao.queryForFieldValues( values );
		if ( list != null && !list.isEmpty() ) {
			return list.iterator().next();
		}
		return null;
	}
	

	// virtualModelClass is "className" or, for appointments, "className#startDate#endDate"
	public CloseableIterator buildListQueryIterator( String virtualModelClass, String searchText) throws SQLException, ClassNotFoundException {
		// "…SmsxAppointment#1000#2000" splits into the class name and two bounds; an appointment
		// string with fewer parts fails on the index, and non-numeric bounds fail in parseLong.
		String[] virtualModelClassInfo = virtualModelClass.split( "#" );
			
		Class<?> modelClass = Class.forName( virtualModelClassInfo[0] );		
		Dao dao = getSmsxDao( modelClass );
		QueryBuilder<?, Long> qb = dao.queryBuilder();
		if (modelClass.equals( SmsxExhibitor.class )) {
			// Prefix match on the name; a null searchText becomes the literal prefix "null".
			qb.where().like( "name", searchText+"%");
		}else if (modelClass.equals( SmsxFaventry.class )) {
			qb.where().gt("_id", 0);
		}else if (modelClass.equals( SmsxHall.class )) {
			qb.where().gt("_id", 0);
		}else if (modelClass.equals( SmsxAppointment.class )) {
			String startDate = virtualModelClassInfo[1];
			String endDate = virtualModelClassInfo[2];
			// Both bounds are strict: with 1000 and 2000, an appointment from 1200 to 1800 is kept
			// but one starting at 1000 is not; earliest start first.
			qb.where().gt("startDate", Long.parseLong( startDate ) ).and().lt("endDate", Long.parseLong( endDate ));
			qb.orderBy( "startDate", true );
		}else if (modelClass.equals( SmsxNews.class )) {
			qb.where().eq( "localeId", Config.getCurrentLocaleId());
		}
		// Classes not named above get no where clause and list every row; the iterator holds an
		// open cursor the caller must close.
		CloseableIterator<?> iter = dao.iterator( qb.prepare() );
		
		return iter;
	}

	public Cursor getNomenCursor( SmsxNomenclature nomen, String searchText, int localeId ) throws SQLException{
		SQLiteDatabase db = getReadableDatabase();
		
		String sort = String.valueOf( nomen.getSort() );
		String search = String.valueOf( searchText );
		// Returns direct children of nomen: sort starts with the parent's, differs and is four
		// characters longer, e.g. "0102" gives "01020003". n2 is the child or any descendant, so a
		// child is kept if one of them has an exhibitor and the search prefix matches its text or
		// a descendant's. DISTINCT folds the repeated join rows. localeId is concatenated into the
		// SQL; the strings are bound.
		String sql = "select DISTINCT smsxNomenclature.*,smsxNomenclatureLocale.text,smsxNomenclature.count from smsxNomenclature " +
				" JOIN smsxNomenclatureLocale ON smsxNomenclatureLocale.nomenclatureId " +
				" = smsxNomenclature.nomenclatureId " +
				" AND smsxNomenclatureLocale.localeId = "+localeId+
				" JOIN smsxNomenclature n2 ON n2.sort LIKE smsxNomenclature.sort||'%' " +
				" JOIN smsxNomenclatureLocale l2 ON l2.nomenclatureId " +
				" = n2.nomenclatureId " +
				" AND l2.localeId = "+localeId+
				" JOIN smsxNomenclatureExhibitor ON smsxNomenclatureExhibitor.nomenclatureId = n2.nomenclatureId " +
				" JOIN smsxExhibitor ON smsxExhibitor.exhibitorId = smsxNomenclatureExhibitor.exhibitorId" +
				" WHERE smsxNomenclature.sort LIKE ?||'%' " +
				" AND smsxNomenclature.sort != ? " +
				" AND length(smsxNomenclature.sort) = length(?)+4" +
				" AND (smsxNomenclatureLocale.text LIKE ?||'%' " +
				" OR l2.text LIKE ?||'%')"+
				"ORDER BY smsxNomenclature.sort";
		// The caller owns and must close the cursor; a null searchText binds as the text "null".
		return db.rawQuery( sql, new String[] { sort, sort, sort, search, search } );
	}	

	public boolean nomenHasSubEntries(String sort) {
		SQLiteDatabase db = getReadableDatabase();
		
		// LEFT JOINs keep the entry's row even with nothing attached, so the last condition
		// decides: true if a longer sort starts with this one at any depth, or an exhibitor is
		// linked directly to this entry.
		String sql = "select 1 from smsxNomenclature " +
				" LEFT JOIN smsxNomenclature n2 ON " +
				"n2.sort LIKE smsxNomenclature.sort||'%' AND n2.sort != smsxNomenclature.sort " +
				" LEFT JOIN smsxNomenclatureExhibitor ON smsxNomenclatureExhibitor.nomenclatureId = smsxNomenclature.nomenclatureId " +
				" LEFT JOIN smsxExhibitor ON smsxExhibitor.exhibitorId = smsxNomenclatureExhibitor.exhibitorId" +
				" WHERE smsxNomenclature.sort = ? " +
				" AND (n2._id IS NOT NULL OR smsxExhibitor._id IS NOT NULL)";
				
		Cursor c = db.rawQuery( sql, new String[] { String.valueOf( sort ) } );
		boolean hasEntries = c.getCount()>0;
		c.close();
		return hasEntries;
	}

	public Cursor getNomenExhcursor( SmsxNomenclature nomen, String searchText, int localeId ) throws SQLException{
		SQLiteDatabase db = getReadableDatabase();
		
		// Exhibitors linked to nomen or any descendant, filtered by the linked category's text in
		// the locale, not by exhibitor name; DISTINCT lists each exhibitor once, by name, and the
		// caller closes the cursor.
		String sql = "select DISTINCT smsxExhibitor.* from smsxExhibitor " +
				" JOIN smsxNomenclatureExhibitor ON smsxNomenclatureExhibitor.exhibitorId = smsxExhibitor.exhibitorId " +
				" JOIN smsxNomenclature ON smsxNomenclatureExhibitor.nomenclatureId = smsxNomenclature.nomenclatureId " +
				" JOIN smsxNomenclatureLocale ON smsxNomenclatureLocale.nomenclatureId " +
				" = smsxNomenclature.nomenclatureId " +
				" AND smsxNomenclatureLocale.localeId = "+localeId+
				" WHERE smsxNomenclature.sort LIKE ?||'%' " +				
				" AND smsxNomenclatureLocale.text LIKE ?||'%'" +
				" ORDER BY smsxExhibitor.name";
		return db.rawQuery( sql, new String[] { String.valueOf( nomen.getSort() ), String.valueOf( searchText ) } );
	}

		public void setFavEntry(int id, int iLabs02Controller, String subtitle) throws SQLException {
			// Creates an entry only if none exists for this id and controller type; subtitle
			// becomes its description.
			if (checkFavEntry( id, iLabs02Controller)==null) {
				Dao<SmsxFaventry, Long> favDao = getSmsxDao( SmsxFaventry.class);
				SmsxFaventry entry = new SmsxFaventry();
				entry.setObjectId( id );
				entry.setFollowingControllerType( iLabs02Controller );
				entry.setDescription( subtitle );
				
				favDao.create( entry );
			}
		}
		
		public void delFavEntry( int id, int iLabs02Controller ) throws SQLException {
			// Deletes the first matching entry; with no match nothing happens.
			SmsxFaventry fe = checkFavEntry( id, iLabs02Controller);
			if ( fe != null) {
				Dao<SmsxFaventry, Long> favDao = getSmsxDao( SmsxFaventry.class);
				favDao.delete( fe );
			}
		}
		
		public boolean hasFavEntry(int id, int iLabs02Controller ) throws SQLException {
			SmsxFaventry entry = checkFavEntry( id,iLabs02Controller);
			return entry != null;
		}
		
		public SmsxFaventry checkFavEntry(int id, int iLabs02Controller ) throws SQLException {
			Dao<SmsxFaventry, Long> favDao = getSmsxDao( SmsxFaventry.class);
			HashMap<String, Object> values = new HashMap<String, Object>();
			// Keys must be the model's column names; both values must match for an entry to be
			// found.
			values.put("objectId", id);
			values.put("followingControllerType", iLabs02Controller);
			
			SmsxFaventry entry = queryFirstForFieldValues( favDao, values);
			return entry;
		}
}
