// Stand-in for the Conviva client API (not served), as TribePlayerFragment calls it: log level (a) and whether
// uncaught exceptions are allowed (b).
package com.conviva.api;

public class SystemSettings {

    public LogLevel a = LogLevel.ERROR;
    public boolean b = true;

    public enum LogLevel {
        DEBUG, INFO, WARNING, ERROR, NONE
    }
}
