/*
 * Runs a bound Android service that loads a JSON export from local storage into the app's ORMLite
 * tables on a background thread. onCreate starts one worker thread, which polls every second until
 * runImport asks for a run, then calls importJsonData. An import compares the file's timestamp
 * with the stored "timestamp" setting, and rebuilds the tables only when they differ. It then
 * fills the tables section by section, writing the timestamp setting last. Bound clients start
 * runs and read progress counters that the worker thread updates. onDestroy stops the loop and
 * waits for the worker before destroying the shared helper.
 */
package com.obnolio.smsx.dashboard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.obnolio.smsx.dashboard.db.SmsxDatabaseHelper;
import com.obnolio.smsx.dashboard.helper.ContextHelper;
import com.obnolio.smsx.dashboard.model.SmsxAddress;
import com.obnolio.smsx.dashboard.model.SmsxAppointment;
import com.obnolio.smsx.dashboard.model.SmsxCompanyProfile;
import com.obnolio.smsx.dashboard.model.SmsxExhibitor;
import com.obnolio.smsx.dashboard.model.SmsxFloorplan;
import com.obnolio.smsx.dashboard.model.SmsxHall;
import com.obnolio.smsx.dashboard.model.SmsxNews;
import com.obnolio.smsx.dashboard.model.SmsxNomenclature;
import com.obnolio.smsx.dashboard.model.SmsxNomenclatureExhibitor;
import com.obnolio.smsx.dashboard.model.SmsxNomenclatureLocale;
import com.obnolio.smsx.dashboard.model.SmsxSetting;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.JsonReader;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows for updates of dashboard content via json object
 */
public class DataImportService extends Service {
	private static final String TAG = "DataImportService";
	/**
	 * Polling period in milliseconds for the worker loop between checks for a requested import.
	 */
	private static long UPDATE_INTERVAL = 1000;
	/**
	 * Pause in milliseconds taken every 512 imported rows so other threads get CPU time during a
	 * long import.
	 */
	private static long ROOM_TO_BREATHE_INTERVAL = 100;

	/**
	 * Handed to every binding client so that, in the same process, it can reach this service
	 * object and call its methods directly.
	 */
	private final IBinder localBinder = new LocalBinder();

	/**
	 * Created in onCreate and used by the worker thread for paths and the database helper, so it
	 * must outlive the worker; onDestroy joins the thread before destroying it.
	 */
	protected ContextHelper helper;

	private UpdateRunner updateRunner;
	private Thread updateThread;

