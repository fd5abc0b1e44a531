/*
 * Runs a two-stage data sync through one shared, lazily created instance. startSync starts the
 * server engine, and only on its success passes the downloaded log count to a client engine. Local
 * broadcasts mark the run: "SyncStarted" at the start, then "SyncComplete" or "SyncError", each
 * with a "data" text extra. The isSyncing flag spans both stages, blocks overlapping runs, and is
 * cleared by each of the three outcome callbacks or by reset. When showSyncAlerts is set, each
 * outcome also shows a dialog on the activity the application marks as current.
 */
package com.tellalio.android.instantfitness.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tellalio.android.instantfitness.InstantFitnessApplication;
import com.tellalio.android.instantfitness.common.api.AZUser;
import com.tellalio.android.instantfitness.ui.BaseFragmentActivity;

public class SyncManager {

    private static SyncManager sharedInstance;

    private SyncManager ()
    {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SyncManager getInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new SyncManager();
        }

        return sharedInstance;
    }

    /**
     * True from the moment startSync accepts a run until an outcome callback or reset clears it;
     * while true, startSync does nothing.
     */
    public Boolean isSyncing = false;

    Boolean showAlerts = false;
    /**
     * Set by startSync, preferring the application context; the callbacks use it for broadcasts
     * and getCurrentActivity uses it to reach the application.
     */
    Context context;

    /**
     * Starts a sync with alerts off, only when AZUser.autoSync and AZUser.isLoggedIn both return
     * true for this context.
     */
    public void startAutoSync(Context context)
    {
        if (AZUser.autoSync(context))
        {
            if (AZUser.isLoggedIn(context))
            {
                startSync(false, context);
            }
        }
    }

    /**
     * Only clears the busy flag so a new sync can be accepted; engines already running are not
     * touched.
     */
    public void reset()
    {
        isSyncing = false;
    }

    /**
     * Copied from the showAlerts argument each time a run starts, and read by the outcome
     * callbacks.
     */
    public Boolean showSyncAlerts = false;

    public void startSync(Boolean showAlerts, Context context)
    {
        // A call made during a run is ignored entirely, including its showAlerts value and
        // context.
        if (!isSyncing)            {
            this.context = context;

            if(context.getApplicationContext() != null)
            {
                this.context = context.getApplicationContext();
            }

            showSyncAlerts = showAlerts;

            // Set before any engine starts, so a second call that arrives during this run is
            // rejected.
            isSyncing = true;

            Intent intent = new Intent("SyncStarted");

            intent.putExtra("data", "Sync started");

            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);

            //--Start Sync Process --//
            ServerSyncEngine sync = new ServerSyncEngine(context.getApplicationContext());
            sync.setListener(new IProtocolServerSync() {
                @Override
                public void serverSync_onUpdate(Integer progress, String data) {
                }

                // Server success chains into the client stage: totalLogs from the server engine is
                // handed to ClientSyncEngine before it starts.
                @Override
                public void serverSync_onSuccess(String data, int totalLogs) {

                    ClientSyncEngine sync = new ClientSyncEngine(SyncManager.this.context);
                    sync.setDownloadedLogCount(totalLogs);
                    sync.setListener(new IProtocolClientSync() {
                        @Override
                        public void clientSync_onUpdate(Integer progress, String data) {

                        }

                        @Override
                        public void clientSync_onSuccess(String data) {
                            // The flag is cleared before the alert and broadcast, so a
                            // SyncComplete receiver can start another sync straight away.
                            isSyncing = false;
                            // The dialog needs an activity, so it is built on the application's
                            // current activity rather than on the stored context.
                            if (showSyncAlerts) {
                                //--Show Successful Alert
                                AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
                                builder.setTitle("Success");
                                builder.setMessage(data);
                                builder.setIcon(android.R.drawable.ic_dialog_info);
                                builder.setPositiveButton("Ok", null);
                                builder.show();
                            }


                            Intent intent = new Intent("SyncComplete");

                            intent.putExtra("data", data);

                            LocalBroadcastManager.getInstance(SyncManager.this.context).sendBroadcast(intent);
                        }

                        @Override
                        public void clientSync_onError(String data) {
                            isSyncing = false;
                            if (showSyncAlerts) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
                                builder.setTitle("Error");
                                builder.setMessage(data);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setPositiveButton("Ok", null);
                                builder.show();
                            }

                            Intent intent = new Intent("SyncError");

                            intent.putExtra("data", data);

                            LocalBroadcastManager.getInstance(SyncManager.this.context).sendBroadcast(intent);
                        }
                    });
                    sync.startSync();
                }

                @Override
                public void serverSync_onError(String data) {
                    // A server-stage failure ends the run here; the client stage is never started.
                    isSyncing = false;
                    if (showSyncAlerts) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
                        builder.setTitle("Error");
                        builder.setMessage(data);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setPositiveButton("Ok", null);
                        builder.show();
                    }

                    Intent intent = new Intent("SyncError");

                    intent.putExtra("data", data);

                    LocalBroadcastManager.getInstance(SyncManager.this.context).sendBroadcast(intent);
                }
            });
            // Starts the server stage; everything after this point happens in the listener
            // callbacks above.
            sync.StartSync();
        }
    }

    /**
     * Reads the activity that BaseFragmentActivity registers with the application in onResume and
     * unregisters in onPause or onDestroy.
     */
    BaseFragmentActivity getCurrentActivity()
    {
        return ((InstantFitnessApplication) context.getApplicationContext()).getCurrentActivity();
    }
}
