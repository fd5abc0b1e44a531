/*
 * Builds the settings screen as an expandable list whose headings come from groups and whose rows
 * come from the parallel children array, and acts on row taps by fixed group and child positions.
 * The view is inflated once and kept in mainView, so later onCreateView calls only detach and
 * return it. refreshData wires the adapter and click handlers, while onResume re-queries the
 * adapter so rows follow the current login state. A manual sync shows a progress dialog on the
 * parent activity, and two local broadcast receivers hide it when the sync completes or fails.
 */
package com.tellalio.android.instantfitness.ui.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellalio.android.instantfitness.InstantFitnessApplication;
import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.common.ConnectionDetector;
import com.tellalio.android.instantfitness.common.MyFilter;
import com.tellalio.android.instantfitness.common.api.AZUser;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.sync.SyncManager;
import com.tellalio.android.instantfitness.ui.BaseFragment;
import com.tellalio.android.instantfitness.ui.BaseFragmentActivity;

import java.io.File;
import java.util.Date;

/**
 * The fragment relies on getParent() for its host activity in every dialog, intent and inflater
 * call, so these handlers only work while the fragment is attached.
 */
public class SettingsFragment extends BaseFragment {
    /**
     * Created in refreshData and used by onResume, so onResume needs the first onCreateView to
     * have run.
     */
    private MoreAdapter adapter = null;
    ExpandableListView mainMenu = null;
    /**
     * Kept across view recreation so the list, its adapter and the broadcast receivers are set up
     * only once per fragment instance.
     */
    View mainView;
    ProgressDialog mProgressDialog = null;

