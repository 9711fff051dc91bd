// Stand-in for the Conviva client API (not served), as TribePlayerConvivaListener implements it: the measurements the
// state manager may ask the player for, a position (a) and a state (b).
package com.conviva.api.player;

public interface a_2 {

    long a();

    int b();
}
