// Stand-in for the Conviva client API (not served), as TribePlayerFragment calls it: the system factory, pairing the
// device's system interface with the system settings.
package com.conviva.api;

public class c {

    public final com.conviva.api.a.j a;
    public final SystemSettings b;

    public c(com.conviva.api.a.j systemInterface, SystemSettings settings) {
        this.a = systemInterface;
        this.b = settings;
    }
}