    /**
     * Headings in display order; each index must match the same index in children and the group
     * numbers tested in the click handler and in getChildView.
     */
    private String[] groups = {"Account Settings",
            "Questions/Comments/Feedback?",
            "Clear Cache", "Legal","Follow Us"};
    /**
     * Row labels per group. The click handler picks actions by position, not by label, so
     * reordering entries here without changing those position checks would run the wrong action.
     */
    private String[][] children = {
            {"Manually Synchronize", "Auto Sync", "Logout"},
            {"Rate this app","Invite a Friend", "Email Support"},
            {"Clear Video Cache"},
            {"License Agreement"},
            {"Follow Us on Facebook","Follow Us on Twitter"}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is removed from its old container
        // before it is returned again; adding it a second time would throw.
        if (mainView != null) {
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null)
                parent.removeView(mainView);
        } else {
            // First creation: inflate, set the title, register the sync receivers and fill the
            // list. Because this happens only in this branch, the receivers are registered once
            // per fragment instance.
            mainView = inflater.inflate(R.layout.activity_fitnessmore, null);
            mainMenu = (ExpandableListView) mainView.findViewById(R.id.listview_fitnessmore);
            mainMenu.setVerticalFadingEdgeEnabled(false);

            this.setTitle("Settings");

            // Hides the sync progress dialog on the activity the application reports as current,
            // which may differ from the one that showed it if the user moved on.
            LocalBroadcastManager.getInstance(getParent()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The cast depends on the context handed to onReceive being the application
                    // object; the null checks cover an application with no current activity.
                    InstantFitnessApplication gapp = (InstantFitnessApplication) context;
                    if (gapp != null) {
                        BaseFragmentActivity act = gapp.getCurrentActivity();
                        if (act != null) {
                            act.hideProgress();
                        }
                    }
                }
            }, new IntentFilter("SyncComplete"));

            // Same handling for a failed sync, so the progress dialog is dismissed whether the
            // sync ends well or not.
            LocalBroadcastManager.getInstance(getParent()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    InstantFitnessApplication gapp = (InstantFitnessApplication) context;
                    if (gapp != null) {
                        BaseFragmentActivity act = gapp.getCurrentActivity();
                        if (act != null) {
                            act.hideProgress();
                        }
                    }
                }
            }, new IntentFilter("SyncError"));
            refreshData();
        }
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries the adapter so group 0 switches between the single login row and the full
        // account rows, for example after returning from the login or new account screens.
        adapter.notifyDataSetChanged();

        // Shows the progress dialog again if a sync is still running when the screen returns, but
        // only when the sync manager wants alerts shown.
        if (SyncManager.getInstance().isSyncing && SyncManager.getInstance().showSyncAlerts) {
            getParent().showProgress("Syncing", "Syncing data please wait...", false);
        }
    }

    /**
     * Installs a fresh adapter and the group and child click handlers, then expands every group.
     */
    private void refreshData() {
        adapter = new MoreAdapter();
        mainMenu.setVerticalFadingEdgeEnabled(false);
        mainMenu.setAdapter(adapter);
        mainMenu.setTextFilterEnabled(true);
        mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so a group that is already open can't be
                // collapsed by tapping it; a closed group returns false and opens normally. With
                // all groups expanded at the end of refreshData, the list stays fully open.
                return parent.isGroupExpanded(groupPosition);
            }
        });
        mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group 0 is account settings: child 0 starts a sync, child 2 logs out, and child
                // 1 (auto sync) is handled by its checkbox in getChildView.
                if (groupPosition == 0) {
                    if (childPosition == 0) {
                        // The sync starts only when a connection is detected; otherwise an alert
                        // is shown and no progress dialog is opened, so no broadcast is needed to
                        // close one.
                        if (ConnectionDetector.isConnectingToInternet(getParent())) {
                            getParent().showProgress("Syncing", "Syncing data please wait...", false);
                            // The progress dialog is opened before the sync starts so the
                            // completion or error broadcast always has something to hide.
                            SyncManager.getInstance().startSync(true, getParent());
                        } else {//No connection
                            AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                            builder.setTitle("No Connection");
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setMessage("Please check your internet connection.");
                            builder.setPositiveButton("Ok", null);
                            builder.show();
                        }
                    } else if (childPosition == 2/*Logout*/) {
                        AZUser.logout(getParent());
                        // After logout the adapter reports one child for group 0, so the list is
                        // refreshed to drop the sync, auto sync and logout rows.
                        adapter.notifyDataSetChanged();
                    }
                } else if (groupPosition == 1) {
                    if (childPosition == 0) {//Rate this app
                        // Opens the store page for this app using its own package name, so the
                        // link follows the package id and needs no hard-coded value.
                        Uri uri = Uri.parse("market://details?id=" + getParent().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        getParent().startActivity(goToMarket);
                    } else if (childPosition == 1)/*Invite a Friend*/{
                        // Offers two sharing channels plus Cancel; each button closes the dialog
                        // before starting its chooser.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                        builder.setTitle("Invite Friend");
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setMessage("Tell a friend about Instant Fitness via");

                        builder.setPositiveButton("SMS Text", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // ACTION_VIEW with an empty sms: address lets the messaging app
                                // pick the recipient, and sms_body pre-fills the text with both
                                // store links read from string resources.
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                sendIntent.setData(Uri.parse("sms:"));
                                sendIntent.putExtra("sms_body", "I got a great workout without using any " +
                                        "equipments at all!\n\nCheck out Instant Fitness: \n iTunes "
                                        + getParent().getString(R.string.itunes_url) + "\n Google Play " + getParent().getString
                                        (R.string.play_url));
                                startActivity(Intent.createChooser(sendIntent, "SMS"));
                            }
                        });
                        builder.setNeutralButton("Email", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("text/html");
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this home workout app.");
                                // The HTML body is turned into styled text by Html.fromHtml so
                                // receiving mail apps can keep the two store links clickable.
                                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>I got a great workout without " +
                                        "using any " +
                                        "equipments at all!</p>Check out Instant Fitness <br/>" +
                                        "<a href='" + getParent().getString(R.string.itunes_url) + "'>iTunes</a> <br/> <a " +
                                        "href='" + getParent().getString(R.string.play_url) + "'>Google Play</a>"));
                                startActivity(Intent.createChooser(emailIntent, "support"));
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else/*Email support*/ {
                        String versionName;
                        try {
                            // Reads the installed version name; if the package can't be found, the
                            // version string resource is used so the subject still has a version.
                            versionName = getParent().getPackageManager().getPackageInfo
                                    (getParent().getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            versionName = getString(R.string.BUNDLE_VERSION);
                        }

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/html");

                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@sampleapp.example"});

                        // The subject combines the version and today's date formatted as
                        // MM/dd/yyyy; with version 2.1 it starts as the app name, then v2.1
                        // Android Support: and the date.
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Instant Fitness v" + versionName + " Android Support: " +
                                Globals.getInstance().getFormatedDateString(new Date(), "MM/dd/yyyy"));
                        // Leading blank lines leave room for the user's message above the device
                        // details: brand, API level as an integer from SDK_INT, and model.
                        String message = String.format(
                                "\n\n\n\nInstant Fitness v%s\n System Name: %s \n System Version: %s\n " +
                                        "Model: %s",
                                versionName,
                                android.os.Build.BRAND,
                                android.os.Build.VERSION.SDK_INT,
                                android.os.Build.MODEL);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

                        startActivity(Intent.createChooser(emailIntent, "support"));
                    }
                } else if (groupPosition == 2) {
                    // Deletion only happens after the user confirms; NO just closes the dialog.
                    if (childPosition == 0)/*Delete Video*/ {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                        builder.setTitle("Confirm Delete");
                        builder.setMessage("Do you wish to clear your video cache from the app.");
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File root = android.os.Environment.getExternalStorageDirectory();
                                // The cache folder is the external storage root joined with a
                                // relative path from string resources.
                                String dirPath = root.getAbsolutePath() + File.separator + getString(R.string.fitness_video_path);
                                File projDir = new File(dirPath);
                                // A missing folder is skipped, so clearing an empty cache does
                                // nothing and shows no error.
                                if (projDir.exists()) {
                                    DeleteRecursive(projDir);
                                }
                            }

                        });
                        builder.setNegativeButton("NO", null);
                        builder.show();
                    }
                } else if (groupPosition == 3) {
                    // Any child in group 3 opens the same legal dialog, since childPosition is not
                    // checked here.
                    AlertDialog.Builder b = new AlertDialog.Builder(getParent());
                    b.setTitle("Legal");
                    b.setMessage(legalString());
                    b.setIcon(android.R.drawable.ic_dialog_info);
                    b.setPositiveButton("OK", null);
                    b.show();
                } else if (groupPosition == 4) {
                    // Positions 0 and 1 open the social pages in whatever app handles web links;
                    // other positions do nothing.
                    if (childPosition == 0/*Facebook*/) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.facebook.com/sampleapp"));
                        startActivity(intent);
                    } else if (childPosition == 1/*twitter*/) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.twitter.com/sampleapp"));
                        startActivity(intent);
                    }
                }
                // Returning false reports the click as unhandled for every branch, including those
                // that did act.
                return false;
            }
        });
        // Expands every group at start, which together with the group click handler keeps all rows
        // visible.
        for (int i = 0; i < groups.length; i++) {
            mainMenu.expandGroup(i);
        }
    }

    /**
     * Holds a row and looks up its title view lazily, applying the shared font only on the first
     * lookup.
     */
    class MoreItemWrapper {
        private TextView title = null;
        private View row = null;

        public MoreItemWrapper(View r) {
            row = r;
        }

        /**
         * Sets the row text through getTitle, so the font is applied before the first text is
         * shown.
         */
        public void populateFrom(String r) {
            getTitle().setText(r);
        }

        TextView getTitle() {
            if (title == null) {
                title = (TextView) row.findViewById(R.id.cell_gradient_simple_title);
                title.setTypeface(Globals.getInstance().getFont(title.getContext()));
            }
            return title;
        }
    }

    /**
     * Supplies groups and children to the list, with group 0 changing shape by login state;
     * filtering is delegated to MyFilter.
     */
    class MoreAdapter extends BaseExpandableListAdapter implements Filterable {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Reads straight from the arrays, so positions outside them throw; callers stay in
            // range because counts come from the same arrays.
            return children[groupPosition][childPosition];
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids equal positions, which together with hasStableIds returning true assumes rows
            // don't move within a group.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // When logged out, group 0 has just one child, the login cell; when logged in, it has
            // all three account rows.
            if (groupPosition == 0/*account settings*/) {
                if (!AZUser.isLoggedIn(getParent())) {
                    return 1;
                } else {
                    return children[groupPosition].length;
                }
            } else {
                return children[groupPosition].length;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return groups.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Builds a plain text view with full width and a height from convertToPixels(44, ...),
         * using the shared font at text size 16.
         */
        public TextView getGenericView() {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Globals.getInstance().convertToPixels(44, getParent()));

            TextView textView = new TextView(getParent());
            textView.setLayoutParams(lp);
            textView.setTypeface(Globals.getInstance().getFont(textView.getContext()));
            textView.setTextSize(16);
            // Centre the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(0, 0, 0, 0);
            return textView;
        }

        /**
         * Reuses convertView when given, and otherwise inflates a header, then sets font and text
         * from groups on every call so a recycled header shows the right title.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup
                parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = getParent().getLayoutInflater();
                row = inflater.inflate(R.layout.group_header_simple, null);
            }
            TextView textView = (TextView) row.findViewById(R.id.group_header_simple_title);
            textView.setTypeface(Globals.getInstance().getFont(textView.getContext()));
            textView.setText(getGroup(groupPosition).toString());
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
                convertView, ViewGroup parent) {
            // Each call inflates a new row and does not use convertView, so a row never carries
            // over a checkbox listener or login buttons from another position.
            View row;
            if (groupPosition == 0/*account settings*/) {
                // Logged out: the single child of group 0 is a cell with login and new account
                // buttons, each starting its own activity.
                if (!AZUser.isLoggedIn(getParent())) {
                    LayoutInflater inflater = getParent().getLayoutInflater();
                    row = inflater.inflate(R.layout.cell_account_login, null);
                    ImageButton loginButton = (ImageButton) row.findViewById(R.id.logIn);
                    loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getParent(), LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    ImageButton newAccount = (ImageButton) row.findViewById(R.id.newAccount);
                    newAccount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getParent(), NewAccountActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    LayoutInflater inflater = getParent().getLayoutInflater();
                    row = inflater.inflate(R.layout.cell_gradient_simple_1, null);

                    MoreItemWrapper wrapper = new MoreItemWrapper(row);
                    row.setTag(wrapper);
                    // The groupPosition check repeats the enclosing condition; the logout row
                    // shows the user name plus a suffix, so user sam reads "sam (Log Out)".
                    if (groupPosition == 0/*Account Settings*/ && childPosition == 2 /*logout*/) {
                        wrapper.populateFrom(AZUser.getUserName(getParent()) + " (Log Out)");
                    } else if (groupPosition == 0 && childPosition == 1/*autosync*/) {/*For auto sync*/
                        // The checkbox is hidden in the shared row layout and shown only for the
                        // auto sync row.
                        final CheckBox chk = (CheckBox) row.findViewById(R.id.cell_gradient_exercise_checkbox);
                        chk.setVisibility(View.VISIBLE);
                        // The stored value is set before the listener is attached, so filling in
                        // the row does not write the setting back.
                        chk.setChecked(AZUser.autoSync(getParent()));
                        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Each toggle saves the new auto sync choice right away.
                                AZUser.setAutoSync(isChecked, getParent());
                            }
                        });
                        wrapper.populateFrom(children[groupPosition][childPosition]);
                    } else {
                        wrapper.populateFrom(children[groupPosition][childPosition]);
                    }
                }
            } else {
                // Groups other than 0 always use the plain row layout with their label from
                // children.
                LayoutInflater inflater = getParent().getLayoutInflater();
                row = inflater.inflate(R.layout.cell_gradient_simple_1, null);
                MoreItemWrapper wrapper = new MoreItemWrapper(row);
                row.setTag(wrapper);
                wrapper.populateFrom(children[groupPosition][childPosition]);
            }
            return row;
        }

        @Override
        public Filter getFilter() {
            // Each call returns a new MyFilter, used because text filtering was switched on for
            // the list in refreshData.
            return new MyFilter();
        }
    }

    /**
     * Returns the fixed text shown in the Legal dialog; it is built in code, not read from
     * resources.
     */
    String legalString() {
        return "Terms of Use\n" +
                "\n" +
                "This Terms of Use Agreement sets forth the standards of use of the Instant Fitness Android Applications. By using the Instant Fitness application, you (the \"Member\") agree to these terms and conditions. If you do not agree to the terms and conditions of this agreement, you should immediately cease all usage of the application. We reserve the right, at any time, to modify, alter, or update the terms and conditions of this agreement without prior notice. Modifications will take effect immediately once they are posted on the www.sampleapp.example website. Your continued use of the Service after amendments are posted constitutes an acknowledgement and acceptance of the Agreement and its modifications. Except as provided in this paragraph, this Agreement may not be amended.\n" +
                "\n" +
                "1. Description of Service\n" +
                "\n" +
                "Instant Fitness provides Member with exercise information and Android manual data input for health and fitness tracking.\n" +
                "\n" +
                "2. Disclaimer of Warranties\n" +
                "\n" +
                "Instant Fitness provides the application on an \"as is\" basis. To the fullest extent permitted by applicable law, Instant Fitness makes no representations or warranties of any kind, express or implied, regarding the use or the results of this application in terms of its correctness, accuracy, reliability, or otherwise. Instant Fitness shall have no liability for any interruptions in the use of its application. Instant Fitness disclaims all warranties with regard to the information provided, including the implied warranties of merchantability and fitness for a particular purpose, and non-infringement. Some jurisdictions do not allow the exclusion of implied warranties, therefore the above-referenced exclusion is inapplicable.\n" +
                "\n" +
                "3. Limitation of Liability\n" +
                "\n" +
                "Instant Fitness SHALL NOT BE LIABLE FOR ANY DAMAGES WHATSOEVER, AND IN PARTICULAR Instant Fitness SHALL NOT BE LIABLE FOR ANY SPECIAL, INDIRECT, CONSEQUENTIAL, OR INCIDENTAL DAMAGES, OR DAMAGES FOR LOST PROFITS, LOSS OF REVENUE, OR LOSS OF USE, ARISING OUT OF OR RELATED TO THIS APPLICATION OR THE INFORMATION CONTAINED IN IT, WHETHER SUCH DAMAGES ARISE IN CONTRACT, NEGLIGENCE, TORT, UNDER STATUTE, IN EQUITY, AT LAW, OR OTHERWISE, EVEN IF Instant Fitness HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES. SOME JURISDICTIONS DO NOT ALLOW FOR THE LIMITATION OR EXCLUSION OF LIABILITY FOR INCIDENTAL OR CONSEQUENTIAL DAMAGES, THEREFORE SOME OF THE ABOVE LIMITATIONS IS INAPPLICABLE.\n" +
                "\n" +
                "Furthermore, the Content is not intended to be a substitute for the services of trained professionals in any field, including, but not limited to, medical matters. Always seek the advice of your physician with any questions you may have regarding your physical or mental health and wellness. If you think you may have a medical emergency, call your doctor immediately. We make no representations or warranties concerning any treatment, action, application or usage of dietary supplements, medication, preparation or other product or service by any person following the information offered or provided within or through the application. Reliance on any information appearing on the application is strictly at your own risk. Neither we, our affiliates nor any of the officers, directors, owners, employees, agents, representatives and assigns of each will be liable for any direct, indirect, consequential, special, exemplary or other losses or damages that may result including, but not limited to, economic loss, injury, illness or death. Application may contain the opinions and views of other users. Application is intended for educational and entertainment purposes only. Such content is not intended to, and does not, constitute legal, professional, medical or healthcare advice or diagnosis, and may not be used for such purposes. Always seek the advice of your physician or other qualified health provider with any questions you may have regarding a medical or wellness condition. You should not act or refrain from acting on the basis of any content included in, or accessible through, the application without seeking the appropriate medical or other professional advice on the particular facts and circumstances at issue from a doctor or other trained health care professional licensed in the recipient's state, country or other appropriate licensing jurisdiction.\n" +
                "\n" +
                "4. Indemnification\n" +
                "\n" +
                "Member agrees to indemnify and hold Instant Fitness, its parents, subsidiaries, affiliates, officers and employees, harmless from any claim or demand, including reasonable attorneys' fees and costs, made by any third party due to or arising out of Member's use of the Service, the violation of this Agreement, or infringement by Member, or other user of the Service using Member's computer, of any intellectual property or any other right of any person or entity.\n" +
                "\n" +
                "5. Modifications and Interruption to Service\n" +
                "\n" +
                "Instant Fitness reserves the right to modify or discontinue the application with or without notice to the Member. Instant Fitness shall not be liable to Member or any third party should Instant Fitness exercise its right to modify or discontinue the application.\n" +
                "\n" +
                "6. Governing Jurisdiction of the Courts of California\n" +
                "\n" +
                "Our application is operated and provided from the State of California. As such, we are subject to the laws of the State California, and such laws will govern this Terms of Use, without giving effect to any choice of law rules. We make no representation that our application or other services are appropriate, legal or available for use in other locations. Accordingly, if you choose to access our application you agree to do so subject to the internal laws of the State of California.\n" +
                "\n" +
                "7. Compliance with Laws\n" +
                "\n" +
                "Member assumes all knowledge of applicable law and is responsible for compliance with any such laws. Member may not use the application in any way that violates applicable state, federal, or international laws, regulations or other government requirements. Member further agrees not to transmit any material that encourages conduct that could constitute a criminal offense, give rise to civil liability or otherwise violate any applicable local, state, national, or international law or regulation.\n" +
                "\n" +
                "8. Copyright Information\n" +
                "\n" +
                "All content included or available on this application, including application design, text, graphics, interfaces, and the selection and arrangements thereof is Copyright © 2010 - 2011 sampleapp.example, with all rights reserved, or is the property of Instant Fitness and/or third parties protected by intellectual property rights. Any use of materials on the application, including reproduction for purposes other than those noted above, modification, distribution, or replication, any form of data extraction or data mining, or other commercial exploitation of any kind, without prior written permission of an authorized officer of Instant Fitness is strictly prohibited. Members agree that they will not copy our content contained therein without prior written permission of an authorized officer of Instant Fitness.\n" +
                "\n" +
                "9. Rights of Use\n" +
                "\n" +
                "This site may only be used for it intended purposes. Any violation of the above Terms or acts we feel are damaging to our application can result is your membership being terminated without refund.\n" +
                "\n" +
                "10. Sale of Company\n" +
                "\n" +
                "We reserve the right to sell the company at any time.\n" +
                "\n" +
                "11. Other Terms\n" +
                "\n" +
                "If any provision of this Terms of Use Agreement shall be unlawful, void or unenforceable for any reason, the other provisions (and any partially-enforceable provision) shall not be affected thereby and shall remain valid and enforceable to the maximum possible extent. You agree that this Terms of Use Agreement and any other agreements referenced herein may be assigned by Instant Fitness, in our sole discretion, to a third party in the event of a merger or acquisition.\n" +
                "\n" +
                "This Terms of Use Agreement shall apply in addition to, and shall not be superseded by, any other written agreement between us in relation to your participation as a Member.\n" +
                "\n";
    }

    /**
     * Deletes a directory tree depth first: entries inside are deleted before their folder, since
     * a folder that still has entries can't be deleted. A path that isn't a directory is left as
     * it is, and failed deletions are not reported.
     */
    void DeleteRecursive(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                File temp = new File(dir, children[i]);
                if (temp.isDirectory()) {
                    // Recursion empties each subfolder, and the call deletes the subfolder itself
                    // once it is empty.
                    DeleteRecursive(temp);
                } else {
                    temp.delete();
                }
            }
            // Runs last so the folder is already empty when it is deleted.
            dir.delete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
