/*
 * A bound service through which other apps, signed with one fixed certificate, change experiment
 * bucket selections in local files and receive replies. onBind checks the caller's signature and
 * keeps the Messenger from the bind intent, and sendMessage later uses it to send data back. Each
 * binder transaction re-checks the caller, reads a Bundle and acts on its command. Opt-in and
 * opt-out requests go to a single background thread, so their file writes run one at a time in
 * order. Cleanup runs straight away on the binder thread.
 */
package com.yahoo.android.yconfig;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.data.IOUtils;
import com.yahoo.android.yconfig.internal.utils.Utils;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Service used by the YConfig opt-in library. On bind it stores the Messenger passed by a caller signed with the expected
 * certificate, which is later used to send messages back. It also handles requests from such callers in the form of a bundle with
 * the type of command under the key "_yconfigoptincommand".
 */
public class OptInService extends Service {
    private static String logTag = "OptInService";

    /**
     * Set only in onBind for a verified caller with extras, and replaced on each such bind; while
     * it is null, sendMessage sends nothing.
     */
    private Messenger messenger;

    /**
     * Handed to every bind with a non-null intent, verified or not; the signature check is
     * repeated on each transaction in onTransact instead.
     */
    final Binder binder = new OptInBinder();

    /**
     * One worker thread, so persist and delete tasks run in the order they were submitted and
     * never overlap.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {

        if (intent != null) {
            Bundle extras = intent.getExtras();

            String callerPackage = getVerifiedCallerPackage();
            if (!Utils.isEmpty(callerPackage) && extras != null) {
                // If the extras lack a "MESSENGER" entry, this sets the field back to null.
                messenger = (Messenger) extras.get("MESSENGER");
            }

            return binder;
        }

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed while started.
        return START_STICKY;
    }

    /**
     * Sends all the keys and values in the data Map to the bound caller, as a Bundle in the Message obj field.
     * 
     * @param data
     *            A Map of key, value pairs to send to the caller. Null or empty objects are permitted.
     */
    public void sendMessage(Map<String, String> data) {

        // A null map is ignored, while an empty map still sends a message carrying an empty
        // Bundle.
        if (data == null) {
            return;
        }

        // Message.obtain takes a message from the platform's pool instead of allocating a new one.
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            b.putString(entry.getKey(), entry.getValue());
        }
        msg.obj = b;
        try {
            // The data is sent only if a verified caller has bound; a RemoteException, such as
            // when the caller's process has died, drops the message.
            if (messenger != null) {
                messenger.send(msg);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Removes both the "optin" etag file and the bucket selection file, on whatever thread calls
     * it.
     */
    private void clearBucketSelection() {
        IOUtils.deleteFileByEtag("optin");
        IOUtils.deleteBucketSelectionFile();
    }

    /**
     * Compared for exact equality with the text from Signature.toCharsString() for each
     * certificate of the calling package.
     */
    private static final String APPLICATION_PACKAGE_SIGNATURE =
            "30820333308202f102044b887daa300b06072a8648ce3804030500307f310b3009060355040613025553311330110603550408130a43616c69666f726e6961311230100603550407130953756e6e7976616c6531143012060355040a0c0b5961686f6f2120496e632e31163014060355040b0c0d5961686f6f21206d6f62696c653119301706035504030c105961686f6f21206d6f62696c65204341301e170d3130303232373032303432365a170d3430303232363032303432365a307f310b3009060355040613025553311330110603550408130a43616c69666f726e6961311230100603550407130953756e6e7976616c6531143012060355040a0c0b5961686f6f2120496e632e31163014060355040b0c0d5961686f6f21206d6f62696c653119301706035504030c105961686f6f21206d6f62696c65204341308201b83082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a03818500028181009927bea77680905b22a0da8806087c8bc97332bac16527d0d6aaafcce7d0425db9ef357ef2a85cba985636a98b4364a052130913b3859787b416d06b87a0dd3e0b65c74b67876687439ed444a1f1d95f1d0acc64d6ac6598d59abd5495452660c0b273bbb26d15e52dd14295b414d49160a91aebc3ca6242d660e8905b10ad1b300b06072a8648ce3804030500032f00302c0214346ed096f5206e9ba969235f426676f100cf7eaf02141c1d9e87cab2b668cb0c16e5cf3096f3459f9b3b";

    /**
     * Looks up the packages for the calling uid and returns the first one with a certificate equal
     * to the constant above, or null. For example, if a package has two signatures and the second
     * matches, that package name is returned.
     */
    private String getVerifiedCallerPackage() {
        int callerUid = Binder.getCallingUid();
        AccessControlContext acc = AccessController.getContext();
        // Without an access control context, no caller is accepted.
        if (acc == null) {
            return null;
        }
        PackageManager pm = getBaseContext().getPackageManager();
        if (pm != null) {
            // Several packages can share one uid, so each is checked in turn.
            String[] packageNames = pm.getPackagesForUid(callerUid);
            // check the package name from the calling app's uid
            if (packageNames != null && packageNames.length > 0) {
                for (int i = 0; i < packageNames.length; i++) {
                    PackageInfo info = null;
                    try {
                        info = pm.getPackageInfo(packageNames[i], PackageManager.GET_SIGNATURES);
                    } catch (PackageManager.NameNotFoundException e) {
                        info = null;
                    }
                    if (info != null && info.signatures != null && info.signatures.length > 0) {
                        for (int j = 0; j < info.signatures.length; j++) {
                            String caller = info.signatures[j].toCharsString();
                            if (APPLICATION_PACKAGE_SIGNATURE.equals(caller)) {
                                return packageNames[i];
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    class OptInBinder extends Binder {

        @Override
        protected boolean onTransact(int code, final Parcel data, Parcel reply, int flags) throws RemoteException {

            // An unverified caller gets false without its parcel being read.
            String callerPackage = getVerifiedCallerPackage();
            if (Utils.isEmpty(callerPackage)) {
                return false;
            }
            // The request is expected to be a single Bundle, holding the command, experiment and
            // bucket under fixed keys.
            Bundle dataBundle = data.readBundle();
            String optInCommand = dataBundle.getString("_yconfigoptincommand");

            // A missing or empty command is handled the same way as "optin", with the same
            // experiment and bucket keys.
            if (Utils.isEmpty(optInCommand)) {
                // No command given: handled as an opt-in
                final String experiment = dataBundle.getString("_yconfigoptinexp");
                final String bucket = dataBundle.getString("_yconfigoptinbucket");
                try {
                    // The file write runs on the executor, off the binder thread; if the executor
                    // rejects the task, the request is dropped.
                    executor.execute(new Runnable() {

                        @Override
                        public void run() {
                            ConfigManagerImpl manager = (ConfigManagerImpl) ConfigManager.getInstance(getApplicationContext());
                            IOUtils.persistBucketSelection(experiment, bucket);
                        }
                    });
                } catch (RejectedExecutionException e) {
                }
            } else {
                // Command strings are matched exactly, and any unrecognised command does nothing.
                switch (optInCommand) {
                case "optin": {
                    final String experiment = dataBundle.getString("_yconfigoptinexp");
                    final String bucket = dataBundle.getString("_yconfigoptinbucket");
                    try {
                        executor.execute(new Runnable() {

                            @Override
                            public void run() {
                                ConfigManagerImpl manager = (ConfigManagerImpl) ConfigManager.getInstance(getApplicationContext());
                                IOUtils.persistBucketSelection(experiment, bucket);
                            }
                        });
                    } catch (RejectedExecutionException e) {
                    }

                    break;
                }
                case "optout": {

                    // Opt-out reads the same two keys as opt-in, but deletes the stored selection
                    // for that experiment and bucket.
                    final String experimentOptOut = dataBundle.getString("_yconfigoptinexp");
                    final String bucketOptOut = dataBundle.getString("_yconfigoptinbucket");
                    try {
                        executor.execute(new Runnable() {

                            @Override
                            public void run() {
                                ConfigManagerImpl manager = (ConfigManagerImpl) ConfigManager.getInstance(getApplicationContext());
                                IOUtils.deleteBucketSelection(experimentOptOut, bucketOptOut);
                            }
                        });
                    } catch (RejectedExecutionException e) {
                    }
                    break;
                }
                case "cleanup": {
                    // Runs at once on the binder thread, so it is not ordered with opt-in or
                    // opt-out tasks still waiting on the executor.
                    clearBucketSelection();
                    break;
                }

                default:
                    break;
                }

            }

            // After the command is handled, the base Binder handling decides the value returned to
            // the caller.
            return super.onTransact(code, data, reply, flags);
        }
    }

}
