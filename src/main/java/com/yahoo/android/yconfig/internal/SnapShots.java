/*
 * Keeps two ExperimentsDataStore references, an original and a latest, which are set and read
 * independently. getTestPP merges the experiment meta-info values of both into one set.
 */
package com.yahoo.android.yconfig.internal;

import java.util.HashSet;
import java.util.Set;

public class SnapShots {
    private ExperimentsDataStore originalSnapshot;
    private ExperimentsDataStore latestSnapshot;
    private volatile Set<String> testPPValues = new HashSet<String>();

    public ExperimentsDataStore getLatestSnapshot() {
        return latestSnapshot;
    }

    public ExperimentsDataStore getOriginalSnapshot() {
        return originalSnapshot;
    }

    public Set<String> getTestPP(){
        // The shared set is cleared and refilled under its own lock so concurrent callers do not
        // interleave. A copy is returned, so a caller's result is unaffected by later refills. A
        // value present in both snapshots appears once.
        synchronized (testPPValues){
            testPPValues.clear();
            if(originalSnapshot!=null && originalSnapshot.getExperimentsMetaInfo()!=null){
                testPPValues.addAll(originalSnapshot.getExperimentsMetaInfo().values());
            }
            if(latestSnapshot!=null && latestSnapshot.getExperimentsMetaInfo()!=null){
                testPPValues.addAll(latestSnapshot.getExperimentsMetaInfo().values());
            }
            return new HashSet<String>(testPPValues);
        }
    }

    public void setLatestSnapshot(ExperimentsDataStore latestSnapshot) {
        this.latestSnapshot = latestSnapshot;
    }

    public void setOriginalSnapshot(ExperimentsDataStore originalSnapshot) {
        this.originalSnapshot = originalSnapshot;
    }
}
