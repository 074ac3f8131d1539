/*
 * Shows the experiments the config manager knows about and lets the user pick a variant for each.
 * onCreate wires the buttons, shows a progress dialog and starts loader 0. ExperimentLoader
 * fetches the experiments in the background, and onLoadFinished then closes the dialog and
 * installs the list adapter. The OK button passes each chosen variant to
 * ConfigManagerImpl.selectVariant, and Cancel closes the activity.
 */
package com.yahoo.android.yconfig.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.R;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.Experiment;

import java.util.Collection;
import java.util.Map;

/**
 * Opt-in dialog shown to the user. Displays the list of experiments and their buckets
 * that are available.  The app developer can use this to provide an "opt-in" feature within
 * their app.
 */
public class OptInActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Collection<Experiment>> {
    public static final String EXTRA_KEY_TEST_MODE = "optinactivity_test_mode";

    private ExperimentListAdapter adapter;
    private ListView experimentList;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView and throws
        // otherwise, so this call must stay first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.optin);
        experimentList = findViewById(R.id.experiment_list);

        /* OK button handler */
        ((Button)findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // for each selected variant
                Map<Experiment, String> experimentVariantMap = adapter.getExperimentWithSelectedBuckt();
                // Only the experiments the adapter reports with a selected bucket are passed on,
                // and the activity stays open after OK.
                for (Map.Entry<Experiment, String> entry: experimentVariantMap.entrySet()) {
                    // set config manager so that its request the variant next time
                    ConfigManagerImpl configManager = (ConfigManagerImpl) ConfigManager.getInstance(getApplicationContext());
                    configManager.selectVariant(entry.getKey().getName(), entry.getValue());
                }
            }
        });

        /* Cancel button handler */
        ((Button)findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptInActivity.this.finish();
            }
        });

        setProgressBarIndeterminateVisibility(true);
        progressDialog = ProgressDialog.show(this, "Loading", "Loading possible experiments and buckets...");
        // initLoader with id 0 reuses an existing loader of that id, for example after a
        // configuration change, and calls onCreateLoader only when none exists.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Collection<Experiment>> onCreateLoader(int id, Bundle args) {
        return new ExperimentLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Collection<Experiment>> loader, Collection<Experiment> data) {
        setProgressBarIndeterminateVisibility(false);
        // The dialog created in onCreate is dismissed only here.
        progressDialog.dismiss();
        // A fresh adapter is built for each delivered result, so a reload replaces any earlier
        // selections in the list.
        adapter = new ExperimentListAdapter(data);
        experimentList.setAdapter(adapter);
    }


    @Override
    public void onLoaderReset(Loader<Collection<Experiment>> loader) {
    }

    private static class ExperimentLoader extends AsyncTaskLoader<Collection<Experiment>> {
        private Context context;

        public ExperimentLoader(Context context) {
            super(context);
            // The application context is kept so the loader, which can outlive the activity, holds
            // no reference to the activity.
            this.context = context.getApplicationContext();
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // AsyncTaskLoader does not load by itself when started, so forceLoad runs
            // loadInBackground every time loading starts, without reusing a previous result.
            forceLoad();
        }

        @Override
        public Collection<Experiment> loadInBackground() {
            // load all experiments and their buckets from ConfigManager
            ConfigManagerImpl manager = (ConfigManagerImpl)ConfigManager.getInstance(context);
            manager.loadAllExperimentsAndVariants();
            // Returns the values view of the experiments map, produced on the loader's background
            // thread.
            Collection<Experiment> experiments = manager.getExperiments().values();

            return experiments;
        }
    }
}
