/*
 * Hostname check for HTTPS connections that hands each decision to the platform's default
 * verifier, then logs and returns its result unchanged.
 */
package com.vivo.cardapk.model;

import com.vivo.cardapk.utils.LogUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAnyHostnameVerifier implements HostnameVerifier {

    private static final String TAG = "IMusicCardApk";

    // Checks the session against the requested hostname
    @Override
    public boolean verify(String hostname, SSLSession sslSession) {

        // The default is looked up on each call, so a later
        // HttpsURLConnection.setDefaultHostnameVerifier change applies here.
        boolean verify = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        LogUtils.d(TAG, "verify: verify = " + verify);
        return verify;
    }
}
