/*
 * Persists experiment state as JSON in app-private files that share a prefix built from the
 * package name: a bucket-selection map of experiment id to bucket id, a mapping from hashed YUID
 * or default to an ETag, and one cached experiment response per ETag. readCachedExpByYUID chains
 * these by resolving the ETag through the mapping, then reading that ETag's file. init must run
 * first, since every file operation goes through the stored context. All public methods are static
 * synchronized, sharing one class lock that nested calls re-enter. Failures are mostly swallowed
 * and surface as null, false or a skipped write.
 */
package com.yahoo.android.yconfig.internal.data;

import android.content.Context;

import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.analytics.Analytics;
import com.yahoo.android.yconfig.internal.utils.Utils;
import com.yahoo.mobile.client.share.util.Util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read, Write, and Delete utilities
 * Abstracting out information about file name, read and write operations.
 * This class deals with all File based operations.
 */
public class IOUtils {

  private static final String ERROR_WRITTING_FILE = "Error in writing data to file";
  private static final String SUFFIX_BUCKET_SELECT = "BUCKETSELECT";
  private static final String SUFFIX_YUID_MAPPING = "YUIDMAP";
  private static final String SUFFIX_ALL_EXP = "ALLEXP";

  /**
   * Set by init and used by every file operation. If init has not run, the first file-name lookup
   * throws a NullPointerException.
   */
  private static Context mAppContext;

  public static void init(Context context) {
    mAppContext = context;
  }

  /**
   * Builds the shared prefix for all files. For example, package com.example.app gives
   * com.example.app.experiments, then com.example.app.experimentsBUCKETSELECT for the bucket file
   * and com.example.app.experimentsabc for ETag abc.
   */
  private static String getYconfigFileName() {
    return mAppContext.getPackageName() + ".experiments";
  }

  public static synchronized void persistBucketSelection(String experimentId, String bucketId) {
    if (Utils.isEmpty(experimentId) || Utils.isEmpty(bucketId)) {
      return;
    }

    // Read-modify-write: a missing or unparsable file yields a fresh object, so earlier selections
    // are lost in that case. The put then replaces any bucket already stored for this experiment.
    JSONObject json = readBucketSelection();
    if (json == null) {
      json = new JSONObject();
    }
    try {
      json.put(experimentId, bucketId);
    } catch (JSONException e) {
      // Do nothing
    }

    FileOutputStream fos = null;
    try {
      String fileName = getYconfigFileName() + SUFFIX_BUCKET_SELECT;
      // MODE_PRIVATE truncates the file, so the whole map is rewritten each time rather than
      // appended.
      fos = mAppContext.openFileOutput(fileName, Context.MODE_PRIVATE);
      fos.write(json.toString().getBytes());

      String msg =
          String.format("Persist bucket selection %s : %s", experimentId,
              bucketId);
    } catch (IOException e) {
      // Do nothing
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Returns the stored experiment-to-bucket map, or null when the file is missing, cannot be read
   * or does not parse as a JSON object. Lines are joined without newlines, which JSON parsing
   * tolerates.
   */
  public static synchronized JSONObject readBucketSelection() {
    FileInputStream fis = null;
    InputStreamReader isr = null;
    BufferedReader br = null;

    try {
      fis = mAppContext.openFileInput(getYconfigFileName() + SUFFIX_BUCKET_SELECT);
      isr = new InputStreamReader(fis);
      br = new BufferedReader(isr);
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      try {
        return new JSONObject(sb.toString());
      } catch (Exception e) {
        // Catching all Exception here
        return null;
      }
    } catch (FileNotFoundException e) {
      // Do nothing
    } catch (IOException e) {
      // Do nothing
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
      if (isr != null) {
        try {
          isr.close();
        } catch (IOException e) {
        }
      }
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
        }
      }
    }
    return null;
  }

  public static synchronized boolean doesBucketSlectionFileExist() {
    String filename = getYconfigFileName() + SUFFIX_BUCKET_SELECT;
    return mAppContext.getFileStreamPath(filename).exists();
  }

  public static synchronized boolean deleteBucketSelectionFile() {
    return deleteFile(getYconfigFileName() + SUFFIX_BUCKET_SELECT);
  }

  public static synchronized boolean doesYUIDMappingFileExist() {
    String filename = getYconfigFileName() + SUFFIX_YUID_MAPPING;
    return mAppContext.getFileStreamPath(filename).exists();
  }

  public static synchronized boolean doesFileExist(String fileName) {
    return mAppContext.getFileStreamPath(fileName).exists();
  }

  public static synchronized boolean deleteFile(String fileName) {
    return mAppContext.deleteFile(fileName);
  }

  /**
   * Cached responses are stored under the prefix plus the ETag, so an empty ETag returns false
   * without touching any file.
   */
  public static synchronized boolean deleteFileByEtag(String etag) {
    if (Utils.isEmpty(etag)) {
      return false;
    }
    return deleteFile(getYconfigFileName() + etag);
  }

