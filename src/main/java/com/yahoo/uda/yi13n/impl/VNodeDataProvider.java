/*
 * Keeps the library's JSON and small value files on disk and tells registered observers when they
 * change. Reads, writes, deletes and listings are wrapped in Runnables and passed to runAsync or
 * runSync from ProviderBase. Results come back through callbacks, through one-element arrays
 * filled inside the Runnable, or as return values. The repoPath field is shared by the file
 * methods and picks between an explicit directory and the app's private files area. init, reached
 * through forceRefresh, may replace repoPath and starts a YI13NFileObserver whose
 * close-after-write events come back through onChanged and go out to every listener in mObservers.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.Utils;
import com.yahoo.uda.yi13n.internal.VNodeData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VNodeDataProvider extends ProviderBase implements Observer.onFileChanged
{
    public static final String TAG = "VNodeDataProvider";
    /**
     * Held in a field so the Android FileObserver stays referenced; a collected FileObserver stops
     * delivering events.
     */
    private YI13NFileObserver fileObserver;
    /**
     * Null means files go through Context.openFileInput, openFileOutput and deleteFile in the
     * app's private files directory; otherwise names are resolved under this path.
     * writeValueToFile and readValueFromFile use the private files area whatever this holds.
     */
    private String repoPath;
    /**
     * Set to true only as the last step of init. An exception before that leaves it false, so the
     * next forceRefresh runs init again.
     */
    private boolean initialized = false;

    /**
     * Matches by suffix and is case-sensitive: "a.YI13N" is accepted, "a.yi13n" is not.
     */
    public static FilenameFilter sLoggingFileNameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            if (filename.endsWith(".YI13N")) {
                return true;
            }
            return false;
        }
    };

    /**
     * Shared by all instances and used only by generateSamplingValue.
     */
    private static Random random = new Random();

    public VNodeDataProvider(String name, QueueBase queue, Properties configs, Context context,
                              String repoPath) {
        super(name, queue, configs, context);
        this.repoPath = repoPath;
    }

    /**
     * Creates the data directory and starts the file observer on first use.
     */
    private void init() {
        // Later calls return here, so the directory setup and the observer start happen once per
        // instance.
        if (initialized) { return; }

        String processName = getProcessName();
        String packageName = getAppPackageName(mContext);
        // Runs only when both names were read and they differ. With process "app:sync" and package
        // "app", repoPath becomes <filesDir>/app:sync, replacing the constructor's path, so each
        // process writes and watches its own directory. An empty name from a failed lookup skips
        // this step.
        if(!Utils.isEmpty(processName) && !Utils.isEmpty(packageName)
                && !processName.equals(packageName)) {
            Logger.d(TAG, "processName and packageName doesn't match. Must be a multi-process application");
            repoPath = mContext.getFilesDir().getAbsolutePath() + File.separator + processName;
        }

        // A null repoPath falls back to the same private files directory that the openFileInput
        // branches read from.
        File dataDir = (repoPath != null) ? new File(repoPath) : mContext.getFilesDir();

        if(!dataDir.exists()) {
            dataDir.mkdirs();
        }

        Logger.d(TAG, "File repo created" + dataDir.getAbsolutePath());
        fileObserver = new YI13NFileObserver(dataDir.getAbsolutePath(), this);
        fileObserver.startWatching();
        initialized = true;
    }

    @Override
    protected void forceRefresh(final Callback.ForceRefreshCallback refreshCallback) {
        // init runs on the queue, so it is ordered with other queued file work. The callback
        // always gets 0 once init returns without throwing.
        runAsync(new Runnable() {
            @Override
            public void run() {
                init();
                if (refreshCallback != null) { refreshCallback.onCompleted(0); }
            }
        });
    }

    /**
     * Reads the whole file as UTF-8 text and parses it as one JSON object on the queue. The
     * callback gets 0 with the object, or -1 on failure. In that case json is null unless parsing
     * finished before the close in finally failed.
     */
    protected void getJsonFromFile(final String fileName, final Callback.FileContentReadCallback readCallback){
        runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                FileInputStream fileInputStream = null;
                String errorMsg = "";
                boolean success = true;

                try {
                    if(repoPath == null) {
                        fileInputStream = mContext.openFileInput(fileName);
                    } else {
                        fileInputStream = new FileInputStream(new File(repoPath, fileName));
                    }

                    // The buffer is sized by available(), which for a local file stream is the
                    // bytes left, so the file is taken in one read.
                    byte[] buffer = new byte[fileInputStream.available()];
                    fileInputStream.read(buffer, 0 , buffer.length);
                    fileInputStream.close();
                    json = new JSONObject(new String(buffer, "UTF-8"));
                } catch (JSONException e) {
                    success = false;
                    Logger.e(TAG , "JSONException happened when we read json out", e);
                    errorMsg = "JSONException" + e.getMessage();
                } catch (FileNotFoundException fe) {
                    success = false;
                    Logger.e(TAG , "FileNotFoundException happened when we read json out", fe);
                    errorMsg = "FileNotFoundException" + fe.getMessage();
                } catch (IOException ie) {
                    success = false;
                    Logger.e(TAG , "IOException happened when we read json out", ie);
                    errorMsg = "IOException" + ie.getMessage();
                } catch (Exception exception) {
                    success = false;
                    Logger.e(TAG, "Error happened when we read json out", exception);
                    errorMsg = "Exception" + exception.getMessage();
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            success = false;
                            errorMsg = "Exception during final close";
                        }
                    }
                }

                // Keeps only 40 characters. For example, "FileNotFoundException" (21 characters)
                // plus the exception message is cut after the first 19 characters of that message.
                if(errorMsg.length() > 40) {
                    errorMsg = errorMsg.substring(0, 40);
                }

                // The callback runs before the internal failure event is logged.
                if (readCallback != null) {
                    if (!success) {
                        readCallback.onCompleted(-1, json);
                    } else {
                        readCallback.onCompleted(0, json);
                    }
                }

                // A failure becomes an internal "Read file failure" event carrying the file name
                // ("" when empty) and the shortened message.
                if (!success) {
                    PageParams params = new PageParams();
                    params.addPair("fileName", Utils.isEmpty(fileName) ? "" : fileName);
                    params.addPair("Exception", errorMsg);
                    YI13NImpl.getInstance().logInternal("Read file failure", params);
                }
                else{
                    Logger.d(TAG, "JSON has been read out from file system " + fileName);
                }
            }
        });
    }

    /**
     * runSync blocks the caller until the value is known. The anonymous Runnable can only capture
     * final locals, so it writes its result into the one-element array.
     */
    protected int getSamplingValue(){
        final int[] samplingValue = new int[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                String storedSampling = readValueFromFile("sampling");
                // A missing or unreadable file comes back as "", so a new value is generated and
                // stored.
                if (Utils.isEmpty(storedSampling)) {
                    samplingValue[0] = generateSamplingValue();
                } else {
                    try {
                        int sampling = Integer.parseInt(storedSampling);
                        // Stored values from 0 to 100 are kept; "42" gives 42. "150" goes to a new
                        // value, and so does "abc" through the catch below.
                        if(sampling < 0 || sampling > 100) {
                            samplingValue[0] = generateSamplingValue();
                        } else {
                            samplingValue[0] = sampling;
                        }
                    } catch(Exception e) {
                        samplingValue[0] = generateSamplingValue();
                    }
                }
            }
        });
        return samplingValue[0];
    }

    /**
     * Returns bare file names, not paths, for files matching sLoggingFileNameFilter. If the
     * directory cannot be listed, list returns null and the result is an empty list.
     */
    public List<String> lsLoggingFiles(){
        final List<String> loggedFiles = new ArrayList<String>();
        runSync(new Runnable() {
            @Override
            public void run() {
                File dataDir = (repoPath != null) ? new File(repoPath) :
                        mContext.getFilesDir();
                String[] fileList = dataDir.list(sLoggingFileNameFilter);
                if (fileList != null) {
                    for (String item : fileList) {
                        loggedFiles.add(item);
                    }
                }
            }
        });
        return loggedFiles;
    }

    /**
     * Called on the FileObserver's thread and re-posted so listeners run on the provider's queue.
     * self is needed because inside the Runnable `this` is the Runnable, not the provider.
     */
    @Override
    public void onChanged(final String fileName, final int event) {
        Logger.d(TAG, "Notification from YI13NFileObserver got");
        final VNodeDataProvider self = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                VNodeData changedData = new VNodeData(fileName, event);
                for(Observer.OnDataChangeObserver listener: mObservers) {
                    listener.onReceived(self, changedData);
                }
            }
        });
    }

    /**
     * True only when the delete succeeded; a file that does not exist gives false.
     */
    protected boolean removeFile(final String fileName){
        final boolean[] success = new boolean[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                if(repoPath == null) {
                    success[0] = mContext.deleteFile(fileName);
                } else {
                    success[0] = (new File(repoPath, fileName)).delete();
                }
            }
        });
        return success[0];
    }

    protected void writeJsonToFile(final String fileName, final JSONObject json, final Callback.FileContentWriteCallback writeCallback) {
        // Null or empty JSON skips the disk and reports success (0), leaving any existing file as
        // it was.
        if(json == null || json.length() == 0){
            if(writeCallback != null){
                writeCallback.onCompleted(0);
            }
            return;
        }

        runAsync(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                boolean success = true;
                String errorMsg = "";

                try {
                    if(repoPath == null) {
                        // Both branches open without append, so an existing file's contents are
                        // replaced by the new JSON.
                        fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                    } else {
                        fos = new FileOutputStream(new File(repoPath, fileName));
                    }

                    fos.write(json.toString().getBytes("UTF-8"));
                } catch (FileNotFoundException fe) {
                    success = false;
                    Logger.e(TAG, "FileNotFoundException happened when we write json onto disk", fe);
                    errorMsg = "FileNotFoundException";
                } catch (IOException exception) {
                    success = false;
                    Logger.e(TAG, "IOException happened when we write json onto disk", exception);
                    errorMsg = "IOException";
                } catch (Exception e) {
                    success = false;
                    Logger.e(TAG, "Error happened when we write json onto disk", e);
                    errorMsg = "Exception";
                } finally {
                    if(fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            errorMsg = "Exception during final close";
                            success = false;
                        }
                    }
                }

                Logger.d(TAG, "JSON has been written into file system " + fileName);

                // The callback gets 0 only when the open, the write and the close all succeeded;
                // otherwise it gets -1. A failure is then also logged as an internal event.
                if(writeCallback != null) {
                    if (success) {
                        writeCallback.onCompleted(0);
                    } else {
                        writeCallback.onCompleted(-1);
                    }
                }

                if (!success) {
                    PageParams params = new PageParams();
                    params.addPair("fileName", Utils.isEmpty(fileName) ? "" : fileName);
                    params.addPair("Exception", errorMsg);
                    YI13NImpl.getInstance().logInternal("Write file failure", params);
                }
            }
        });
    }

    /**
     * Fire-and-forget: always writes to the private files area, ignores repoPath, and only logs
     * errors. Because it is queued, it runs after the Runnable that queued it finishes.
     */
    protected void writeValueToFile(final String fileName, final String value) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;

                try {
                    fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                    fos.write(value.getBytes("UTF-8"));
                    fos.close();
                } catch (FileNotFoundException fe) {
                    Logger.e(TAG, "Error happened when we try to write value to file. File not found : ", fe);
                } catch (IOException exception) {
                    Logger.e(TAG, "Error happened when we try to write value to file. IO Error : ", exception);
                } catch (Exception e) {
                    Logger.e(TAG, "Error happened when we try to write value to file", e);
                }
            }
        });
    }

    /**
     * nextInt(100) gives 0 to 99. The value is saved so later calls to getSamplingValue read back
     * the same number instead of drawing again.
     */
    private int generateSamplingValue() {
        int target = random.nextInt(100);
        writeValueToFile("sampling", Integer.toString(target));
        return target;
    }

    /**
     * Returns "" on any failure. A missing file is logged only at debug level, because
     * getSamplingValue treats absence as a cue to generate a value.
     */
    private String readValueFromFile(String fileName) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = mContext.openFileInput(fileName);
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer, 0 , buffer.length);
            fileInputStream.close();
            return new String(buffer, "UTF-8");
        } catch (FileNotFoundException fe) {
            Logger.d(TAG, "Error happened when we try to get value from file. File not found : ", fe);
        } catch (IOException exception) {
            Logger.e(TAG, "Error happened when we try to get value from file. IO Error : ", exception);
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to get value from file", e);
        }

        return "";
    }

    /**
     * Reads /proc/<pid>/cmdline and stops at the first NUL byte (read returns 0) or at end of
     * stream (-1), so only the first argument is kept. For example, "app:sync\0" gives "app:sync".
     * It returns "" if the file cannot be opened, or whatever was read before a later error.
     */
    private String getProcessName(){
        StringBuilder processName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            int ch;
            processName = new StringBuilder();
            while ((ch = reader.read()) > 0) {
                processName.append((char)ch);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to getProcessName : ", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                Logger.e(TAG, "Error happened when we try to getProcessName : ", e);
            }
        }

        return processName == null ? "" : processName.toString();
    }

    /**
     * Returns "" when the lookup throws, which makes init skip the multi-process directory switch.
     */
    private String getAppPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to get app name : ", e);
        }

        return packageName;
    }
}
