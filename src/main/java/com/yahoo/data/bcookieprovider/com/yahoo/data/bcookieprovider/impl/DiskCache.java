/*
 * Persists cookie-related values in app-private text files and reads them back, handing the file
 * work to this Actor. Each cache method formats one file as lines, with a leading version line "1"
 * for the B cookie, AO cookie and account identifier files, and passes it to writeValueToFile,
 * which replaces the whole file. The read paths open the same fixed file names and fall back to
 * empty strings, zero or empty collections when a file is missing or unreadable, and they never
 * throw to the caller. Async getters report through InternalCallback objects, while
 * getCachedCookieData blocks on runSync and gathers the B, AO, privacy and A cookies and the
 * account identifiers into one CookieData with its own CookieStore.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;

import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every cache and get method except getCachedAccountIdentifiersInternal and prepareContentsToWrite
 * hands its file work to the actor through runAsync or runSync.
 */
public class DiskCache extends Actor {
    /**
     * Shared by cacheAccountIdentifers and getCachedAccountIdentifiersInternal, so the writer and
     * the reader use one name; the other three files use literal names repeated at each use.
     */
    public static final String CACHE_FILE_ACCOUNT_IDENTIFIERS = "com.yahoo.data.bcookieprovider.diskcache_file.account_identifiers";

    // The first line in each file is the version of the Disk Cache file's format.
    private static final String lineSeparator = System.getProperty("line.separator");
    /**
     * Used for every openFileInput and openFileOutput call, so all cache files live in this
     * context's private file storage.
     */
    private Context context;
    /**
     * Supplies the reader only for the account identifier file; the other read paths build their
     * own UTF-8 BufferedReader directly.
     */
    private final BufferedReaderWrapper bufferedReaderWrapper;

    public DiskCache(QueueBase defaultCallbackQueue, Context context, BufferedReaderWrapper bufferedReaderWrapper) {
        super("DiskCache Actor", defaultCallbackQueue);
        this.context = context;
        this.bufferedReaderWrapper = bufferedReaderWrapper;
    }

