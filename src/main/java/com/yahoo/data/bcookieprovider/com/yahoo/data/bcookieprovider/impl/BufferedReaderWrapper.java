/*
 * Wraps a given FileInputStream in a BufferedReader that decodes UTF-8. Closing the returned
 * reader also closes that stream.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class BufferedReaderWrapper {
    public BufferedReader getBufferedReader(FileInputStream fileInputStream) throws UnsupportedEncodingException {
        return new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
    }
}
