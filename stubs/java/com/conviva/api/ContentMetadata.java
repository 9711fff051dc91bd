// Stand-in for the Conviva client API (not served), as TribePlayerFragment fills it: asset name (a), custom tags (b),
// default resource (d), viewer id (e), application name (f), stream URL (g), stream type (h) and
// duration in seconds (i).
package com.conviva.api;

import java.util.Map;

public class ContentMetadata {

    public String a;
    public Map<String, String> b;
    public String d;
    public String e;
    public String f;
    public String g;
    public StreamType h = StreamType.UNKNOWN;
    public int i = -1;

    public enum StreamType {
        UNKNOWN, LIVE, VOD
    }
}
