/*
 * Stores JSON answers as files in the app cache directory, one file per request, named json_ plus
 * the hex MD5 of the request's string form. get returns a file's answer only while its
 * modification time plus the request's cache seconds has not passed. put writes only for requests
 * with positive seconds, and remove deletes the file. All three are synchronized on the class, so
 * reads and writes of a file do not interleave within the process.
 */
package com.zalsaro.common;

import com.zalsaro.HSApplication;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the answers of cached requests (UrlHelper built with seconds) in the app's cache folder
 * for their seconds.
 */
public class LocalJsonCache {

    private static File file(UrlHelper request) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(request.toString().getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest as a positive number; its hex form drops
            // leading zeros, which still gives distinct names for distinct digests.
            return new File(HSApplication.getInstance().getCacheDir(), "json_" + new BigInteger(1, digest).toString(16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The kept answer of a cached request, or null when there is none or it is too old.
     */
    public static synchronized JsonObject get(UrlHelper request) {
        File file = file(request);
        if (request.getCacheSeconds() <= 0 || !file.exists()
                || file.lastModified() + request.getCacheSeconds() * 1000L < System.currentTimeMillis()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new JsonObject(new String(data, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static synchronized void put(UrlHelper request, JsonObject answer) {
        if (request.getCacheSeconds() > 0) {
            try (FileOutputStream out = new FileOutputStream(file(request))) {
                out.write(answer.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A failed write deletes the partial file, so get cannot serve truncated JSON.
                file(request).delete();
            }
        }
    }

    /**
     * Drops the kept answer of a request, after a write that changes it.
     */
    public static synchronized void remove(UrlHelper request) {
        file(request).delete();
    }
}
