/*
 * Lists common HTTP headers, each constant carrying the lowercase header name returned by getName,
 * and supplies ready-made header lines and content-type values.
 */
package com.brirodor.base.domain.http;

public enum HttpHeader {
    CacheControl("cache-control"),
    ContentLength("content-length"),
    ContentType("content-type"),
    Expires("expires"),
    Host("host"),
    UserAgent("user-agent"),
    XForwardedFor("x-forwarded-for");
    ;
    private final String name;
    /**
     * Matches the Content-Type value listed in commonHeaders.
     */
    public final static String DEFAULT_CONTENT_TYPE = "application/json";

    HttpHeader(String headerName) {
        this.name = headerName;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a new array on every call, each entry a complete "Name: value" line; Accept appears
     * twice with different values.
     */
    public static String[] commonHeaders(){
        return new String[] {
                "Accept: application/json",
                "Accept: */*",

                "Accept-Charset: utf-8",

                "Accept-Encoding: compress,gzip,deflate",

                "Content-Type: application/json",   //DEFAULT_CONTENT_TYPE

                "Cache-Control: no-cache",

                "Cookie: cookie-name=cookie-value",

                "Pragma: no-cache",

                "User-Agent: HTTP Toolset",
        };
    }


    /**
     * Values for a Content-Type header, also returned as a new array on each call.
     */
    public static String[] contentTypes(){
        return new String[] {
                "application/json; charset=utf-8",
                "application/xml; charset=utf-8",
                "application/x-www-form-urlencoded",
                "multipart/form-data",
                "text/plain; charset=utf-8",
                "text/javascript; charset=utf-8",
                "text/html; charset=utf-8",
        };
    }
}
