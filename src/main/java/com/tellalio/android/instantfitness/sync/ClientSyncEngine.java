/*
 * Uploads locally changed rows of two sync tables to the server, sending the next record only
 * after the previous reply arrives, then records how far the upload reached. startSync resets the
 * run state and derives a date range from stored timestamps. getSyncData loads the current table's
 * rows in that range into the syncDataLogs queue, and SyncLogs sends the head record through
 * AZHCIApi and removes it. Each reply reaches postSuccess or postError, which decrement syncCount
 * and, at zero, call checkNextTable to send the next record, move to the next table or finish. A
 * listener must be set before startSync because results are reported only through it.
 */
package com.tellalio.android.instantfitness.sync;

import android.content.Context;

import com.tellalio.android.instantfitness.common.Log;
import com.tellalio.android.instantfitness.common.api.AZHCIApi;
import com.tellalio.android.instantfitness.common.api.AZHCIApiResponse;
import com.tellalio.android.instantfitness.common.api.AZUser;
import com.tellalio.android.instantfitness.data.BaseDataEntity;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.IDataSync;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutLog;
import com.tellalio.android.instantfitness.data.fitness.DataObjectLabel;
import com.tellalio.android.instantfitness.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientSyncEngine {

    /**
     * Requests sent but not yet answered; each reply decrements it, and only the reply that brings
     * it to zero moves the run on.
     */
    int syncCount;
    /**
     * Records uploaded in this run; together with downloadedLogCount it picks the finishing
     * message.
     */
    int logCount;
    Context context;

    private static final String LOG_TAG = ClientSyncEngine.class.getCanonicalName();
    protected IProtocolClientSync listener;


    public IProtocolClientSync getListener() {
        return listener;
    }
    public void setListener(IProtocolClientSync listener) {
        this.listener = listener;
    }

    /**
     * Set from outside and read only by syncFinished, where a value above zero reports logs as
     * synced even when nothing was uploaded.
     */
    Integer downloadedLogCount;
    public Integer getDownloadedLogCount() {
        return downloadedLogCount;
    }
    public void setDownloadedLogCount(Integer downloadedLogCount) {
        this.downloadedLogCount = downloadedLogCount;
    }


    /**
     * tables and tableNames must hold the same keys. tableNames fixes the upload order, circuit
     * logs before object labels, and each map value must implement IDataSync because getSyncData
     * casts it.
     */
    public ClientSyncEngine(Context c) {
        DataCircuitWorkoutLog circuit = new DataCircuitWorkoutLog();
        tables.put("circuit_log", circuit);

        DataObjectLabel  object = new DataObjectLabel();
        tables.put("if_object_label", object);

        downloadedLogCount = 0;
        tableIndex = 0;

        tableNames = new ArrayList<String>();
        tableNames.add("circuit_log");
        tableNames.add("if_object_label");

        context = c;
    }

    /**
     * Latest server modified time seen in replies; loaded in startSync and saved by syncFinished
     * only when above zero.
     */
    Long lastsyncclientfromserver;
    Date fromDate;
    Date toDate;

    public void startSync()
    {
        tableIndex = 0;
        syncFailed = false;

        logCount = 0;
        syncCount = 0;
        syncDataLogs = new ArrayList<BaseDataEntity>();

        lastsyncclientfromserver = Globals.getInstance().getLastSync("last-sync-client-from-server", context);

        Long lastSync = Globals.getInstance().getLastSync("last-sync-client", context);

        // With no stored client time, everything from the epoch is uploaded; otherwise the range
        // starts where the last finished run ended. Both ranges end at the stored
        // start-sync-server time, e.g. a last run ending at T1 with start-sync-server at T2 gives
        // rows from T1 to T2.
        if (lastSync <= 0)
        {
            fromDate = new Date(0);
            toDate = new Date(Globals.getInstance().getLastSync("start-sync-server", context));
        }
        else
        {
            fromDate = new Date(Globals.getInstance().getLastSync("last-sync-client", context));
            toDate = new Date(Globals.getInstance().getLastSync("start-sync-server", context));
        }

        getSyncData();
    }

    ArrayList<String> tableNames;
    Map<String, BaseDataEntity> tables = new HashMap<String, BaseDataEntity>();

    /**
     * Index into tableNames of the table being uploaded; only checkNextTable advances it.
     */
    int tableIndex;
    Boolean syncFailed;

    void getSyncData()
    {
        Database DB = new Database(context);
        DB.setAutoSync(false);

        String tableName = tableNames.get(tableIndex);
        IDataSync syncTable = (IDataSync)tables.get(tableName);
        // The table's entity instance serves only to run the date-range query against DB.
        ArrayList<? extends BaseDataEntity> data = syncTable.getDataWithDateRange(fromDate, toDate, DB);

        Log.v(LOG_TAG,  String.format
                ("Table:%s From:%s To:%s Count:%d",
                        tableName, fromDate, toDate, data.size()));

        syncDataForTable(tableName, data);
        DB.dispose();
    }

    void syncDataForTable(String tableName, ArrayList<? extends BaseDataEntity> data)
    {
        syncFailed = false;
        if (data.size() > 0)
        {
            // A copy is taken so that removing sent records does not change the list returned by
            // the query.
            syncDataLogs = new ArrayList<BaseDataEntity>(data);
            SyncLogs();
        }
        else
            checkNextTable();
    }

    ArrayList<BaseDataEntity> syncDataLogs;

    /**
     * Sync logs
     */
    void SyncLogs()
    {
        if (syncDataLogs.size() > 0)
        {
            String tableName = tableNames.get(tableIndex);

            final IDataSync ex = (IDataSync)syncDataLogs.get(0);

            // Skip records which are deleted and have never been synced to the server
            if ((ex.getDeleted_on() != null) && (ex.getDeleted_on().getYear() + 1900 > 2000) && (ex.getServer_ID().length() < 1))
            {
                // getYear counts from 1900, so a deletion in 2015 gives 115 + 1900 = 2015, which
                // is above 2000; such a row is dropped and the next one is tried at once, with no
                // request.
                syncDataLogs.remove(ex);
                SyncLogs();
                return;
            }

            JSONObject dic = null;

            // Send request to server for circuit_log
            if (tableName.equalsIgnoreCase("circuit_log"))
            {
                try {
                    dic = generateDataForCircuitLogs((DataCircuitWorkoutLog)ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing is in flight here, so the run ends with the error.
                    syncFailed = true;
                    checkNextTable();
                    return;
                }

                // The generator sets modified, but it is removed here, so the server never
                // receives the local update time.
                if (dic.has("modified"))
                    dic.remove("modified");

                String json = dic.toString();

                String method = "POST";
                String endPoint = "checkins";

                // A row that already has a server id updates that record with PUT on
                // checkins/<id>; a new row is created with POST on checkins.
                if (ex.getServer_ID().length()>1)
                {
                    endPoint = String.format("checkins/%s", ex.getServer_ID());
                    method = "PUT";
                }

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("json", json);

                AZHCIApi.asyncJsonCall(endPoint, method, params, new AZHCIApi.IProtocolAZHCIApi() {
                    @Override
                    public void onSuccess(AZHCIApiResponse resp) {
                        try
                        {
                            postSuccess(resp);
                        }
                        catch (Exception e) {
                            postError(e);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        postError(error);
                    }
                }, context);

                // The record leaves the queue now, whether or not its reply later succeeds.
                logCount++;
                syncCount++;

                syncDataLogs.remove(ex);
            }
            // Send request to server for object label
            else if (tableName.equalsIgnoreCase("if_object_label"))
            {
                try {
                    dic = generateDataForObjectLabels((DataObjectLabel)ex);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (dic.has("modified"))
                    dic.remove("modified");

                String json = dic.toString();

                String method = "POST";
                String endPoint = "data/if_object_labels";

                // Same rule as for circuit logs: PUT on the single-label path when a server id
                // exists, POST on data/if_object_labels otherwise.
                if (ex.getServer_ID().length()>1)
                {
                    endPoint = String.format("data/if_object_label/%s", ex.getServer_ID());
                    method = "PUT";
                }

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("json", json);

                AZHCIApi.asyncJsonCall(endPoint, method, params, new AZHCIApi.IProtocolAZHCIApi() {
                    @Override
                    public void onSuccess(AZHCIApiResponse resp) {
                        try
                        {
                            postSuccess(resp);
                        }
                        catch (Exception e) {
                            postError(e);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        postError(error);
                    }
                }, context);

                logCount++;
                syncCount++;

                syncDataLogs.remove(ex);
            }


        }
        else
        {
            // The queue is empty, so checkNextTable moves to the next table or finishes.
            checkNextTable();
        }
    }

    void postError(Exception error)
    {
        Log.e(LOG_TAG, error.getMessage());
        // The failure is only recorded here; checkNextTable reports it to the listener once
        // syncCount reaches zero.
        syncFailed = true;

        syncCount--;
        if (syncCount == 0)
            checkNextTable();
    }

    /**
     * Called when posting of data is successful
     */
    void postSuccess(AZHCIApiResponse resp) throws Exception
    {
        JSONObject response;
        // The record comes from the first element of a non-empty data array, else from a checkin
        // object, else from the whole reply.
        if (resp.json.has("data"))
        {
            JSONArray d = resp.json.getJSONArray("data");
            if (d.length()>0)
                response = d.getJSONObject(0);
            else
                response = resp.json;
        }
        else if (resp.json.has("checkin"))
        {
            response = resp.json.getJSONObject("checkin");

        }
        else
            response = resp.json;

        // Only a successful reply writes the server id back; the type field picks which table is
        // updated.
        if (resp.success)
        {
            // Postback to server was successful, update db info based on json response
            if (response.getString("type").equalsIgnoreCase("circuit_log"))
            {
                postSuccessForCircuitLogs(response);
            }
            else if (response.getString("type").equalsIgnoreCase("if_object_label"))
            {
                postSuccessForObjectLabels(response);
            }
        }
        else
            syncFailed = true;

        // The server's modified time is kept even when the reply was not successful.
        if (response.has("modified"))
            lastsyncclientfromserver = response.getLong("modified");

        syncCount--;

        if (syncCount == 0)
            checkNextTable();
    }

    void postSuccessForCircuitLogs(JSONObject json)
    {
        if (json.has("id"))
        {
            // Any exception here, such as a missing uuid, is caught and does not mark the run as
            // failed.
            try {
                Database DB = new Database(context, true);
                DB.setAutoSync(false);
                DataCircuitWorkoutLog log = new DataCircuitWorkoutLog(
                        json.getString("uuid"), DB);

                // Only a row that has no server id yet gets one, so a repeated reply for the same
                // uuid does not overwrite it.
                if (log.server_id.length() < 1)
                {
                    log.user_id = Long.parseLong(AZUser.getUserID(context));
                    log.server_id = json.getString("id");
                    log.dirty = true;
                    DB.dataCircuitWorkoutLog.add(log);
                    DB.submitChanges();
                }
                DB.dispose();
            }
            catch (Exception e)
            {
            }
        }
    }

    void postSuccessForObjectLabels(JSONObject json)
    {
        if (json.has("id"))
        {
            try {
                Database DB = new Database(context, true);
                DB.setAutoSync(false);
                DataObjectLabel log = new DataObjectLabel(
                        json.getString("object_uuid"), json.getString("object_type"), json.getString("label_type"), DB);

                // The row is looked up by object uuid, object type and label type together; it is
                // updated only if it has no server id.
                if (log.server_id.length() < 1)
                {
                    log.server_id = json.getString("id");
                    log.dirty = true;
                    DB.dataObjectLabel.add(log);
                    DB.submitChanges();
                }
                DB.dispose();
            }
            catch (Exception e)
            {
            }
        }
    }

    void checkNextTable()
    {
        // Once any request fails, the run stops here. No further tables are read and syncFinished
        // is not called, so the stored client time stays the same and the next run resends the
        // same range.
        if (!syncFailed)
        {
            // Records still queued for the current table are sent before moving on.
            if (syncDataLogs.size() > 0)
            {
                SyncLogs();
            }
            else
            {
                tableIndex++;
                if (tableIndex < tableNames.size())
                    getSyncData();
                else
                    syncFinished();
            }
        }
        else
        {
            listener.clientSync_onError("Error while uploading data");
        }
    }

    void syncFinished()
    {
        // The next run starts from this run's start-sync-server time, so consecutive ranges join
        // without gaps.
        Long clientSyncEnd = Globals.getInstance().getLastSync("start-sync-server", context);
        Globals.getInstance().setLastSync(clientSyncEnd, "last-sync-client", context);

        if (lastsyncclientfromserver>0)
            Globals.getInstance().setLastSync(lastsyncclientfromserver, "last-sync-client-from-server", context);

        // E.g. no uploads and a downloadedLogCount of 0 give the nothing-to-sync message; either
        // count above zero gives the synced message.
        if (logCount < 1 && downloadedLogCount < 1)
        {
            listener.clientSync_onSuccess("Nothing to be synced");
        }
        else
        {
            listener.clientSync_onSuccess("Your logs have been successfully synced.");
        }
    }


    JSONObject generateDataForCircuitLogs(DataCircuitWorkoutLog log) throws Exception
    {
        JSONObject dic = new JSONObject();

        dic.put("type", "circuit_log");

        // Offset in hours at the current moment, not at the log's time. +5:30 gives 5.5, which %g
        // formats as "5.50000", with a point whatever the device's locale.
        double t = (TimeZone.getDefault().getOffset(new Date().getTime())/3600000.0);
        dic.put("timezone", String.format(Locale.US, "%g", t));

        dic.put("remoteid", log.uuid);

        dic.put("uuid", log.uuid);
        dic.put("timezone_id", log.time_zone);

        JSONObject subDic = new JSONObject();
        subDic.put("workout_name", log.workout_name);
        subDic.put("workout_uuid", log.workout_uuid);
        subDic.put("workout_category", log.workout_category);
        subDic.put("circuit_type", log.circuit_type);
        subDic.put("series_name", log.series_name);
        subDic.put("workout_description", log.workout_desc);
        subDic.put("actual_duration", log.actual_duration);
        subDic.put("workout_duration", log.workout_duration);

        // The exercises are stored as a JSON string; if it fails to parse, the exception makes
        // SyncLogs fail the run.
        JSONObject exercises = new JSONObject(log.ciruit_workout_exercises);
        subDic.put("circuit_exercises", exercises);

        subDic.put("reading_on_utc", log.reading_on_utc.getTime());

        dic.put("workout", subDic);

        dic.put("modified", log.updated_on.getTime());
        dic.put("timestamp", log.reading_on.getTime());

        // getYear counts from 1900, so any date after 1900 counts as a deletion: a 2016 deletion
        // gives 116 and is sent with its time and deleted=true. A null date, or one in 1900 or
        // earlier, sends deleted_on 0.
        if (log.deleted_on!=null)
        {
            if (log.deleted_on.getYear()>0)
            {
                dic.put("deleted_on",log.deleted_on.getTime());
                dic.put("deleted", true);
            }
            else
                dic.put("deleted_on",0);
        }
        else
            dic.put("deleted_on",0);

        return  dic;
    }

    JSONObject generateDataForObjectLabels(DataObjectLabel log) throws Exception
    {
        JSONObject dic = new JSONObject();
        dic.put("type", "if_object_label");

        // Uses the same current-moment offset format as circuit logs.
        double t = (TimeZone.getDefault().getOffset(new Date().getTime())/3600000.0);
        dic.put("timezone", String.format(Locale.US, "%g", t));


        dic.put("remoteid", log.uuid);

        dic.put("object_uuid", log.object_uuid);
        dic.put("object_type", log.object_type);
        dic.put("label_type", log.label_type);
        dic.put("sort_order", log.sort_order);

        dic.put("modified", log.updated_on.getTime());
        // Labels send their creation time as timestamp and, unlike circuit logs, include no
        // deleted flag.
        dic.put("timestamp", log.created_on.getTime());

        if (log.deleted_on!=null)
        {
            if (log.deleted_on.getYear()>0)
            {
                dic.put("deleted_on",log.deleted_on.getTime());
            }
            else
                dic.put("deleted_on",0);
        }
        else
            dic.put("deleted_on",0);

        return  dic;
    }

    public void ClearClientRecords()
    {
        Database dBase = new Database(context);
        dBase.setAutoSync(false);

        for (int i=0; i<tableNames.size(); i++)
        {
            android.util.Log.v(LOG_TAG, "Deleting record for:"+tableNames);

            IDataSync syncTable = (IDataSync)tables.get(tableNames.get(i));
            syncTable.deleteAllData(dBase);
        }

        // With last-sync-client back at 0, the next startSync treats the run as a first sync and
        // reads from the epoch.
        Globals.getInstance().setLastSync(0l, "last-sync-client", context);
        Globals.getInstance().setLastSync(0l, "last-sync-client-from-server", context);
        Globals.getInstance().setLastSync(0l, "end-sync-server", context);

        dBase.dispose();
    }
}
