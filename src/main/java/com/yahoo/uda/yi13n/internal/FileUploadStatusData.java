/*
 * Immutable result of one file upload: file name, int status code and response text, all stored as
 * given.
 */
package com.yahoo.uda.yi13n.internal;

public class FileUploadStatusData extends DataCapsuleBase{
    public final String mFileName;
    public final int mStatusCode;
    public final String mResponse;

    public FileUploadStatusData(String fileName, int statusCode, String response) {
        mFileName = fileName;
        mStatusCode = statusCode;
        mResponse = response;
    }
}
