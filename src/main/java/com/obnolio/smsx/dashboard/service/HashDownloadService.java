package com.obnolio.smsx.dashboard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.obnolio.smsx.dashboard.helper.ContextHelper;
import com.obnolio.smsx.dashboard.model.PathEntry;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HashDownloadService extends Service {

	private final static String JSON_FILE_ENDING = "json";
	private final static String TAG = "HashDownloadService";
	private static long UPDATE_INTERVAL = 1000;
	private static long ROOM_TO_BREATHE_INTERVAL = 100;
	private UpdateRunner updateRunner;
	private Thread updateThread;
	private HashDownloadingRestAdapter restAdapter;
	private HashMap<Long, LinkedList<PathEntry>> resourcesToCheck;
	private HashMap<Long, LinkedList<PathEntry>> failedResources;
	private HashMap<Long, LinkedList<PathEntry>> completedResources;

	private final IBinder localBinder = new LocalBinder();

	protected ContextHelper helper;

	@Override
	public void onCreate() {
		helper = new ContextHelper(this);
		resourcesToCheck = new HashMap<Long, LinkedList<PathEntry>>();
		failedResources = new HashMap<Long, LinkedList<PathEntry>>();
		completedResources = new HashMap<Long, LinkedList<PathEntry>>();
		restAdapter = new HashDownloadingRestAdapter();
		updateRunner = new UpdateRunner();
		// spawn thread to avoid blocking of main thread
		updateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				updateRunner.run();
			}
		});
		updateThread.start();
		Log.i(TAG, "Service runner task started");
	}

	private void updatePathDb(PathEntry pe) {
		try {
			Dao<PathEntry, String> dao = helper.getDatabaseHelper()
					.getPathEntryDao();
			// delete the old entry, if there is one
			// to make sure there is no bogus info left
			PathEntry oldPe = dao.queryForId(pe.getLocalPath());
			// Any stored entry for this path is deleted before the new one is created, so no stale
			// data is left under that path.
			if (oldPe != null && oldPe.getMd5() != pe.getMd5()) {
				dao.delete(oldPe);
			}
			dao.create(pe);
		} catch (SQLException e) {
			Log.e(TAG, "Database exception", e);
		}
	}

	private void storeDownloadedIndexes(PathEntry pe,
			List<String> downloadedHashes) {
		if (pe.getType().equals(PathEntry.PathEntryType.DIRINDEX)) {
			try {
				moveDownloadedInfoToPe(pe);
				JsonReader r = new JsonReader(pe.getJsonInfo());
				JSONObject infoJson = r.getJson();
				// The base folder has an empty path, so its children get no leading slash. For
				// example "" + "a.txt" gives "a.txt", but "img" gives "img/a.txt".
				String addSlash = (pe.getLocalPath().length() > 0) ? "/" : "";
				if (infoJson != null) {
					JSONArray files = infoJson.getJSONArray("f");
					for (int i = 0; i < files.length(); i++) {
						JSONObject o = files.getJSONObject(i);
						// Only files whose hashes were in this download are stored as FILE
						// entries, one level shallower than the directory.
						if (downloadedHashes.contains(o.getString("m"))) {
							PathEntry peSub = new PathEntry(
									o.getString("m"), pe.getLocalPath()
											+ addSlash + o.getString("n"),
									PathEntry.PathEntryType.FILE,
									pe.getRecurseType(), pe.getDepth() - 1);
							updatePathDb(peSub);
							Log.w(TAG, "additional FILE hash processed "
									+ peSub.getMd5() + " for"
									+ peSub.getLocalPath());
						}
					}
				}
			} catch (IOException e) {
				Log.w(TAG, e.getMessage(), e);
			} catch (JSONException e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
		// The directory entry itself is stored even if parsing its index failed.
		updatePathDb(pe);
	}

	private void moveDownloadedInfoToPe(PathEntry pe) throws IOException {
		// The downloaded index is read from the storage root under its hash name, copied into the
		// entry as one string, and the file is deleted.
		File indexFile = new File(Config.STORAGE_ROOT + pe.getMd5());
		InputStream is = new FileInputStream(indexFile);
		StringBuilder sb = new StringBuilder();
		String line;
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			br.close();
		}
		pe.setJsonInfo(sb.toString());
		indexFile.delete();
	}

	@Override
	public void onDestroy() {
		// The runner stops after the item in hand; the helper goes only once it has stopped.
		updateRunner.close();
		updateThread.interrupt();
		try {
			updateThread.join();
		} catch (InterruptedException e) {
		}
		helper.onDestroy();
		super.onDestroy();
	}

	public class LocalBinder extends Binder {
		public HashDownloadService getService() {
			return HashDownloadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	public Long getCountFailed(long key) {
		synchronized (updateRunner) {
			if (failedResources.containsKey(key)) {
				return Long.valueOf(failedResources.get(key).size());
			}
		}
		return Long.valueOf(0);
	}

	public Long getCountPending(long key) {
		synchronized (updateRunner) {
			if (resourcesToCheck.containsKey(key)) {
				return Long.valueOf(resourcesToCheck.get(key).size());
			}
		}
		return Long.valueOf(0);
	}

	public Long getCountDone(long key) {
		synchronized (updateRunner) {
			if (completedResources.containsKey(key)) {
				return Long.valueOf(completedResources.get(key).size());
			}
		}
		return Long.valueOf(0);
	}

	public Long getCountTotal(long key) {
		// The total is done plus pending; failed entries are not counted.
		return getCountDone(key) + getCountPending(key);
	}

	public boolean resourceChecked(String res, long key) {
		// res is a local path, as entries are equal by path. Throws if the key was never added,
		// because the done list for it does not exist.
		return completedResources.get(key).contains(new PathEntry(res));
	}

	public void stopAll(long key) {
		updateRunner.clearPending(key);
		updateRunner.clearDone(key);
	}

	public synchronized void addResourceToCheck(long key, String localPath,
			String md5, PathEntry.PathEntryType type,
			PathEntry.PathEntryRecurseType recurseType, int depth) {
		PathEntry pe = new PathEntry(md5, localPath, type, recurseType, depth);
		updateRunner.addResourceToCheck(pe, key);
	}

	public List<PathEntry> processSubFoldersForNonSane(final PathEntry pe) {
		return processSubFoldersForNonSane(pe, true);
	}

	public List<PathEntry> processSubFoldersForNonSane(final PathEntry pe,
			final boolean updateMode) {
		List<PathEntry> failedEntries = new ArrayList<PathEntry>();
		// Without mounted or shared storage nothing can be checked, so the entry itself is
		// reported as failed.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)
				&& !Environment.MEDIA_SHARED.equals(state)) {
			Log.wtf(TAG, "sd not mounted or writeable in downloadPackage");
			failedEntries.add(pe);
			return failedEntries;
		}
		try {
			// The whole recursive check runs as one database batch, so the many entry updates are
			// written together.
			failedEntries = (List<PathEntry>) helper.getDatabaseHelper()
					.getPathEntryDao().callBatchTasks(new Callable<Object>() {
						public Object call() throws Exception {
							return _processSubFoldersForNonSane(pe, updateMode);
						}
					});
		} catch (Exception e) {
			Log.w(TAG,
					"processSubFoldersForNonSane batch exception "
							+ e.toString());
			// If the batch throws, the entry itself is added to the results, so the caller queues
			// it again.
			failedEntries.add(pe);
		}
		return failedEntries;
	}

	private List<PathEntry> _processSubFoldersForNonSane(final PathEntry pe,
			final boolean updateMode) {
		Log.wtf(TAG, "#####" + pe.getLocalPath());
		List<PathEntry> failedEntries = new ArrayList<PathEntry>();
		// A depth of zero or less means nothing below this entry is checked, and an empty list
		// (sane) is returned.
		if (pe.getDepth() > 0) {
			if (pe.getMd5() == null) {
				Log.wtf(TAG, "hash empty, NOT SANE, SHOULD NOT HAPPEN");
				failedEntries.add(pe);
			} else {
				PathEntry oldPe = helper.ensuredPathEntryByHashPath(
						pe.getMd5(), pe.getLocalPath());
				if (oldPe == null) {
					Log.wtf(TAG, "PathEntry not avail in isDownloadFolderSane "
							+ pe.getLocalPath() + ", hash " + pe.getMd5());
					failedEntries.add(pe);
				} else {
					if (updateMode) {
						Log.i(TAG,
								"updating hashtime of PathEntry in isDownloadFolderSane "
										+ pe.getLocalPath() + ", hash "
										+ pe.getMd5());
						// In update mode the stored entry is written back through the same
						// delete-then-create path; its hash stays the same.
						oldPe.setMd5(oldPe.getMd5());
						updatePathDb(oldPe);
					}
					String json = oldPe.getJsonInfo();
					if (json == null) {
						Log.wtf(TAG,
								"PathEntry's info json empty in isDownloadFolderSane "
										+ pe.getLocalPath()
										+ ", hash "
										+ pe.getMd5());
						failedEntries.add(pe);
					} else {
						JsonReader r = new JsonReader(json);
						JSONObject infoJson = r.getJson();
						if (infoJson == null) {
							Log.wtf(TAG,
									"info json broken in isDownloadFolderSane "
											+ pe.getLocalPath() + ", hash "
											+ pe.getMd5());
							failedEntries.add(pe);
						} else {
							try {
								JSONArray files = infoJson.getJSONArray("f");
								JSONArray dirs = infoJson.getJSONArray("d");
								String addSlash = (pe.getLocalPath().length() > 0) ? "/"
										: "";
								// check the files of this directory depending
								// on depth and recurse type
								if (pe.getDepth() > 1
										&& pe.getRecurseType().equals(
												PathEntry.PathEntryRecurseType.ALL)
										|| pe.getDepth() > 0
										&& pe
												.getRecurseType()
												.equals(
														PathEntry.PathEntryRecurseType.DIRINDEX_AND_SUBFILES)) {
									for (int i = 0; i < files.length(); i++) {
										JSONObject o = files.getJSONObject(i);
										String fileHash = helper
												.hashForLocalPath(pe
														.getLocalPath()
														+ addSlash
														+ o.getString("n"));
										if (fileHash == null
												|| !fileHash.equals(o
														.getString("m"))) {
											Log
													.i(
															TAG,
															"filehash empty, NOT SANE "
																	+ pe
																			.getLocalPath()
																	+ addSlash
																	+ o
																			.getString("n"));
											// The failed file is returned as a FILE entry one
											// level shallower, ready to be queued for download.
											failedEntries
													.add(new PathEntry(
															o.getString("m"),
															pe.getLocalPath()
																	+ addSlash
																	+ o
																			.getString("n"),
															PathEntry.PathEntryType.FILE,
															pe.getRecurseType(),
															pe.getDepth() - 1));
										}
										// Outside update mode only sanity is asked for, so the
										// first failure is enough and the scan stops.
										if (!updateMode
												&& !failedEntries.isEmpty()) {
											break;
										}
									}
								}
								// Subdirectories are checked with depth minus one, so recursion
								// ends when depth reaches one.
								if (pe.getDepth() > 1) {
									for (int i = 0; i < dirs.length(); i++) {
										JSONObject o = dirs.getJSONObject(i);
										failedEntries
												.addAll(processSubFoldersForNonSane(
														new PathEntry(
																o
																		.getString("m"),
																pe
																		.getLocalPath()
																		+ addSlash
																		+ o
																				.getString("n"),
																PathEntry.PathEntryType.DIRINDEX,
																pe
																		.getRecurseType(),
																pe.getDepth() - 1),
														updateMode));
										if (!updateMode
												&& !failedEntries.isEmpty()) {
											break;
										}
									}
								}
							} catch (Exception e) {
								Log
										.wtf(
												TAG,
												"info json processing failed in isDownloadFolderSane "
														+ pe.getLocalPath()
														+ ", hash "
														+ pe.getMd5());
								// Any parse error marks the whole directory as failed, so it gets
								// queued for a new download.
								failedEntries.add(pe);
							}
						}
					}
				}
			}
		}
		return failedEntries;
	}

	public class UpdateRunner implements Runnable {

		protected boolean shouldStop = false;
		// entries without hash that waited in turn since the last one was worked on
		private int waitingInTurn = 0;

		public void run() {
			Log.i(TAG, "Service runner...");
			while (!isClosing()) {
				int downloadCounter = 0;
				List<Long> currentKeys = new ArrayList<Long>();
				// The keys are copied under the lock so that adding a key from another thread does
				// not change the key set while it is being iterated.
				synchronized (this) {
					for (Long k : resourcesToCheck.keySet()) {
						currentKeys.add(k);
					}
				}
				for (Long k : currentKeys) {
					Log.d(TAG, k + ": " + resourcesToCheck.get(k).size()
							+ " <-todo done->" + completedResources.get(k).size());
					// The closing flag is checked before each item, so closing stops the runner
					// between items, not in the middle of one.
					while (!isClosing() && resourcesToCheck.get(k).size() > 0) {
						downloadCounter++;
						try {
							// Every 16th item of a long queue, the thread pauses briefly so other
							// work on the device can run.
							if (downloadCounter % 16 == 0) {
								Thread.sleep(ROOM_TO_BREATHE_INTERVAL);
							}
						} catch (InterruptedException e) {
						}
						downloadAndProcessNextPending(k);
					}
				}
				try {
					// The idle wait is skipped once closing, so the loop ends without an extra
					// delay.
					if (!isClosing()) {
						Thread.sleep(UPDATE_INTERVAL);
					}
				} catch (InterruptedException e) {
				}
			}
		}

		private void downloadAndProcessNextPending(long key) {
			if (resourcesToCheck.get(key).isEmpty()) {
				Log.i(TAG, "queue empty, nothing to do, key: " + key);
			} else {
				PathEntry pe;
				synchronized (this) {
					pe = resourcesToCheck.get(key).peekFirst();
				}
				// no hash given yet, so take it from the local db entry
				if (pe.getMd5() == null) {
					// apply special hash for base image folder
					// instead of querying its pathname md5 from smsx
					if (pe.getLocalPath().equals("")) {
						// The empty local path is the base folder; it gets a fixed hash here
						// instead of one looked up from the server, and the same constant is
						// tested below to keep it out of the zip path.
						pe.setMd5(Config.fakeIndexHash);
					}
					PathEntry oldEntry = helper.entryForLocalPath(pe
							.getLocalPath());
					// its a entry new, not known in db, so put to last of queue
					// and retry later
					// most likely you checked for "aba/baba/babababa" -> to
					// download
					// then for "aba/baba/" -> to download doesnt exist yet
					// since aba/baba has to be downloaded before
					// so put "aba/baba/" to last, and see later if the whole
					// queue is empty
					if (oldEntry == null) {
						// The folder is not in the database yet, usually because its parent still
						// has to be downloaded, so it is rotated to the tail and retried after the
						// rest of the queue. Once every entry of the queue has waited in turn
						// with none worked on, nothing is left that could bring it in: it fails.
						synchronized (this) {
							if (resourcesToCheck.get(key).peekFirst() == pe) {
								resourcesToCheck.get(key).pollFirst();
								if (++waitingInTurn > resourcesToCheck.get(key).size()) {
									waitingInTurn = 0;
									failedResources.get(key).addLast(pe);
								} else {
									resourcesToCheck.get(key).addLast(pe);
								}
							}
						}
						return;
					} else if (oldEntry.getHashTime() < pe.getHashTime()) {
						// db entry is older than the requested one, retry later
						moveFromHead(key, pe, resourcesToCheck);
						return;
					} else { // use the hash known from the db
						pe.setMd5(oldEntry.getMd5());
					}
				}
				waitingInTurn = 0;
				// check whether an entry already exists for this hash under
				// the given localPath
				PathEntry peOld = helper.ensuredPathEntryByHashPath(
						pe.getMd5(), pe.getLocalPath());
				boolean entryExistsUnderGivenPath = (peOld != null);
				if (entryExistsUnderGivenPath) {
					pe.setJsonInfo(peOld.getJsonInfo());
				}
				// should we use the whole zip instead of recursing down
				boolean downloadViaZip = !pe
						.getMd5()
						.equals(Config.fakeIndexHash)
						&& pe.getType().equals(PathEntry.PathEntryType.DIRINDEX)
						&& pe.getDepth() > 1 && !entryExistsUnderGivenPath;
				// base folder is only downloaded again (= checked for changes)
				// if device online
				if (!downloadViaZip
						&& pe.getMd5() != null
						&& pe.getJsonInfo() != null
						&& !(pe.getMd5().equals(
								Config.fakeIndexHash) && Config
								.hasInternetConnection(HashDownloadService.this))
						&& pe.getType().equals(PathEntry.PathEntryType.DIRINDEX)
						&& entryExistsUnderGivenPath) {
					// dir entries exists in database - no need for substracting
					// anything
					// but need for recursive checking of files !
					List<PathEntry> failedEntries = processSubFoldersForNonSane(pe);
					if (failedEntries.size() > 0) {
						Log.i(TAG, "index file " + pe.getMd5() + " - "
								+ pe.getLocalPath()
								+ " exists already in db, no download, but recursion because subtree not sane");
						// put all failed entries of the directory to todo-list
						for (PathEntry peFailed : failedEntries) {
							addResourceToCheck(peFailed, key);
						}
						// The entry is taken off the head only after its children were queued, so
						// the head stays the entry being worked on while it is processed.
						moveFromHead(key, pe, completedResources);
					} else {
						Log
								.i(
										TAG,
										"index file "
												+ pe.getMd5()
												+ " - "
												+ pe.getLocalPath()
												+ " exists already in db, no download, no recursion, subtree sane");
						moveFromHead(key, pe, completedResources);
					}
				} else if (pe.getMd5() != null
						&& !pe.getType().equals(PathEntry.PathEntryType.DIRINDEX)
						&& entryExistsUnderGivenPath) {
					Log.i(TAG, "regular file " + pe.getMd5() + " - "
							+ pe.getLocalPath()
							+ " exists already in db, no further checks , no download, no recursion");
					moveFromHead(key, pe, completedResources);
				} else {
					Log.i(
							TAG,
							"trying to download resource for key " + key + ":"
									+ pe.getMd5() + " - " + pe.getLocalPath());
					// download the resource, either as zip or as single file
					List<String> downloadedHashes = restAdapter
							.downloadHashedFile(pe.getMd5(), downloadViaZip);
					// A null or empty result counts as a failed download; the entry moves to the
					// failed list and is not retried unless it is added again.
					if (downloadedHashes != null && !downloadedHashes.isEmpty()) {
						storeDownloadedIndexes(pe, downloadedHashes);
						if (pe.getType().equals(PathEntry.PathEntryType.DIRINDEX)) {
							List<PathEntry> failedEntries = processSubFoldersForNonSane(pe);
							// put all failed entries of the directory to todo-list
							for (PathEntry peFailed : failedEntries) {
								addResourceToCheck(peFailed, key);
							}
						}
						moveFromHead(key, pe, completedResources);
					} else {
						moveFromHead(key, pe, failedResources);
					}
				}
			}
		}

		/**
		 * Moves pe from the head of the key's pending list to the end of the given list, unless
		 * the pending list was cleared or replaced while pe was worked on.
		 */
		private synchronized void moveFromHead(long key, PathEntry pe,
				HashMap<Long, LinkedList<PathEntry>> to) {
			if (resourcesToCheck.get(key).peekFirst() == pe) {
				resourcesToCheck.get(key).pollFirst();
				to.get(key).addLast(pe);
			}
		}

		/**
		 * Creates all three lists for a new key, so the other methods can use the key without null
		 * checks once it has been added. Re-adding an entry removes it from the done and failed
		 * lists, so it is counted only once, as pending.
		 */
		public synchronized void addResourceToCheck(PathEntry pe, long key) {
			if (resourcesToCheck.containsKey(key) == false) {
				resourcesToCheck.put(key, new LinkedList<PathEntry>());
			}
			if (completedResources.containsKey(key) == false) {
				completedResources.put(key, new LinkedList<PathEntry>());
			}
			if (failedResources.containsKey(key) == false) {
				failedResources.put(key, new LinkedList<PathEntry>());
			}
			if (completedResources.get(key).contains(pe)) {
				completedResources.get(key).remove(pe);
			}
			if (failedResources.get(key).contains(pe)) {
				failedResources.get(key).remove(pe);
			}
			resourcesToCheck.get(key).addLast(pe);
			Log.i(TAG, "adding resource " + pe.getLocalPath() + " key " + key);
		}

		/**
		 * Puts in empty lists instead of removing the keys, so the counters read zero and the
		 * runner still finds the lists.
		 */
		public synchronized void clearDone(long key) {
			if (failedResources.containsKey(key)) {
				failedResources.put(key, new LinkedList<PathEntry>());
			}
			if (completedResources.containsKey(key)) {
				completedResources.put(key, new LinkedList<PathEntry>());
			}
		}

		public synchronized void clearPending(long key) {
			if (resourcesToCheck.containsKey(key)) {
				resourcesToCheck.put(key, new LinkedList<PathEntry>());
			}
		}

		public synchronized void close() {
			shouldStop = true;
		}

		protected synchronized boolean isClosing() {
			return shouldStop;
		}
	}

	public String getLastDone(long key) {
		String s = "";
		if (completedResources != null && completedResources.containsKey(key)) {
			PathEntry pe = completedResources.get(key).peekLast();
			s = pe == null ? "" : pe.getMd5();
		}
		return s;
	}
}
