/*
 * Turns a completed fetch into applied configuration. A 304 response finishes at once as a
 * success. Otherwise the payload is parsed into experiments, feature JSON and property data; the
 * response is stored under its ETag, and the per-user ETag mapping is updated. The experiments are
 * then applied, snapshots are set, analytics are logged, and the change index is synced before the
 * listener is told of success. JSON and IO failures report an error, clear the retry and end in
 * Done, with no further retry.
 */
package com.yahoo.android.yconfig.internal.state;

import android.text.TextUtils;

import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.ConfigMeta;
import com.yahoo.android.yconfig.internal.Experiment;
import com.yahoo.android.yconfig.internal.Experiments;
import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.FetchCommand;
import com.yahoo.android.yconfig.internal.FetchListener;
import com.yahoo.android.yconfig.internal.Parser;
import com.yahoo.android.yconfig.internal.PropertyKey;
import com.yahoo.android.yconfig.internal.SnapShots;
import com.yahoo.android.yconfig.internal.analytics.Analytics;
import com.yahoo.android.yconfig.internal.data.IOUtils;
import com.yahoo.android.yconfig.internal.featureconfig.FeatureMetaTagProcessor;
import com.yahoo.android.yconfig.internal.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import gardarel.stateside.noandr.CommandExecution;
import gardarel.stateside.noandr.ControlState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of handling fetch result.
 */
public class HandlingFetchResult implements ControlState {

    /**
     * Keeps a JSON mapping from user key to ETag. The key is "default" when there is no YUID and
     * the SHA-1 of the YUID otherwise, and "latest" holds the most recent ETag.
     */
    private void saveEtagMapping(FetchCommand cmd) {
        if(cmd != null) {
            JSONObject eTagJSON = IOUtils.readYUIDMapping();
            if(eTagJSON == null) {
                eTagJSON = new JSONObject();
            }
            String yuid = cmd.fetcher.getYUID();
            String newEtag = cmd.fetcher.getETag();
            if (!Utils.isEmpty(newEtag)) {
                try {
                    String deleteEtag;
                    if (Utils.isEmpty(yuid)) {
                        // optString never returns null, so the equals check below cannot throw.
                        deleteEtag = eTagJSON.optString("default");
                        eTagJSON.put("default", newEtag);
                    } else {
                        String sha1 = Utils.toSHA1(yuid);
                        deleteEtag = eTagJSON.optString(sha1);
                        eTagJSON.put(sha1, newEtag);
                    }
                    // Only a replaced ETag's stored response is deleted. For example, a mapping of
                    // {sha1(u): "A"} with a new ETag "B" deletes A's file and then maps the key to
                    // "B". If the ETag is unchanged, the response just stored is kept.
                    if (!deleteEtag.equals(newEtag)) {
                        IOUtils.deleteFileByEtag(deleteEtag);
                    }
                    eTagJSON.put("latest", newEtag);
                } catch (JSONException e) {
                }
            }
            // The mapping is written back even when the new ETag is empty. If the JSON put fails
            // partway, any entries already put are kept.
            IOUtils.storeYUIDMapping(eTagJSON);
        }
    }

