/*
 * Downloads records changed on the server into a local Database, one table at a time in tableNames
 * order, paging while the server reports hasMore. Control runs as a chain of async callbacks.
 * StartSync resets the run state, downloadSyncData requests a page, postSuccess saves it through
 * saveCircuitLog or saveObjectLabels, and checkNextTable either requests again or ends in
 * syncFinished or on_Error. The fields shared across the chain hold the current table index, the
 * page cutoff, the newest server modified time and a record count. At the end the changes are
 * submitted and the database disposed, then saveKeys stores the new cutoff and reports the count
 * to the listener, which must be set before StartSync.
 */
package com.tellalio.android.instantfitness.sync;

import android.content.Context;
import android.util.Log;

import com.tellalio.android.instantfitness.common.api.AZHCIApi;
import com.tellalio.android.instantfitness.common.api.AZHCIApiResponse;
import com.tellalio.android.instantfitness.common.api.AZUser;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutLog;
import com.tellalio.android.instantfitness.data.fitness.DataObjectLabel;
import com.tellalio.android.instantfitness.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerSyncEngine {
	private static final String LOG_TAG = ServerSyncEngine.class
			.getCanonicalName();

	protected IProtocolServerSync listener;

	public IProtocolServerSync getListener() {
		return listener;
	}

	public void setListener(IProtocolServerSync listener) {
		this.listener = listener;
	}

	/**
	 * The list order sets the download order. Only "circuit_log" and "if_object_label" produce a
	 * request in downloadSyncData, so any other name sends nothing and no callback continues the
	 * chain.
	 */
	ArrayList<String> tableNames = new ArrayList<String>();

	public ArrayList<String> getTableNames() {
		return tableNames;
	}

	public void setTableNames(ArrayList<String> tableNames) {
		this.tableNames = tableNames;
	}

	Integer tableIndex;
	Boolean hasMore;
	Boolean syncFailed;
	Long serverStartSync;
	Long lastSyncClientFromServer;
	Long partialSyncMillis;
	int imageDownloadCount;
	Integer logCount;
	Boolean syncCompleted;
	private Database DB;
	protected Context context;

	public ServerSyncEngine(Context c) {
		tableNames.add("circuit_log");
		tableNames.add("if_object_label");
		tableIndex = 0;
		hasMore = false;
		partialSyncMillis = 0L;
		imageDownloadCount = 0;
		// Auto-sync is off. Added records stay pending until the single submitChanges call in
		// syncFinished.
		DB = new Database(c, true);
		DB.setAutoSync(false);
		this.context = c;
	}

	public void StartSync() {
		// An error here also disposes the database, through on_Error.
		if (!AZUser.isLoggedIn(context)) {
			on_Error("user not logged in");
		} else {
			startSyncAfterAuthentication();
		}
	}

	/**
	 * serverStartSync is taken before any download and is later written as every saved record's
	 * updated_on and as the stored start-sync time. Because lastSyncClientFromServer is reset to
	 * 0, the first page of a run seeds it from the stored cutoff.
	 */
	private void startSyncAfterAuthentication() {
		tableIndex = 0;
		syncFailed = false;
		logCount = 0;
		syncCompleted = false;
		imageDownloadCount = 0;
		lastSyncClientFromServer = 0l;
		serverStartSync = new Date().getTime();
		Log.v(LOG_TAG, String.format("%d", serverStartSync));

		downloadSyncData();

	}

	/**
	 * The first page of a table uses the stored cutoff. Later pages use the newest "modified" time
	 * seen so far in that table. Example: stored 1000, a page reaches modified 1500 with hasMore,
	 * so the next request sends modifiedAfter 1500.
	 */
	private void downloadSyncData() {
		Long lastSync = Globals.getInstance().getLastSync(
				"last-sync-client-from-server", context);

		// On a later page partialSyncMillis holds what updateServerModifiedOn raised it to.
		if (!hasMore) {
			partialSyncMillis = lastSync;
		}
		// After seeding, updateServerModifiedOn only raises the value. Example: a stored 1000 with
		// records modified at 900 and 1500 ends at 1500.
		if (lastSyncClientFromServer <= 0)
			lastSyncClientFromServer = lastSync;

		String tableName = tableNames.get(tableIndex);

		// Both branches send the same parameters and differ only in endpoint.
		if (tableName.equalsIgnoreCase("circuit_log")) {
			String endPoint = "checkins";
			String method = "GET";

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("modifiedAfter", partialSyncMillis);
			params.put("type", tableName);
			params.put("includeDeleted", "true");

			AZHCIApi.asyncJsonCall(endPoint, method, params,
					new AZHCIApi.IProtocolAZHCIApi() {

						@Override
						public void onSuccess(AZHCIApiResponse resp) {
							postSuccess(resp);

						}

						@Override
						public void onError(Exception error) {
							on_Error(error.getMessage());
						}
					}, context);
		} else if (tableName.equalsIgnoreCase("if_object_label")) {
			String endPoint = "data/if_object_labels";
			String method = "GET";

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("modifiedAfter", partialSyncMillis);
			params.put("type", tableName);
			params.put("includeDeleted", "true");

			AZHCIApi.asyncJsonCall(endPoint, method, params,
					new AZHCIApi.IProtocolAZHCIApi() {

						@Override
						public void onSuccess(AZHCIApiResponse resp) {
							postSuccess(resp);
						}

						@Override
						public void onError(Exception error) {
							on_Error(error.getMessage());
						}
					}, context);
		}

	}

	/**
	 * Records come from "data" or, failing that, from "checkins". If neither key is present, data
	 * stays null, the length check throws, and the catch marks the sync failed. A missing hasMore
	 * counts as the last page. The type of the first record chooses the saver for the whole page.
	 * Every path ends in checkNextTable, so a failure set by a saver is reported there.
	 */
	void postSuccess(AZHCIApiResponse resp) {
		JSONArray data = null;
		try {
			if (resp.success) {
				data = null;
				if (resp.json.has("data")) {
					data = resp.json.getJSONArray("data");
				} else if (resp.json.has("checkins"))
					data = resp.json.getJSONArray("checkins");

				if (resp.json.has("hasMore"))
					hasMore = resp.json.getBoolean("hasMore");
				else
					hasMore = false;

				if (data.length() > 0) {
					// Counted before saving, so records on a page that later fails are included.
					logCount += data.length();
					JSONObject dic = data.getJSONObject(0);
					if (dic.getString("type").equalsIgnoreCase(
							"circuit_log"))
						saveCircuitLog(data);
					else if (dic.getString("type").equalsIgnoreCase(
							"if_object_label"))
						saveObjectLabels(data);
				}

			} else
				syncFailed = true;
		} catch (Exception e) {
			syncFailed = true;
		}
		checkNextTable();
	}

	/**
	 * While hasMore holds, tableIndex stays put and the same table is requested again with its
	 * raised cutoff. Example: with two tables, a last page at index 1 moves the index to 2, which
	 * equals the size, so syncFinished runs.
	 */
	void checkNextTable() {
		if (!syncFailed) {
			if (!hasMore)
				tableIndex++;
			if (tableIndex < tableNames.size())
				downloadSyncData();
			else {
				syncFinished();
			}
		} else {
			on_Error("Error while downloading data");
		}
	}

	/**
	 * The database is disposed without submitChanges before the listener hears of the error.
	 */
	void on_Error(String error) {
		if (DB != null)
			DB.dispose();
		listener.serverSync_onError(error);

	}

	void syncFinished() {
		DB.submitChanges();
		DB.dispose();
		// When imageDownloadCount is above zero, saveKeys is not called here, so the listener gets
		// no success from this method.
		if (imageDownloadCount <= 0) {
			syncCompleted = true;
			saveKeys();
		} else {
			syncCompleted = true;
		}
	}

	/**
	 * The cutoff is stored only when it is positive, so a run that saw no modified times keeps the
	 * earlier stored value.
	 */
	void saveKeys() {

		Globals.getInstance().setLastSync(serverStartSync,
				"start-sync-server", context);
		Globals.getInstance().setLastSync(new Date().getTime(),
				"end-sync-server", context);
		serverStartSync = 0l;
		if (lastSyncClientFromServer > 0)
			Globals.getInstance().setLastSync(lastSyncClientFromServer,
					"last-sync-client-from-server", context);
		lastSyncClientFromServer = 0l;
		listener.serverSync_onSuccess("Success", logCount);

	}

	/**
	 * Keeps two maxima: partialSyncMillis for the current table's next page and
	 * lastSyncClientFromServer across all tables for the next run. Example: with partial 1000 and
	 * overall 2000, a record modified at 1500 raises only partialSyncMillis.
	 */
	void updateServerModifiedOn(Date modified_on_server) {
		// The current table's own newest time, the cutoff of its next page.
		if (modified_on_server.getTime() > partialSyncMillis)
			partialSyncMillis = modified_on_server.getTime();
		if (lastSyncClientFromServer > 0) {
			Date modified_on = new Date(lastSyncClientFromServer);

			if (modified_on_server.getTime() > modified_on.getTime())
				lastSyncClientFromServer = modified_on_server.getTime();
		} else {
			lastSyncClientFromServer = modified_on_server.getTime();
		}
	}

	/**
	 * The constructor arguments use getString, so a record missing object_uuid, object_type or
	 * label_type throws and fails the whole page. A "remoteid" replaces uuid.
	 */
	void saveObjectLabels(JSONArray data) throws Exception {
		for (int i = 0; i < data.length(); i++) {

			JSONObject logDic = data.getJSONObject(i);

			DataObjectLabel objectLabel = new DataObjectLabel(
					logDic.getString("object_uuid"),
					logDic.getString("object_type"),
					logDic.getString("label_type"), DB);

			if (logDic.has("remoteid"))
				objectLabel.uuid = logDic.getString("remoteid");

			if (logDic.has("id"))
				objectLabel.server_id = logDic.getString("id");

			if (logDic.has("label_type"))
				objectLabel.label_type = logDic.getString("label_type");

			if (logDic.has("object_type"))
				objectLabel.object_type = logDic.getString("object_type");

			if (logDic.has("object_uuid"))
				objectLabel.object_uuid = logDic.getString("object_uuid");

			if (logDic.has("sort_order"))
				objectLabel.sort_order = logDic.getInt("sort_order");

			if (logDic.has("modified")) {
				Date modified_on_server = new Date(logDic.getLong("modified"));
				objectLabel.updated_on = modified_on_server;
				updateServerModifiedOn(modified_on_server);
			} else {
				objectLabel.updated_on = new Date();
			}

			if (logDic.has("timestamp")) {
				Date created_on_server = new Date(logDic.getLong("timestamp"));
				objectLabel.created_on = created_on_server;

			} else {
				objectLabel.created_on = new Date();
			}

			objectLabel.dirty = true;

			// The server "modified" time has already fed the cutoff, and the stored updated_on is
			// replaced by the run's start time.
			objectLabel.updated_on = new Date(serverStartSync);
			objectLabel.deleted_on = null;

			// A positive deleted_on marks the label deleted, but the date stored is read from
			// "modified".
			if (logDic.has("deleted_on") && logDic.getLong("deleted_on") > 0) {
				Date deleted_on_server = new Date(logDic.getLong("modified"));
				objectLabel.deleted_on = deleted_on_server;
			}
			objectLabel.dirty = true;

			DB.dataObjectLabel.add(objectLabel);

		}

	}

	/**
	 * A record is matched by "uuid", or else by "remoteid". A record with neither, or a
	 * non-deleted record missing workout_name, workout_uuid, circuit_exercises or reading_on_utc,
	 * sets syncFailed and returns. Later records on that page are skipped, while the ones already
	 * added stay in the pending changes.
	 */
	void saveCircuitLog(JSONArray data) throws Exception {
		for (int i = 0; i < data.length(); i++) {

			JSONObject logDic = data.getJSONObject(i);
			Log.v(LOG_TAG, logDic.toString());
			DataCircuitWorkoutLog log;
			Boolean deleted = false;
			if (logDic.has("deleted")) {
				deleted = logDic.getBoolean("deleted");
			}

			if (logDic.has("uuid")) {
				log = new DataCircuitWorkoutLog(logDic.getString("uuid"), DB);
				// created_on set here is always replaced by the timestamp branch below.
				if (log.circuit_workout_log_id < 1) {
					log.created_on = new Date();
				}
				log.uuid = logDic.getString("uuid");
			} else if (logDic.has("remoteid")) {
				log = new DataCircuitWorkoutLog(logDic.getString("remoteid"), DB);
				if (log.circuit_workout_log_id < 1) {
					log.created_on = new Date();
				}
				log.uuid = logDic.getString("remoteid");
			} else {
				Log.v(LOG_TAG, "Error:Circuit log remoteid not found");
				syncFailed = true;
				return;
			}

			JSONObject subDic;
			// Workout fields are read from a nested "workout" object when one is present,
			// otherwise from the record itself.
			if (logDic.has("workout"))
				subDic = logDic.getJSONObject("workout");
			else
				subDic = logDic;

			if (logDic.has("id"))
				log.server_id = logDic.getString("id");
			if (!deleted) {
				if (subDic.has("workout_name")) {
					log.workout_name = subDic.getString("workout_name");
				} else {
					Log.v(LOG_TAG, "Error:Workout name not found");
					syncFailed = true;
					return;
				}

				if (subDic.has("workout_uuid"))
					log.workout_uuid = subDic.getString("workout_uuid");
				else {
					Log.v(LOG_TAG, "Error:Ciruit logs workout_uuid not found");
					syncFailed = true;
					return;
				}

				if (subDic.has("circuit_exercises")) {
					JSONObject dic = subDic.getJSONObject("circuit_exercises");
					log.ciruit_workout_exercises = dic.toString();
				} else {
					Log.v(LOG_TAG,
							"Error:Circuit logs circuit_exercises not found");
					syncFailed = true;
					return;
				}

				if (subDic.has("workout_category"))
					log.workout_category = subDic.getString("workout_category");
				if (subDic.has("workout_description"))
					log.workout_desc = subDic.getString("workout_description");
				if (subDic.has("series_name"))
					log.series_name = subDic.getString("series_name");
				if (subDic.has("circuit_type"))
					log.circuit_type = subDic.getString("circuit_type");
				if (subDic.has("actual_duration"))
					log.actual_duration = subDic.getInt("actual_duration");

				if (subDic.has("workout_duration"))
					log.workout_duration = subDic.getInt("workout_duration");

				if (subDic.has("reading_on_utc")) {
					Date reading_on_server = new Date(
							subDic.getLong("reading_on_utc"));
					log.reading_on_utc = reading_on_server;
				} else {
					Log.v(LOG_TAG, "Error:Circuit logs reading_on_utc not found");
					syncFailed = true;
					return;
				}
			}

			if (logDic.has("timezone_id")) {
				log.time_zone = logDic.getString("timezone_id");
			} else {
				log.time_zone = Globals.getInstance().getLocalTimeZoneName();
			}

			if (logDic.has("modified")) {
				Date modified_on_server = new Date(logDic.getLong("modified"));
				log.updated_on = modified_on_server;
				updateServerModifiedOn(modified_on_server);
			} else {
				log.updated_on = new Date();
			}

			// reading_on and created_on come from "timestamp", then from reading_on inside subDic,
			// and otherwise from the current time.
			if (logDic.has("timestamp")) {
				Date created_on_server = new Date(logDic.getLong("timestamp"));
				log.created_on = created_on_server;
				log.reading_on = created_on_server;
			} else if (subDic.has("reading_on")) {
				Date created_on_server = new Date(subDic.getLong("reading_on"));
				log.created_on = created_on_server;
				log.reading_on = created_on_server;
			} else {
				log.reading_on = new Date();
				log.created_on = new Date();
			}

			log.dirty = true;

			// A non-numeric stored user id throws here, and postSuccess turns that into a failed
			// sync.
			log.user_id = Long.parseLong(AZUser.getUserID(context));
			log.updated_on = new Date(serverStartSync);
			log.deleted_on = null;

			if (logDic.has("deleted") && logDic.getBoolean("deleted")) {
				// A deleted record without "modified" throws on this getLong, which fails the
				// page.
				Date deleted_on_server = new Date(logDic.getLong("modified"));
				log.deleted_on = deleted_on_server;
			}

			DB.dataCircuitWorkoutLog.add(log);

		}

	}
}
