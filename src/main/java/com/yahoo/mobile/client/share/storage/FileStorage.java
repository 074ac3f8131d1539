package com.yahoo.mobile.client.share.storage;

import android.content.Context;
import android.os.Environment;
import android.os.RemoteException;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class FileStorage {
    /**
     * Matches any one of / \ ? % * : | " < >. For example, "a:b?.txt" sanitizes to "ab.txt".
     */
    private static final String INVALID_FILE_NAME_CHARS_REGEX = "[" + Pattern.quote("/\\?%*:|\"<>") + "]";

    @IntRange(from = 0L)
    public static long getMatchingFilesSize(final @NonNull File path, final @Nullable Pattern nameFilter) {
        if (!path.exists()) {
            // file does not exist
            return 0;
        }

        if (!path.isDirectory()) {
            // file is not a directory
            return path.length();
        }

        // The name filter applies only to the top level. Everything inside a matching subdirectory
        // is counted.
        File[] files = path.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (nameFilter == null) {
                    return true;
                }
                return nameFilter.matcher(filename).matches();
            }
        });

        if (Util.isEmpty(files)) {
            // empty
            return 0;
        }

        long size = 0;

        for (File f : files) {
            if (f.exists() && f.isDirectory()) {
                // go recursive
                size += getMatchingFilesSize(f, null); // don't pass the namefilter recursively
            } else {
                // add this one. if file is missing, length = 0
                size += f.length();
            }
        }

        return size;
    }

    /**
     * Get a path suitable for saving app data.
     * NOTE: This method can be dangerous to call on the UI thread because it may do disk IO.
     *
     * @param context The context to use to get to the file directory.
     * @return If there is an SD card mounted, externalFilesDir() is used; otherwise, getFilesDir().
     */
    @Nullable
    public static File getSuitableStorageDirectory(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        String state;
        try {
            // A NullPointerException, or a RuntimeException caused by a RemoteException, is
            // treated as unknown state, and the internal directory is used. Any other
            // RuntimeException propagates.
            state = Environment.getExternalStorageState();
        } catch(NullPointerException e) {
            // storage state is unavailable
            state = null;
        } catch (RuntimeException e) {
            if (e.getCause() instanceof RemoteException) {
                state = null; // failed to get storage state
            } else {
                throw e;
            }
        }
        if (state != null && Environment.MEDIA_MOUNTED.equals(state) ) {
            try {
                // getExternalFilesDir can return null when storage is unavailable, and that null
                // is returned as is.
                return context.getExternalFilesDir(null);
            } catch(NullPointerException e) {
                // fall back to the internal files directory
            } catch (RuntimeException e) {
                if (e.getCause() instanceof RemoteException) {// failed to get external storage directory
                } else {
                    throw e;
                }
            }
        }

        return context.getFilesDir();
    }

    @NonNull
    public static String sanitizeFileName(@NonNull String file) {
        // Empty input is returned unchanged.
        if (Util.isEmpty(file)) {
            return file;
        }

        return file.replaceAll(INVALID_FILE_NAME_CHARS_REGEX, "");
    }

    /**
     * Returns null when no storage directory is found, for example for a null context.
     */
    public static String getYahooAppDataFolder (Context context) {
        return getSuitableStorageDirectory(context) != null ? getSuitableStorageDirectory(context).getAbsolutePath() : null;
    }

    /**
     * The returned total is in bytes and is never divided. divisor only scales the built strings,
     * and it must be non-zero when sLogLevel is 5 or lower. Only files of at least 100 MB get a
     * per-file string.
     */
    public static long logFolderSize (File dir, String indent, int divisor) {
        if (dir == null) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long total = 0;
        for (File f : dir.listFiles()) {
            if (f.isFile()) {
                if (Log.sLogLevel <= 5) {
                    if (f.length() >= 100 * 1024 * 1024) {
                        String s = "f " + indent + f.getName() + ": " + (f.length() / divisor);
                    }
                }
                total += f.length();
            } else {
                long ds = logFolderSize(f, indent + "  ", divisor);
                total += ds;
                if (Log.sLogLevel <= 5) {
                    String s = "d " + indent + f.getName() + ": " + (ds / divisor);
                }
            }
        }
        return total;
    }

    /**
     * Remove a directory and all files it contains
     * @param directory The directory of whose files are to be deleted.
     */
    public static boolean removeDirectory(@NonNull File directory) {
        boolean success = true;

        // A plain-file argument returns false and is not deleted. Children are removed first
        // because File.delete fails on a non-empty directory.
        if (directory.isDirectory()) {
            File[] children = directory.listFiles();
            for (File child : children) {
                if (child.isDirectory()) {
                    success = removeDirectory(child);
                } else {
                    success &= child.delete();
                }
            }
            success &= directory.delete();
        } else {
            success = false;
        }

        return success;
    }
}