    @Override
    public Object onCommand(final Object command, CommandExecution execution) {
        if (!(command instanceof FetchCommand)) {
            return null;
        }
        FetchCommand cmd = FetchCommand.class.cast(command);
        ConfigMeta meta = execution.getSystem().getCollaborator(ConfigMeta.class);
        FeatureMetaTagProcessor featureMetaTagProcessor = execution.getSystem().getCollaborator(FeatureMetaTagProcessor.class);
        List<Experiment> experiments = null;
        JSONObject featureJson = null;
        String changeIndex = null;
        String bucketID = null;
        HashMap<String, String> metaInfo = new HashMap<>();
        HashMap<PropertyKey, Object> data = null;
        long duration = 0;
        try {
            // A 304 takes the same finishing steps as a full success. Recording the app version
            // here stops Starting from treating this version as new on the next launch.
            if (cmd.fetcher.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {    // No new experiment available, use existing one
                meta.recordCurrentAppVersion();
                meta.clearRetry();
                FetchListener listener = cmd.listener;
                if (listener != null) {
                    listener.onSuccess();
                }
                execution.requestTransitionTo(Done.class, cmd);
                return null;
            }

            // The payload is read both as text, which the parser uses, and as a JSONObject, which
            // is stored and read for the change index.
            final String json = cmd.fetcher.getPayload();
            final JSONObject list = cmd.fetcher.getJsonPayload();

            if (meta.isDebug()) {
                String bodyDebug = "JSON body: " + list.toString();
            }

            Parser parser = new Parser();

            experiments = parser.parseExperimentsJson(featureMetaTagProcessor, json, null);

            featureJson = parser.parseFeatureJson(featureMetaTagProcessor, json);

            // parseJSONPayload also fills metaInfo, which later goes into the data store and the
            // "_Tnew" analytics value.
            data = parser.parseJSONPayload(featureMetaTagProcessor, json, null, metaInfo);

            bucketID = cmd.fetcher.getRequestId();

            duration = cmd.fetcher.getDuration();

            String eTag = cmd.fetcher.getETag();

            // The response is stored, and the ETag mapping saved, only when experiments or feature
            // JSON were parsed. The response is written under its ETag before the mapping is
            // saved.
            if(experiments != null || featureJson != null) {
                if(ConfigManagerImpl.getAnalytics() != null) {
                    ConfigManagerImpl.getAnalytics().setBatchParams("_ycupd", String.valueOf(System.currentTimeMillis()));
                }
                if (!Utils.isEmpty(eTag)) {
                    IOUtils.storeExpResponse(list, eTag);
                }
                saveEtagMapping(cmd);
            }

            //read the change index.
            if (list != null) {
                // optString returns an empty string when the key is missing, and the empty case is
                // skipped further down.
                changeIndex = list.optString("changeIndex");
            }
        } catch (JSONException e) {
            // A malformed payload is not retried: the retry is cleared and the command goes
            // straight to Done.
            ConfigManagerError error = new ConfigManagerError(ConfigManagerError.Category.NOT_VALID_JSON,
                e.toString());
            // count error
            ConfigManagerImpl.increaseErrorCounter();
            if(ConfigManagerImpl.getAnalytics() != null) {
              Map<String, Object> paramMap = new HashMap<>();
              paramMap.put(Analytics.PARAM_DETAIL, "JSON Exception");
              ConfigManagerImpl.getAnalytics().logDataReceivedEvent(error.getCode(),
                  System.currentTimeMillis() - cmd.startTime, paramMap);
            }
            FetchListener listener = cmd.listener;
            if (listener != null) {
                listener.onError(error);
            }
            meta.clearRetry();
            execution.requestTransitionTo(Done.class, cmd);
            return null;

        } catch (IOException e) {
            ConfigManagerError error = new ConfigManagerError(ConfigManagerError.Category.IO, e.toString());
            // count error
            ConfigManagerImpl.increaseErrorCounter();
            if(ConfigManagerImpl.getAnalytics() != null) {
              Map<String, Object> paramMap = new HashMap<>();
              paramMap.put(Analytics.PARAM_DETAIL, "IO Exception");
              ConfigManagerImpl.getAnalytics().logDataReceivedEvent(error.getCode(),
                  System.currentTimeMillis() - cmd.startTime, paramMap);
            }
            FetchListener listener = cmd.listener;
            if (listener != null) {
                listener.onError(error);
            }
            meta.clearRetry();
            execution.requestTransitionTo(Done.class, cmd);
            return null;
        } catch (Exception e) {
            // count error
            ConfigManagerImpl.increaseErrorCounter();
            e.printStackTrace();
        }

        Experiments experimentsManager = execution.getSystem().getCollaborator(Experiments.class);
        //If there is experiments to apply, apply it
        if(experiments != null || featureJson != null) {
            // experiments can be null here when only feature JSON was parsed.
            experimentsManager.apply(experiments, meta);
            SnapShots snapshots = execution.getSystem().getCollaborator(SnapShots.class);
            // The new store becomes the latest snapshot. It also becomes the original snapshot
            // when the data holds a key equal to "__OVERRIDE", compared without regard to case.
            // The loop stops at the first such key.
            ExperimentsDataStore expStore = new ExperimentsDataStore(data, metaInfo);
            snapshots.setLatestSnapshot(expStore);

            if(data != null && data.size() > 0) {
                for (Map.Entry<PropertyKey, Object> rec : data.entrySet()) {
                    if("__OVERRIDE".equalsIgnoreCase(rec.getKey().getKey())) {
                        snapshots.setOriginalSnapshot(expStore);
                        break;
                    }
                }
            }
            
            if(ConfigManagerImpl.getAnalytics() != null){
              //need to set test analytics params
              ConfigManagerImpl.getAnalytics().setTestBatchParams(snapshots.getTestPP());

              //need to set _Tnew analytics parameter
              Set<String> metaInfos = new HashSet<>();
              //Add metadata tag.
              if(expStore.getExperimentsMetaInfo() != null){
                // The set removes duplicate tags, so the values "a", "b", "a" are joined as "a,b"
                // in whatever order the HashSet yields.
                metaInfos.addAll(expStore.getExperimentsMetaInfo().values());
              }
              Map<String, Object> paramMap = new HashMap<>();
              paramMap.put("_Tnew", TextUtils.join(",", metaInfos));
              // The request id and fetch duration are logged only when the fetcher returned a
              // request id.
              if(!Utils.isEmpty(bucketID)) {
                paramMap.put("_exprid", bucketID);
                paramMap.put("_exprt", new Long(duration).toString());
              }
              // A code of 0 marks this event as a successful receive, unlike the error codes
              // logged in the catch blocks.
              ConfigManagerImpl.getAnalytics().logDataReceivedEvent(0, System.currentTimeMillis() - cmd.startTime, paramMap);
            }
        }
        //Sync the latest change index
        if (changeIndex != null && !changeIndex.equals("")) {
            experimentsManager.setLatestChangeIndex(changeIndex);
        }

        //RETURN NEW CHANGE INDEX
        if(ConfigManagerImpl.getAnalytics() != null){
          if (changeIndex != null && !changeIndex.equals("")) {
            ConfigManagerImpl.getAnalytics().setBatchParams(("_ycupdidx"), changeIndex);
          }
        }

        // Recording the app version and clearing the retry match the 304 path, so Starting
        // compares the version against this run on its next decision.
        meta.recordCurrentAppVersion();
        meta.clearRetry();
        FetchListener listener = cmd.listener;
        if (listener != null) {
            listener.onSuccess();
        }
        execution.requestTransitionTo(Done.class, cmd);
        return null;
    }

    @Override
    public String toString() {
        return "HANDLING_FETCH_RESULT";
    }
}