    /**
     * Replaces the whole file with the UTF-8 bytes of valueToWrite, because openFileOutput in
     * MODE_PRIVATE truncates rather than appends. Any failure while opening or writing is
     * swallowed, so callers get no signal that the write did not happen.
     */
    private void writeValueToFile(String fileName, String valueToWrite) {
        // An empty value returns before the file is opened, so the existing file is left untouched
        // instead of being truncated; for example, a domain set whose entries are all empty keeps
        // the previous domains file.
        if(Utils.isEmpty(valueToWrite)) {
            return;
        }

        FileOutputStream cacheOutputStream = null;
        try {
            cacheOutputStream = context.openFileOutput(fileName, android.content.Context.MODE_PRIVATE);
            cacheOutputStream.write(valueToWrite.getBytes("UTF-8"));
        } catch (RuntimeException e) {
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the file handle even after a failed write; an error from
            // close is ignored.
            if(cacheOutputStream != null) {
                try {
                    cacheOutputStream.close();
                } catch(IOException exception) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Writes five lines to the B cookie file: version "1", value, crumb, z, then dbversion. Null
     * strings become empty lines, and a dbversion of 0 is written as an empty line, which the
     * readers' Integer.parseInt rejects and so reads back as 0; a dbversion of 5 is written as "5"
     * and read back as 5.
     */
    protected void CacheBCookieWithAdvertiserID(final String value, final String crumb, final String z, final int dbversion) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // lineSeparator comes from the system property; BufferedReader.readLine accepts
                // "\n", "\r" or "\r\n", so the readers split these lines correctly with any of
                // them.
                String contentsToWrite = new StringBuilder()
                        .append("1" + lineSeparator)
                        .append(value != null ? value : "")
                        .append(lineSeparator)
                        .append(crumb != null ? crumb : "")
                        .append(lineSeparator)
                        .append(z != null ? z : "")
                        .append(lineSeparator)
                        .append(dbversion != 0 ? dbversion : "")
                        .append(lineSeparator)
                        .toString();

                // The contents always start with the version line, so the string is never empty
                // and writeValueToFile always opens and replaces the file here.
                writeValueToFile("com.yahoo.data.bcookieprovider.diskcache_file.bcookie", contentsToWrite);
                Logger.e("BCookieProvider", "Cache bcookie data written");
            }
        });
    }

    /**
     * Stores the AO cookie as two lines, version "1" then the value, with null saved as an empty
     * line that readAOCookie returns as "".
     */
    protected void cacheAOCookie(final String aoCookieValue) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                String contentsToWrite = new StringBuilder()
                        .append("1" + lineSeparator)
                        .append(aoCookieValue != null ? aoCookieValue : "")
                        .append(lineSeparator)
                        .toString();

                writeValueToFile("com.yahoo.data.bcookieprovider.diskcache_file.aocookie", contentsToWrite);
                Logger.e("BCookieProvider", "Cache aocookie written");
            }
        });
    }

    /**
     * The method returns before the file is written; prepareContentsToWrite and writeValueToFile
     * run later inside the queued runnable.
     */
    public void cacheAccountIdentifers(final String accountId1, final String accountId2, final String accountId3) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                String contentsToWrite = prepareContentsToWrite(accountId1, accountId2, accountId3);
                writeValueToFile(CACHE_FILE_ACCOUNT_IDENTIFIERS, contentsToWrite);
            }
        });
    }

    /**
     * The null or empty check runs on the caller's thread, so in that case nothing is queued and
     * the existing domains file stays as it was. Unlike the other files, no version line is
     * written: each non-empty domain becomes one line.
     */
    protected void cacheDomainNames(final HashSet<String> domainNames) {
        if(domainNames == null || domainNames.size() == 0) {
            return;
        }

        runAsync(new Runnable() {
            @Override
            public void run() {
                StringBuilder contentsToWrite = new StringBuilder();
                // HashSet iteration order is unspecified, so the line order can differ between
                // writes of the same set; readDomains loads the lines back into a HashSet, where
                // order does not matter.
                for(String domain : domainNames) {
                    if(!Utils.isEmpty(domain)) {
                        contentsToWrite.append(domain).append(lineSeparator);
                    }
                }

                String contentsToWriteString = contentsToWrite.toString();
                writeValueToFile("com.yahoo.data.bcookieprovider.diskcache_file.domains", contentsToWriteString);
                Logger.e("BCookieProvider", "Cache domains : " + contentsToWriteString);
            }
        });
    }

    /**
     * Reads the B cookie file in the layout CacheBCookieWithAdvertiserID writes and always calls
     * onCompleted with status 0, even when reading failed. A missing file leaves the defaults ""
     * and 0; a file with fewer lines leaves the unread string fields null, since readLine returns
     * null at end of stream.
     */
    protected void getBCookieData(final InternalCallback.DiskCacheBCookieStuffRetrivalCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                String crumb = "";
                int dbVersion = 0;
                String bCookie = "";
                String z = "";

                FileInputStream cacheInputSteam = null;
                BufferedReader bufferedReader = null;
                try {
                    cacheInputSteam = context.openFileInput("com.yahoo.data.bcookieprovider.diskcache_file.bcookie");
                    bufferedReader = new BufferedReader(new InputStreamReader(cacheInputSteam, "UTF-8"));

                    // A version other than "1" is only logged; the following lines are still read
                    // in the same order.
                    String cacheVersion = bufferedReader.readLine();
                    if(!"1".equals(cacheVersion)) {
                        Logger.e("BCookieProvider",
                                "B Cookie file's version is not equal to 1");
                    }
                    bCookie = bufferedReader.readLine();
                    crumb = bufferedReader.readLine();
                    z = bufferedReader.readLine();
                    // Integer.parseInt throws NumberFormatException both for an empty line and for
                    // null at end of file, so in either case dbVersion keeps 0.
                    try {
                        dbVersion = Integer.parseInt(bufferedReader.readLine());
                    } catch(NumberFormatException exception) {}

                } catch (RuntimeException e) {
                    Logger.e("BCookieProvider", "Retrieving b cookie encountered an exception : " + e.toString());
                } catch (Exception e) {
                    Logger.e("BCookieProvider", "Retrieving b cookie encountered an exception : " + e.toString());
                } finally {
                    // Both the stream and the reader are closed; closing the reader also closes
                    // the stream, and errors from either close are only logged.
                    if(cacheInputSteam != null) {
                        try {
                            cacheInputSteam.close();
                        } catch (Exception e) {
                            Logger.e("BCookieProvider", "Closing b cookie file encountered an exception : " + e.toString());
                        }
                    }
                    if(bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch(Exception e) {
                            Logger.e("BCookieProvider", "Closing b cookie file encountered an exception : " + e.toString());
                        }
                    }
                }

                // The callback receives the values in the order bCookie, dbVersion, z, crumb, not
                // in file order, so match the callback's parameter order when changing this call.
                callback.onCompleted(0, bCookie, dbVersion, z, crumb);
            }
        });
    }

    /**
     * Reads the AO cookie through readAOCookie inside the actor and always reports status 0, with
     * "" when the file is missing or unreadable.
     */
    protected void getCachedAOCookie(final InternalCallback.DiskCacheRetrivalCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                String aoCookie = readAOCookie();
                callback.onCompleted(0, aoCookie);
            }
        });
    }

    /**
     * Reports three identifiers, each defaulting to "". getCachedAccountIdentifiersInternal as
     * written returns either an empty list, leaving all three as "", or exactly three entries,
     * which may be null if the file had fewer lines.
     */
    protected void getCachedAccountIdentifiers(final InternalCallback.DiskCacheAccountIdentifiersRetrivalCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                String identifier1 = "", identifier2 = "", identifier3 = "";
                ArrayList<String> accountIdentifierlist = getCachedAccountIdentifiersInternal();
                if(accountIdentifierlist != null && accountIdentifierlist.size()>0) {
                    int arraySize = accountIdentifierlist.size();
                    if (arraySize == 1) {
                        identifier1 = accountIdentifierlist.get(0);
                    } else if (arraySize == 2) {
                        identifier1 = accountIdentifierlist.get(0);
                        identifier2 = accountIdentifierlist.get(1);
                    } else if (arraySize == 3) {
                        identifier1 = accountIdentifierlist.get(0);
                        identifier2 = accountIdentifierlist.get(1);
                        identifier3 = accountIdentifierlist.get(2);
                    } else {
                        Logger.i("BCookieProvider", "AccountIdentifiers size is greater than 3.");
                    }
                }
                Logger.d("BCookieProvider", "getCachedAccountIdentifiers: " + identifier1 +"\n"+ identifier2+"\n"+ identifier3);
                callback.onCompleted(0, identifier1, identifier2, identifier3);
            }
        });
    }

    /**
     * Runs directly on the calling thread. Skips the version line, then reads three lines; the
     * list is filled only after all three reads succeed, so any exception, such as a missing file,
     * yields an empty list and never a partial one. Example: a file "1\na\n\n" gives ["a", "",
     * null].
     */
    public ArrayList<String> getCachedAccountIdentifiersInternal() {
        String identifier1, identifier2, identifier3;
        FileInputStream stream = null;
        BufferedReader reader = null;
        ArrayList<String> accountIdentifierList = new ArrayList<>();
        try {
            stream = context.openFileInput(CACHE_FILE_ACCOUNT_IDENTIFIERS);
            reader = bufferedReaderWrapper.getBufferedReader(stream);

            // The version line is read but not checked.
            reader.readLine();
            identifier1 = reader.readLine();
            identifier2 = reader.readLine();
            identifier3 = reader.readLine();

            accountIdentifierList.add(identifier1);
            accountIdentifierList.add(identifier2);
            accountIdentifierList.add(identifier3);
        } catch (Exception e) {
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    Logger.e("BCookieProvider",
                            "Closing Account Identifier file encountered an exception : " + e.toString());
                }
            }
            if(reader != null) {
                try {
                    reader.close();
                } catch(Exception e) {
                    Logger.e("BCookieProvider",
                            "Closing Account Identifier file encountered an exception : " + e.toString());
                }
            }
        }
        return accountIdentifierList;
    }

    /**
     * Blocks until the runnable finishes, then returns the CookieData it built. The runnable reads
     * the AO cookie, domains, B cookie file and account identifiers, builds privacy cookies from
     * the consent record, and puts every cookie it obtains into a fresh CookieStore that is
     * carried in the result.
     */
    protected CookieData getCachedCookieData() {
        // A one-element array lets the anonymous Runnable hand its result back, since it can only
        // capture effectively final locals; the element is read after runSync returns.
        final CookieData[] cookieData = new CookieData[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                String aoCookieValue = readAOCookie();
                // The privacy cookie string is built from the current consent record and then
                // turned into HttpCookie objects using the cached domains; with no domains file
                // readDomains supplies an empty set.
                String oocCookie = PrivacyCookie.constructOOCCookie(PrivacyTrapsManager.with(context).getConsentRecord());
                List<HttpCookie> oocCookies = PrivacyCookie.constructOOCCookies(oocCookie, readDomains());
                String bCookie = "", crumb = "", dataVersion = "";
                int dbVersion = 0;

                FileInputStream cacheInputSteam = null;
                BufferedReader bufferedReader = null;
                try {
                    // Reads the file in the same order as getBCookieData, keeping the fourth line
                    // in dataVersion; fields left unread stay at their defaults, or become null at
                    // end of file.
                    cacheInputSteam = context.openFileInput("com.yahoo.data.bcookieprovider.diskcache_file.bcookie");
                    bufferedReader = new BufferedReader(new InputStreamReader(cacheInputSteam, "UTF-8"));

                    String cacheVersion = bufferedReader.readLine();
                    if(!"1".equals(cacheVersion)) {
                        Logger.e("BCookieProvider",
                                "B Cookie file's version is not equal to 1");
                    }
                    bCookie = bufferedReader.readLine();
                    crumb = bufferedReader.readLine();
                    dataVersion = bufferedReader.readLine();
                    try {
                        dbVersion = Integer.parseInt(bufferedReader.readLine());
                    } catch(NumberFormatException exception) {}

                } catch (RuntimeException e) {
                    Logger.e("BCookieProvider", "Retrieving b cookie encountered an exception : " + e.toString());
                } catch (Exception e) {
                    Logger.e("BCookieProvider", "Retrieving b cookie encountered an exception : " + e.toString());
                } finally {
                    if(cacheInputSteam != null) {
                        try {
                            cacheInputSteam.close();
                        } catch (Exception e) {
                            Logger.e("BCookieProvider", "Closing b cookie file encountered an exception : " + e.toString());
                        }
                    }
                    if(bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch(Exception e) {
                            Logger.e("BCookieProvider", "Closing b cookie file encountered an exception : " + e.toString());
                        }
                    }
                }

                HttpCookie bHttpCookie = null;
                // The B cookie is added only when validateBCookieString accepts the string, and
                // the AO cookie only when its value is non-empty; otherwise the field stays null
                // and CookieData gets null for it.
                if(BCookie.validateBCookieString(bCookie)) {
                    bHttpCookie = Utils.generateHTTPCookieObject("B", bCookie, Constants.ONE_YR_SECONDS);
                }

                HttpCookie aoCookie = null;
                if(!Utils.isEmpty(aoCookieValue)) {
                    aoCookie = Utils.generateHTTPCookieObject("AO", aoCookieValue, Constants.ONE_YR_SECONDS);
                }

                // A new CookieManager on each call, so the store holds only the cookies added
                // below and is not shared with any earlier result.
                CookieManager cookieManager = new CookieManager();
                CookieStore cookieStore = cookieManager.getCookieStore();
                if(aoCookie != null) {
                    // A null URI adds the cookie to the store without associating it with any URI.
                    cookieStore.add(null, aoCookie);
                }
                if(bHttpCookie != null) {
                    cookieStore.add(null, bHttpCookie);
                }
                if(oocCookies != null) {
                    for(HttpCookie oocCookie_temp : oocCookies) {
                        cookieStore.add(null, oocCookie_temp);
                    }
                }

                // The SHA-1 is taken only when Utils.isEmpty reports the crumb non-empty;
                // otherwise sha1 stays "".
                String sha1 = "";
                if(!Utils.isEmpty(crumb)) {
                    sha1 = Utils.toSHA1(crumb);
                }
                ACookieProvider instance = ACookieProvider.getInstance(context);
                final Set<ACookieData> aCookieDataSet = new HashSet<ACookieData>();
                // If getInstance returns null no A cookies are added; otherwise both HttpCookie
                // forms of each entry returned by getACookieForAllTLDs go into the store, with the
                // set first dropping entries that compare equal.
                if (instance != null) {
                    aCookieDataSet.addAll(instance.getACookieForAllTLDs());
                    for (ACookieData a : aCookieDataSet) {
                        cookieStore.add(null, a.getA1CookieHttpCookie());
                        cookieStore.add(null, a.getA3CookieHttpCookie());
                    }
                }

                // Same unpacking as getCachedAccountIdentifiers, so missing identifiers become "".
                String identifier1 = "", identifier2 = "", identifier3 = "";
                ArrayList<String> accountIdentifierlist = getCachedAccountIdentifiersInternal();
                if(accountIdentifierlist != null && accountIdentifierlist.size()>0) {
                    int arraySize = accountIdentifierlist.size();
                    if (arraySize == 1) {
                        identifier1 = accountIdentifierlist.get(0);
                    } else if (arraySize == 2) {
                        identifier1 = accountIdentifierlist.get(0);
                        identifier2 = accountIdentifierlist.get(1);
                    } else if (arraySize == 3) {
                        identifier1 = accountIdentifierlist.get(0);
                        identifier2 = accountIdentifierlist.get(1);
                        identifier3 = accountIdentifierlist.get(2);
                    } else {
                        Logger.i("BCookieProvider", "AccountIdentifiers size is greater than 3.");
                    }
                }

                // Values the disk cache does not hold are passed as null or "", and the
                // cookieStore holding every cookie added above is attached to the result.
                cookieData[0] = new CookieData(
                        bHttpCookie, aoCookie, null, null, null,
                        crumb, sha1, null, null, dataVersion, dbVersion,
                        null, "", identifier1, identifier3, identifier2, null, oocCookie, cookieStore);
            }
        });
        return cookieData[0];
    }

    /**
     * Reads the domains file inside the actor and always reports status 0 with the set, which is
     * empty when the file is missing.
     */
    protected void getCachedDoamins(final InternalCallback.DomainsCacheRetrivalCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                HashSet<String> domains = readDomains();
                callback.onCompleted(0, domains);
            }
        });
    }

    /**
     * Builds the four-line account identifier contents: version "1" then the three identifiers,
     * with null written as an empty line. Example with "\n" as separator: ("a", null, "c") gives
     * "1\na\n\nc\n", which getCachedAccountIdentifiersInternal reads back as ["a", "", "c"].
     */
    public String prepareContentsToWrite (String identifier1, String identifier2, String identifier3) {
        return new StringBuilder()
                .append("1" + lineSeparator)
                .append(identifier1 != null ? identifier1 : "" )
                .append(lineSeparator)
                .append(identifier2 != null ? identifier2 : "" )
                .append(lineSeparator)
                .append(identifier3 != null ? identifier3 : "" )
                .append(lineSeparator)
                .toString();
    }

    /**
     * Runs on whichever thread calls it; both callers do so inside actor runnables. Returns the
     * second line of the AO file, "" when opening or reading fails, or null when the file ends
     * right after the version line.
     */
    private String readAOCookie() {
        String aoCookieValue = "";
        FileInputStream cacheInputSteam = null;
        BufferedReader bufferedReader = null;

        try {
            cacheInputSteam = context.openFileInput("com.yahoo.data.bcookieprovider.diskcache_file.aocookie");
            bufferedReader = new BufferedReader(new InputStreamReader(cacheInputSteam, "UTF-8"));

            String cacheVersion = bufferedReader.readLine();
            // A mismatched version is only logged; the value line is still read and returned.
            if(!"1".equals(cacheVersion)) {
                Logger.e("BCookieProvider", "AO Cookie file's version is not equal to 1");
            }
            aoCookieValue = bufferedReader.readLine();
        } catch (RuntimeException e) {
            Logger.e("BCookieProvider", "Retrieving ao cookie encountered an exception : " + e.toString());
        } catch (Exception e) {
            Logger.e("BCookieProvider", "Retrieving ao cookie encountered an exception : " + e.toString());
        } finally {
            if(cacheInputSteam != null) {
                try {
                    cacheInputSteam.close();
                } catch (Exception e) {
                    Logger.e("BCookieProvider", "Closing ao cookie file encountered an exception : " + e.toString());
                }
            }
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch(Exception e) {
                    Logger.e("BCookieProvider", "Closing ao cookie file encountered an exception : " + e.toString());
                }
            }
        }
        return aoCookieValue;
    }

    /**
     * Reads every non-empty line of the domains file into a set, so duplicate lines collapse to
     * one and blank lines are dropped; a missing or unreadable file yields whatever was gathered
     * before the failure, empty if nothing was read.
     */
    private HashSet<String> readDomains() {
        HashSet<String> domains = new HashSet<>();
        FileInputStream cacheInputSteam = null;
        BufferedReader bufferedReader = null;
        try {
            cacheInputSteam = context.openFileInput("com.yahoo.data.bcookieprovider.diskcache_file.domains");
            bufferedReader = new BufferedReader(new InputStreamReader(cacheInputSteam, "UTF-8"));
            // The loop ends when ready() reports no buffered or available input, not when readLine
            // returns null.
            while(bufferedReader.ready()) {
                String domain = bufferedReader.readLine();
                if(!Utils.isEmpty(domain)) {
                    domains.add(domain);
                }
            }

        } catch (RuntimeException e) {
            Logger.e("BCookieProvider", "Retrieving domains encountered an exception : " + e.toString());
        } catch (Exception e) {
            Logger.e("BCookieProvider", "Retrieving domains encountered an exception : " + e.toString());
        } finally {
            if(cacheInputSteam != null) {
                try {
                    cacheInputSteam.close();
                } catch (Exception e) {
                    Logger.e("BCookieProvider", "Closing domains file encountered an exception : " + e.toString());
                }
            }
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch(Exception e) {
                    Logger.e("BCookieProvider", "Closing domain file encountered an exception : " + e.toString());
                }
            }
        }
        return domains;
    }
}