	@Override
	public void onCreate() {
		/*
		 * create helper here. Service manages destroying the helper.
		 */
		this.helper = new ContextHelper(this);

		// One runner holds both the loop state and the progress counters read through the getters
		// below.
		updateRunner = new UpdateRunner();

		// A single long-lived thread serves every import request; requests only set a flag that
		// this thread picks up.
		updateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Background priority keeps a large import from competing with the UI thread.
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				updateRunner.run();
			}
		});
		updateThread.start();
		Log.i(TAG, "Service runner task started");
	}

	@Override
	public void onDestroy() {
		// This sets a flag and cuts the worker's wait short. The worker thread exits after its
		// current import, and only then is the helper it uses destroyed.
		updateRunner.close();
		// Interrupting wakes the worker from its sleep, so shutdown does not wait for the rest of
		// the one-second interval.
		updateThread.interrupt();
		try {
			// Waiting here keeps the helper alive until the worker has stopped using it.
			updateThread.join();
		} catch (InterruptedException e) {
		}

		helper.onDestroy();

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	/**
	 * Before the file has been read in a run, formalSize is Long.MAX_VALUE, so this reports a huge
	 * pending count rather than zero.
	 */
	public Long getCountPending() {
		return updateRunner.getFormalSize() - updateRunner.getFormalOffset();
	}

	public Long getCountDone() {
		return updateRunner.getFormalOffset();
	}

	public Long getCountTotal() {
		return updateRunner.getFormalSize();
	}

	/**
	 * True only after a finished run whose importJsonData returned false; runImport clears it.
	 */
	public boolean getImportFailed() {
		return updateRunner.importHadErrors;
	}

	/**
	 * Only records the request; the worker starts the import within about one polling interval.
	 */
	public synchronized void runImport() {
		updateRunner.runImport();
	}

	/**
	 * Binding returns the service instance itself, so callers use plain method calls rather than
	 * IPC.
	 */
	public class LocalBinder extends Binder {
		public DataImportService getService() {
			return DataImportService.this;
		}
	}

	/**
	 * used from external components to load local content into database
	 * 
	 */
	public class UpdateRunner implements Runnable {

		/**
		 * Set once by close; the loop checks it before each pass and before sleeping.
		 */
		protected boolean shouldStop = false;

		// running the run() loop:
		private boolean shouldRun = false;
		// result of last run
		protected boolean importHadErrors = false;

		// used for progress UI
		protected long formalSize = 0;
		/**
		 * Progress counter advanced by one per imported row and held below formalSize until the
		 * run ends.
		 */
		protected long formalOffset = 0;

		public long getFormalSize() {
			return formalSize;
		}

		public long getFormalOffset() {
			return formalOffset;
		}

		@Override
		public void run() {
			Log.i(TAG, "Service runner...");

			// Each pass runs at most one import and then sleeps, so a request is served within
			// about UPDATE_INTERVAL ms.
			while (!isClosing()) {
				if (shouldRun) {
					// The request is taken before the run, so one made during it runs next.
					synchronized (this) {
						shouldRun = false;
					}
					// Runs outside the lock so runImport and the progress getters are not blocked
					// for the length of the import.
					boolean imported = importJsonData();
					synchronized (this) {
						// A request made during the run keeps its reset flags and progress.
						if (!shouldRun) {
							// Setting formalOffset to formalSize makes pending drop to zero even
							// after a failure, including when formalSize was still Long.MAX_VALUE
							// because the file could not be read.
							importHadErrors = !imported;
							formalOffset = formalSize;
						}
					}
				}
				// The interrupt from onDestroy ends this sleep early, and the loop condition then
				// sees the close flag.
				try {
					if (!isClosing()) {
						Thread.sleep(UPDATE_INTERVAL);
					}
				} catch (InterruptedException e) {
				}

			}
		}

		/**
		 * Called once per top-level JSON row. The count tracks rows rather than bytes, while
		 * formalSize is only an estimate from file size.
		 */
		private void updateFormalOffsetAndSleepSometimes() {
			formalOffset += 1;
			// The clamp keeps the counter one below formalSize, so progress never shows complete
			// until run() sets it. Example: formalSize 300 and 400 rows leave the offset at 299
			// until the run finishes.
			formalOffset = Math.min(formalOffset, formalSize - 1);
			try {
				// With formalSize 2000, the thread pauses when the offset reaches 512, 1024 and
				// 1536.
				if (formalOffset != formalSize && formalOffset % 512 == 0) {
					Thread.sleep(ROOM_TO_BREATHE_INTERVAL);
				}
			} catch (InterruptedException e) {
			}

		}

		/**
		 * Returns true on success or when the stored timestamp already matches, and false on any
		 * read, JSON or database failure. Sections are imported in a fixed order.
		 */
		public boolean importJsonData() {
			long start = System.currentTimeMillis();
			SmsxDatabaseHelper dbHelper = helper.getSmsxDatabaseHelper();
			JSONObject importData;
			try {
				// The file name is mapped through the helper's hash to find the local copy under
				// the storage root.
				File importFile = new File(Config.STORAGE_ROOT
						+ helper.hashForLocalPath(Config.smsxJsonFile));
				importData = new JsonReader(importFile).getJson();
				// Rough row estimate of one row per 100 bytes. Example: a 250000-byte file gives
				// 2500 progress units.
				this.formalSize = importFile.length() / 100;
			} catch (Exception e) {
				return false;
			}
			try {

				// The timestamp is compared in its string form with the stored setting value.
				// Example: 1234 matches a stored "1234".
				final Integer ts = importData.getInt("timestamp");
				final Dao<SmsxSetting, Long> sDao = dbHelper
						.getSmsxDao(SmsxSetting.class);
				SmsxSetting oldTsSetting = dbHelper.queryFirstForEq(sDao,
						"key", "timestamp");
				// A missing setting also triggers a full rebuild. Because the setting is written
				// only at the end, a run that failed partway leaves no match, and the next request
				// rebuilds again.
				if (oldTsSetting == null
						|| !ts.toString().equals(oldTsSetting.getValue())) {

					// Tables are dropped and recreated before any row is written, so each import
					// starts from empty tables rather than merging into old rows.
					dbHelper.dropAllTables(dbHelper.getConnectionSource());
					dbHelper.createAllTables(dbHelper.getConnectionSource());

				} else {
					Log.i(SmsxDatabaseHelper.class.getName(),
							"unchanged content, same ts, bailing out.");
					// Returning true here leaves importHadErrors false and the existing rows
					// untouched.
					return true;
				}

				// DAOs are fetched after the tables are recreated and are captured by the batch
				// callables below.
				final Dao<SmsxExhibitor, Long> exDao = dbHelper
						.getSmsxDao(SmsxExhibitor.class);
				final Dao<SmsxFloorplan, Long> fpDao = dbHelper
						.getSmsxDao(SmsxFloorplan.class);
				final Dao<SmsxAddress, Long> adDao = dbHelper
						.getSmsxDao(SmsxAddress.class);
				final Dao<SmsxHall, Long> hDao = dbHelper
						.getSmsxDao(SmsxHall.class);
				final Dao<SmsxNews, Long> newsDao = dbHelper
						.getSmsxDao(SmsxNews.class);
				final Dao<SmsxAppointment, Long> appDao = dbHelper
						.getSmsxDao(SmsxAppointment.class);
				final Dao<SmsxCompanyProfile, Long> cpDao = dbHelper
						.getSmsxDao(SmsxCompanyProfile.class);
				final Dao<SmsxNomenclature, Long> nDao = dbHelper
						.getSmsxDao(SmsxNomenclature.class);
				final Dao<SmsxNomenclatureExhibitor, Long> neDao = dbHelper
						.getSmsxDao(SmsxNomenclatureExhibitor.class);
				final Dao<SmsxNomenclatureLocale, Long> nlDao = dbHelper
						.getSmsxDao(SmsxNomenclatureLocale.class);

				final JSONArray halls = importData.getJSONArray("hall");
				// Each section runs its creates inside one callBatchTasks call to batch the many
				// inserts. A JSONException thrown inside aborts the whole import.
				dbHelper.getSmsxDao(SmsxHall.class).callBatchTasks(
						new Callable<SmsxHall>() {
							@Override
							public SmsxHall call() throws Exception {
								// dummy hall entry for displaying the
								// legend

								SmsxHall sLegend = new SmsxHall();
								// The extra row created before the real halls points to a local
								// legend page and uses a different controller type from the halls.
								sLegend.setObjectInfo("local://html/legend/index-#locale#.html");
								sLegend.setFollowingControllerType(6);
								hDao.create(sLegend);

								for (int i = 0; i < halls.length(); i++) {
									final JSONArray hall = halls
											.getJSONArray(i);
									final SmsxHall sHall = new SmsxHall();

									sHall.setHallSysName(hall.getString(0));
									// A code without a dot gets ".X" appended, then is left-padded
									// with zeros to four characters. Examples: "5" becomes "05.X",
									// "12" becomes "12.X", and "3.1" becomes "03.1".
									String objInfo = hall.getString(0).trim();
									objInfo = objInfo.contains(".") ? objInfo
											: objInfo + ".X";

									while (objInfo.length() < 4) {
										objInfo = "0" + objInfo;
									}

									sHall.setObjectInfo(objInfo);
									sHall.setFollowingControllerType(12);

									final JSONArray hallCoords = hall
											.getJSONArray(1);
									sHall.setCoordX1(hallCoords.getInt(0));
									sHall.setCoordY1(hallCoords.getInt(1));
									sHall.setCoordX2(hallCoords.getInt(2));
									sHall.setCoordY2(hallCoords.getInt(3));

									hDao.create(sHall);

									updateFormalOffsetAndSleepSometimes();
								}
								return null;
							}
						});

				Log.i(TAG, "init  done, took ms: "
						+ (System.currentTimeMillis() - start));

				start = System.currentTimeMillis();

				final JSONArray exhibitors = importData
						.getJSONArray("exhibitor");
				dbHelper.getSmsxDao(SmsxExhibitor.class).callBatchTasks(
						new Callable<SmsxExhibitor>() {
							@Override
							public SmsxExhibitor call() throws Exception {
								// Exhibitor rows are positional arrays: index 0 id, 2 name, 3
								// logo, 4 stand objects, 5 to 8 contact arrays, 9 and 11 flags.
								// Index 1 and index 10 are not read.
								for (int i = 0; i < exhibitors.length(); i++) {
									final JSONArray exh = exhibitors
											.getJSONArray(i);
									final SmsxExhibitor sExh = new SmsxExhibitor();
									sExh.setExhibitorId(exh.getInt(0));

									sExh.setName(exh.getString(2));
									sExh.setLogo(exh.getString(3));

									// Each contact field keeps only the first entry of its array.
									// A missing array or empty array throws JSONException, and the
									// catch leaves the field unset.
									try {
										sExh.setPhone(exh.getJSONArray(5)
												.getString(0));
									} catch (JSONException e) {
										// skip empty values, so null will
										// apply
									}

									try {
										sExh.setFax(exh.getJSONArray(6)
												.getString(0));
									} catch (JSONException e) {
										// skip empty values, so null will
										// apply
									}

									try {
										sExh.setEmail(exh.getJSONArray(7)
												.getString(0));
									} catch (JSONException e) {
										// skip empty values, so null will
										// apply
									}

									try {
										sExh.setInternet(exh.getJSONArray(8)
												.getString(0));
									} catch (JSONException e) {
										// skip empty values, so null will
										// apply
									}

									sExh.setNewsAvail(exh.getBoolean(9));
									sExh.setProductAvail(exh.getBoolean(11));

									exDao.create(sExh);

									// One floorplan row is created per stand object. These rows
									// receive coordinates later in the floorplan section, which
									// depends on this order.
									final JSONArray fpInfos = exh
											.getJSONArray(4);
									for (int j = 0; j < fpInfos.length(); j++) {
										final JSONObject fp = fpInfos
												.getJSONObject(j);

										final SmsxFloorplan sFp = new SmsxFloorplan();
										sFp.setExhibitorId(exh.getInt(0));
										sFp.setHallSysName(fp
												.getString("halleId"));
										sFp.setStandOrderNumber(fp
												.getString("standAuftragsNr"));
										sFp.setStand(fp.getString("standNr"));
										sFp.setActive(fp.getBoolean("isActive"));

										fpDao.create(sFp);
									}
									// Progress advances once per exhibitor, however many stands it
									// has.
									updateFormalOffsetAndSleepSometimes();
								}

								return null;
							}
						});

				Log.i(TAG, "exhibitor done, took ms: "
						+ (System.currentTimeMillis() - start));

				start = System.currentTimeMillis();

				final JSONArray floorplanInfos = importData
						.getJSONArray("floorplan");
				dbHelper.getSmsxDao(SmsxFloorplan.class).callBatchTasks(
						new Callable<SmsxFloorplan>() {
							@Override
							public SmsxFloorplan call() throws Exception {
								for (int i = 0; i < floorplanInfos.length(); i++) {
									final JSONArray fp = floorplanInfos
											.getJSONArray(i);

									HashMap<String, Object> searchMap = new HashMap<String, Object>();
									// Unlike the other sections, a bad row here is logged by index
									// and skipped instead of aborting the import.
									try {
										searchMap.put("exhibitorId",
												fp.getInt(0));
										searchMap.put("hallSysName",
												fp.getString(2));
										searchMap.put("stand",
												fp.getString(3));

										// The row is found by exhibitor id, hall name and stand,
										// which must equal the values stored during the exhibitor
										// import. Unmatched rows are logged and not created.
										SmsxFloorplan existingFp = dbHelper
												.queryFirstForFieldValues(fpDao,
														searchMap);
										if (existingFp != null) {
											// The coordinate array is stored as one
											// comma-separated string. Example: [10,20,30] becomes
											// "10,20,30".
											existingFp.setCoords(fp.getJSONArray(
													4).join(","));
											fpDao.update(existingFp);
										} else {
											Log.w(TAG,
													"SmsxFloorplan not found for importing coords, seems to have been missing on exhibitor import "
															+ fp.getInt(0)
															+ " "
															+ fp.getString(3));
										}
									} catch (JSONException e) {
										Log.w(TAG,
												"SmsxFloorplan not importable, JsonException ,index in json: "
														+ i);
									}
									updateFormalOffsetAndSleepSometimes();
								}

								return null;
							}
						});

				Log.i(TAG, "floorplan done, took ms: "
						+ (System.currentTimeMillis() - start));

				start = System.currentTimeMillis();

				final JSONArray addressInfos = importData
						.getJSONArray("address");
				dbHelper.getSmsxDao(SmsxAddress.class).callBatchTasks(
						new Callable<SmsxAddress>() {
							@Override
							public SmsxAddress call() throws Exception {
								for (int i = 0; i < addressInfos.length(); i++) {
									final JSONArray addressInfo = addressInfos
											.getJSONArray(i);

									final SmsxAddress address = new SmsxAddress();
									// Address arrays are read at indices 1 and 3 to 8; indices 0
									// and 2 are not used.
									address.setExhibitorId(addressInfo
											.getInt(1));
									address.setLocaleId(addressInfo.getInt(3));
									address.setStreet(addressInfo.getString(4));
									address.setZip(addressInfo.getString(5));
									address.setCity(addressInfo.getString(6));
									address.setCountryDe(addressInfo
											.getString(7));
									address.setCountryEn(addressInfo
											.getString(8));

									adDao.create(address);

									updateFormalOffsetAndSleepSometimes();
								}

								return null;
							}
						});

				Log.i(TAG, "address done, took ms: "
						+ (System.currentTimeMillis() - start));

				start = System.currentTimeMillis();

				final JSONArray companyProfiles = importData
						.getJSONArray("firmProfile");
				dbHelper.getSmsxDao(SmsxCompanyProfile.class).callBatchTasks(
						new Callable<SmsxCompanyProfile>() {
							@Override
							public SmsxCompanyProfile call() throws Exception {
								for (int i = 0; i < companyProfiles.length(); i++) {
									final JSONArray companyProfile = companyProfiles
											.getJSONArray(i);
									final SmsxCompanyProfile comp = new SmsxCompanyProfile();
									comp.setLocaleId(companyProfile.getInt(0));
									comp.setExhibitorId(companyProfile
											.getInt(1));
									comp.setText(companyProfile.getString(4));
									comp.setTitle(companyProfile.getString(3));
									// A blank picture field is stored as null rather than as an
									// empty string.
									comp.setPicture("".equals(companyProfile
											.getString(6)) ? null
											: companyProfile.getString(6));
									comp.setCaption(companyProfile
											.getString(5));

									cpDao.create(comp);

									updateFormalOffsetAndSleepSometimes();
								}

								return null;
							}
						});

				Log.i(TAG, "profiles done, took ms: "
						+ (System.currentTimeMillis() - start));

				start = System.currentTimeMillis();

				final JSONArray newsInfos = importData.getJSONArray("news");
				dbHelper.getSmsxDao(SmsxNews.class).callBatchTasks(
						new Callable<SmsxNews>() {
							@Override
							public SmsxNews call() throws Exception {
								for (int i = 0; i < newsInfos.length(); i++) {
									final JSONArray newsInfo = newsInfos
											.getJSONArray(i);
									final SmsxNews news = new SmsxNews();
									news.setExhibitorId(newsInfo.getInt(0));
									news.setLocaleId(newsInfo.getInt(3));
									news.setPicture(newsInfo.getString(6));
									news.setCaption(newsInfo.getBoolean(5));
									news.setText(newsInfo.getString(7));
									news.setTitle(newsInfo.getString(4));

									newsDao.create(news);

									updateFormalOffsetAndSleepSometimes();
								}

								return null;
							}
						});

				Log.i(TAG, "infos done, took ms: "
						+ (System.currentTimeMillis() - start));

				start = System.currentTimeMillis();
				final JSONArray appointmentInfoss = importData
						.getJSONArray("appointment");

				dbHelper.getSmsxDao(SmsxAppointment.class).callBatchTasks(
						new Callable<SmsxAppointment>() {

							@Override
							public SmsxAppointment call() throws Exception {

								for (int i = 0; i < appointmentInfoss.length(); i++) {
									final JSONArray appointmentInfo = appointmentInfoss
											.getJSONArray(i);

									SmsxAppointment app = new SmsxAppointment();

									// index 0 (appointmentId) is skipped
									app.setExhibitorId(appointmentInfo.getInt(9));
									// Seconds are converted to milliseconds in long arithmetic, so
									// large values do not overflow int. Example: 60 becomes 60000.
									app.setStartDate(appointmentInfo.getInt(1) * 1000L);
									app.setEndDate(appointmentInfo.getInt(2) * 1000L);
									// Any value other than "0", after trimming and lower-casing,
									// marks the appointment as all-day. Example: "1" or "true"
									// gives true and " 0 " gives false.
									app.setAllDay(!appointmentInfo.getString(8)
											.toLowerCase().trim().equals("0"));
									app.setTitle(appointmentInfo.getString(5));
									app.setDescription(appointmentInfo
											.getString(6));
									app.setContact(appointmentInfo.getString(7));
									app.setCompany(appointmentInfo.getString(3));
									app.setPlace(appointmentInfo.getString(4));

									appDao.create(app);

									updateFormalOffsetAndSleepSometimes();
								}
								return null;
							}

						});

				Log.i(TAG, "appointments done, took ms: "
						+ (System.currentTimeMillis() - start));

				start = System.currentTimeMillis();
				final JSONArray nomenclatures = importData
						.getJSONArray("nomenclature");

				dbHelper.getSmsxDao(SmsxNomenclature.class).callBatchTasks(
						new Callable<SmsxNomenclature>() {

							@Override
							public SmsxNomenclature call() throws Exception {

								for (int i = 0; i < nomenclatures.length(); i++) {
									final JSONArray nomenclature = nomenclatures
											.getJSONArray(i);

									SmsxNomenclature nomen = new SmsxNomenclature();

									nomen.setNomenclatureId(nomenclature
											.getInt(0));
									nomen.setPkz(nomenclature.getString(1));
									nomen.setSort(nomenclature.getString(2));
									nomen.setCount(nomenclature.getInt(3));

									nDao.create(nomen);

									updateFormalOffsetAndSleepSometimes();
								}
								return null;

							}

						});

				Log.i(TAG, "nomenclature done, took ms: "
						+ (System.currentTimeMillis() - start));

				start = System.currentTimeMillis();
				final JSONArray nomenclatureLangs = importData
						.getJSONArray("nomenclatureLang");

				dbHelper.getSmsxDao(SmsxNomenclatureLocale.class)
						.callBatchTasks(
								new Callable<SmsxNomenclatureLocale>() {

									@Override
									public SmsxNomenclatureLocale call()
											throws Exception {

										for (int i = 0; i < nomenclatureLangs
												.length(); i++) {
											final JSONArray nomenclatureLang = nomenclatureLangs
													.getJSONArray(i);

											SmsxNomenclatureLocale nomenLang = new SmsxNomenclatureLocale();

											nomenLang
													.setNomenclatureId(nomenclatureLang
															.getInt(0));
											nomenLang.setLocaleId(nomenclatureLang
													.getInt(1));
											nomenLang.setText(nomenclatureLang
													.getString(2));

											nlDao.create(nomenLang);

											updateFormalOffsetAndSleepSometimes();
										}
										return null;

									}

								});

				Log.i(TAG, "nomenlang done, took ms: "
						+ (System.currentTimeMillis() - start));

				start = System.currentTimeMillis();
				final JSONArray nomenclatureExhs = importData
						.getJSONArray("nomenclatureExhibitor");

				dbHelper.getSmsxDao(SmsxNomenclatureExhibitor.class)
						.callBatchTasks(
								new Callable<SmsxNomenclatureExhibitor>() {

									@Override
									public SmsxNomenclatureExhibitor call()
											throws Exception {

										for (int i = 0; i < nomenclatureExhs
												.length(); i++) {
											final JSONArray nomenclatureExh = nomenclatureExhs
													.getJSONArray(i);

											SmsxNomenclatureExhibitor nomenExh = new SmsxNomenclatureExhibitor();

											nomenExh.setNomenclatureId(nomenclatureExh
													.getInt(0));
											nomenExh.setExhibitorId(nomenclatureExh
													.getInt(1));

											neDao.create(nomenExh);

											updateFormalOffsetAndSleepSometimes();
										}
										return null;

									}

								});

				Log.i(TAG, "nomenex done, took ms: "
						+ (System.currentTimeMillis() - start));

				start = System.currentTimeMillis();

				final JSONArray infos = importData.getJSONArray("info");
				// Each info pair becomes one setting row, with the key turned into a string
				// whatever its JSON type.
				for (int i = 0; i < infos.length(); i++) {
					final JSONArray info = infos.getJSONArray(i);
					sDao.create(new SmsxSetting(info.get(0).toString(), info
							.getString(1))); // 42 => "42"
				}
				// Written after every section has succeeded, so a matching timestamp means the
				// last import completed.
				sDao.create(new SmsxSetting("timestamp", ts.toString())); // ensure
																			// freshness
																			// when
																			// import
																			// succeeds

			} catch (SQLException e) {
				// All three handlers log and return false. Tables rebuilt before the failure are
				// not restored, and with no timestamp written the next request rebuilds them.
				Log.e(SmsxDatabaseHelper.class.getName(), e.getMessage(), e);
				return false;
			} catch (JSONException e) {
				Log.e(SmsxDatabaseHelper.class.getName(), e.getMessage(), e);
				return false;
			} catch (Exception e) {
				Log.e(SmsxDatabaseHelper.class.getName(), e.getMessage(), e);
				return false;
			}
			return true;
		}

		/**
		 * Resets the result and progress as a new request. formalSize is set to Long.MAX_VALUE
		 * until the file is read, so no stale total shows as complete.
		 */
		public synchronized void runImport() {
			this.shouldRun = true;
			this.importHadErrors = false;
			this.formalOffset = 0;
			this.formalSize = Long.MAX_VALUE;
		}

		/**
		 * Takes effect at the loop's next check and does not stop an import in progress.
		 */
		public synchronized void close() {
			shouldStop = true;
		}

		/**
		 * Synchronized so the worker reads the flag set by close on the service's thread.
		 */
		protected synchronized boolean isClosing() {
			return shouldStop;
		}
	}
}
