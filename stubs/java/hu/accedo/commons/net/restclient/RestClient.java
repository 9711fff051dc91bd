// Stand-in for hu.accedo.commons (the maker's library, not served): the REST client's settings; the callers use only its log levels (their HTTP goes through OkHttp).
package hu.accedo.commons.net.restclient;

public class RestClient {

    public enum LogLevel {
        NORMAL
    }
}