  /**
   * Only experimentId selects the entry to drop; bucketId just has to be non-empty. If the file is
   * missing, an empty object is written.
   */
  public static synchronized void deleteBucketSelection(String experimentId, String bucketId) {
    if (Utils.isEmpty(experimentId) || Utils.isEmpty(bucketId)) {
      return;
    }
    JSONObject json = readBucketSelection();
    if (json == null) {
      json = new JSONObject();
    }
    json.remove(experimentId);

    FileOutputStream fos = null;
    try {
      String fileName = getYconfigFileName() + SUFFIX_BUCKET_SELECT;
      fos = mAppContext.openFileOutput(fileName, Context.MODE_PRIVATE);
      fos.write(json.toString().getBytes());

      String msg =
          String.format("Persist bucket selection %s : %s", experimentId,
              bucketId);
    } catch (IOException e) {
      // Do nothing
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
        }
      }
    }

  }

  /**
   * Uses the same read path as the bucket file, returning null for a missing, unreadable or
   * non-JSON mapping file.
   */
  public static synchronized JSONObject readYUIDMapping() {
    FileInputStream fis = null;
    InputStreamReader isr = null;
    BufferedReader br = null;

    try {
      fis = mAppContext.openFileInput(getYconfigFileName() + SUFFIX_YUID_MAPPING);
      isr = new InputStreamReader(fis);
      br = new BufferedReader(isr);
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      try {
        return new JSONObject(sb.toString());
      } catch (Exception e) {
        // Catching all Exception here
        return null;
      }
    } catch (FileNotFoundException e) {
      // Do nothing
    } catch (IOException e) {
      // Do nothing
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
      if (isr != null) {
        try {
          isr.close();
        } catch (IOException e) {
        }
      }
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
        }
      }
    }
    return null;
  }

  /**
   * Overwrites the whole mapping file with the given object; a null response leaves the existing
   * file in place.
   */
  public static synchronized void storeYUIDMapping(JSONObject response) {
    if (response == null) {
      return;
    }

    FileOutputStream fos = null;
    try {
      String fileName = getYconfigFileName() + SUFFIX_YUID_MAPPING;
      fos = mAppContext.openFileOutput(fileName, Context.MODE_PRIVATE);
      fos.write(response.toString().getBytes());
    } catch (IOException e) {
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Returns the raw text stored for the ETag, or null. A missing file returns null quietly, while
   * any other failure increments the error counter and, when analytics is set, logs a bad-cache
   * event with the IO error's code.
   */
  public static synchronized String readCachedExpByEtag(String eTag) {
    FileInputStream fis = null;
    InputStreamReader isr = null;
    BufferedReader br = null;

    try {
      fis = mAppContext.openFileInput(getYconfigFileName() + eTag);
      isr = new InputStreamReader(fis);
      br = new BufferedReader(isr);
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      return sb.toString();
    } catch (FileNotFoundException e) {
    } catch (Exception e) {
      ConfigManagerImpl.increaseErrorCounter();

      if (ConfigManagerImpl.getAnalytics() != null) {
        ConfigManagerError error = new ConfigManagerError(ConfigManagerError.Category.IO, e.toString());
        HashMap<String, Object> params = new HashMap<>();
        params.put(Analytics.PARAM_DETAIL, "Read cache failure");
        ConfigManagerImpl.getAnalytics().logBadCacheEvent(error.getCode(), params);
      }
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
    }
    return null;
  }

  /**
   * Write failures are counted and reported the same way as read failures, with a detail string
   * that names a write. A null response writes nothing.
   */
  public static synchronized void storeExpResponse(JSONObject response, String eTag) {
    if (response == null) {
      return;
    }

    FileOutputStream fos = null;
    try {
      String fileName = IOUtils.getYconfigFileName() + eTag;
      fos = mAppContext.openFileOutput(fileName, Context.MODE_PRIVATE);
      fos.write(response.toString().getBytes());
    } catch (IOException e) {
      ConfigManagerImpl.increaseErrorCounter();

      if (ConfigManagerImpl.getAnalytics() != null) {
        ConfigManagerError error = new ConfigManagerError(ConfigManagerError.Category.IO, e.toString());
        HashMap<String, Object> params = new HashMap<>();
        params.put(Analytics.PARAM_DETAIL, "Write to cache failure");
        ConfigManagerImpl.getAnalytics().logBadCacheEvent(error.getCode(), params);
      }
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  /**
   * The mapping is keyed by the SHA-1 of the YUID, or by default when no YUID is given; optString
   * yields an empty string for an absent key.
   */
  public static synchronized String readCachedExpByYUID(String yuid) {
    JSONObject mapping = readYUIDMapping();
    if (mapping == null) {
      mapping = new JSONObject();
    }

    String ETag;
    if (Utils.isEmpty(yuid)) {
      ETag = mapping.optString("default");
    } else {
      ETag = mapping.optString(Utils.toSHA1(yuid));
    }
    // No ETag gives an empty string, whereas a mapped ETag whose file is missing or unreadable
    // gives null, so callers see two different empty results.
    if (Util.isEmpty(ETag)) {
      return "";
    }
    return readCachedExpByEtag(ETag);
  }

}
