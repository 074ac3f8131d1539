/*
 * Builds one vertical row per experiment, with a name label above a radio group that has one
 * button per key of its variants map. The button checked is the user's earlier pick for that
 * experiment, else its active variant name. Clicks only record the pick in selectedBuckets, and
 * callers read the picks through getExperimentWithSelectedBuckt. Every getView call builds fresh
 * views from these two sources.
 */
package com.yahoo.android.yconfig.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yahoo.android.yconfig.internal.Experiment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the opt-in screen: each experiment's name above one choice per bucket, the active bucket
 * checked. Remembers the bucket the user picks for each experiment.
 */
public class ExperimentListAdapter extends BaseAdapter {

    private final List<Experiment> experiments;
    private final Map<Experiment, String> selectedBuckets = new HashMap<>();

    public ExperimentListAdapter(Collection<Experiment> experiments) {
        // The given collection is copied into a new list, so later changes to it leave the rows
        // unchanged; null gives zero rows.
        this.experiments = experiments == null ? new ArrayList<Experiment>() : new ArrayList<>(experiments);
    }

    /**
     * The experiments whose bucket the user picked, with the bucket picked.
     */
    public Map<Experiment, String> getExperimentWithSelectedBuckt() {
        // A copy is returned, so changes to the result leave the adapter's picks unchanged.
        return new HashMap<>(selectedBuckets);
    }

    @Override
    public int getCount() {
        return experiments.size();
    }

    @Override
    public Experiment getItem(int position) {
        return experiments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Experiment experiment = getItem(position);
        Context context = parent.getContext();
        // convertView is never reused, so a row leaves no state in views, and its checked button
        // always comes from selectedBuckets or the experiment.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);

        TextView name = new TextView(context);
        name.setText(experiment.getName());
        row.addView(name);

        RadioGroup buckets = new RadioGroup(context);
        // A pick wins over the active variant, so a row that scrolls out and back shows the user's
        // choice, not the server's.
        String selected = selectedBuckets.containsKey(experiment)
                ? selectedBuckets.get(experiment) : experiment.getActiveVariantName();
        for (final String bucket : experiment.getVariants().keySet()) {
            RadioButton choice = new RadioButton(context);
            choice.setText(bucket);
            buckets.addView(choice);
            // No button is checked when selected is null or matches no variant key.
            choice.setChecked(bucket.equals(selected));
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This records the choice only; nothing is applied to the experiment here.
                    selectedBuckets.put(experiment, bucket);
                }
            });
        }
        row.addView(buckets);
        return row;
    }
}
