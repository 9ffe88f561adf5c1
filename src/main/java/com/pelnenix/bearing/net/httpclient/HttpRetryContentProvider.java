/*
 * Points the inherited event-based provider at the http_retry table, keyed by its oid column, and
 * builds retry URIs for a given oid.
 */
package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

public final class HttpRetryContentProvider extends EventBasedContentProvider {

	private static final String TABLE_NAME = "http_retry";

	@Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getOidColumn() {
        return "oid";
    }

    /**
     * Delegates to the inherited getUri with a fixed authority, the given oid and the httpRetry
     * path.
     */
    public static Uri.Builder getUri(@NonNull String oid) {
        return getUri("com.pelnenix.appcnHrv1pBLA.httpretry.provider", oid, "httpRetry");
    }
}
