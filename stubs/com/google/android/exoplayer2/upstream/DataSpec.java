// Stand-in for ExoPlayer 2.9.6 DataSpec: which bytes of which URI to read, and how (method, body, range).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

public final class DataSpec {
    public static final int FLAG_ALLOW_GZIP = 1;
    public static final int FLAG_ALLOW_CACHING_UNKNOWN_LENGTH = 1 << 1;

    public static final int HTTP_METHOD_GET = 1;
    public static final int HTTP_METHOD_POST = 2;
    public static final int HTTP_METHOD_HEAD = 3;

    public final Uri uri;
    public final int httpMethod;
    public final byte[] httpBody;
    public final long absoluteStreamPosition;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;

    public DataSpec(Uri uri) {
        this(uri, 0);
    }

    public DataSpec(Uri uri, int flags) {
        this(uri, 0, C.LENGTH_UNSET, null, flags);
    }

    public DataSpec(Uri uri, long absoluteStreamPosition, long length, String key) {
        this(uri, absoluteStreamPosition, absoluteStreamPosition, length, key, 0);
    }

    public DataSpec(Uri uri, long absoluteStreamPosition, long length, String key, int flags) {
        this(uri, absoluteStreamPosition, absoluteStreamPosition, length, key, flags);
    }

    public DataSpec(Uri uri, long absoluteStreamPosition, long position, long length, String key, int flags) {
        this(uri, null, absoluteStreamPosition, position, length, key, flags);
    }

    public DataSpec(Uri uri, byte[] postBody, long absoluteStreamPosition, long position, long length, String key,
                    int flags) {
        this(uri, postBody != null ? HTTP_METHOD_POST : HTTP_METHOD_GET, postBody, absoluteStreamPosition, position,
                length, key, flags);
    }

    public DataSpec(Uri uri, int httpMethod, byte[] httpBody, long absoluteStreamPosition, long position, long length,
                    String key, int flags) {
        if (absoluteStreamPosition < 0 || position < 0 || (length <= 0 && length != C.LENGTH_UNSET)) {
            throw new IllegalArgumentException();
        }
        this.uri = uri;
        this.httpMethod = httpMethod;
        this.httpBody = (httpBody != null && httpBody.length != 0) ? httpBody : null;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }

    public boolean isFlagSet(int flag) {
        return (flags & flag) == flag;
    }

    public final String getHttpMethodString() {
        return httpMethod == HTTP_METHOD_POST ? "POST" : httpMethod == HTTP_METHOD_HEAD ? "HEAD" : "GET";
    }

    public DataSpec subrange(long offset) {
        return new DataSpec(uri, httpMethod, httpBody, absoluteStreamPosition + offset, position + offset,
                length == C.LENGTH_UNSET ? C.LENGTH_UNSET : length - offset, key, flags);
    }

    @Override
    public String toString() {
        return "DataSpec[" + getHttpMethodString() + " " + uri + ", " + absoluteStreamPosition + ", " + position
                + ", " + length + ", " + key + ", " + flags + "]";
    }
}
