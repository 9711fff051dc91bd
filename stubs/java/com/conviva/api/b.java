// Stand-in for the Conviva client API (not served), as TribePlayerFragment calls it: the client settings, with the
// customer key and the gateway URL (c).
package com.conviva.api;

public class b {

    public final String a;
    public String c;

    public b(String customerKey) {
        this.a = customerKey;
    }
}
