/*
 * Turns log events into request bodies and hands them to LogService, returning the service's
 * Observable of the JSON reply unchanged.
 */
package tv.accedo.astro.repository;

import com.google.gson.JsonObject;

import rx.Observable;

import tv.accedo.astro.application.ApplicationBase;
import tv.accedo.astro.network.api.LogService;
import tv.accedo.astro.network.request.ErrorScreenLogBody;
import tv.accedo.astro.network.request.LogData;
import tv.accedo.astro.network.request.NonJitpLogBody;

public class LogRepository extends ApplicationBase implements LogRepository2 {

    private final LogService api;

    public LogRepository(LogService api) {
        this.api = api;
    }

    /**
     * Packs the category, action and label strings into a NonJitpLogBody and sends it through
     * logNonJitp. No retry or error mapping is added here, so any error surfaces from the returned
     * Observable.
     */
    @Override
    public Observable<JsonObject> logEvent(String eventCategory, String eventAction, String eventLabel) {
        NonJitpLogBody nonJitpLogBody = new NonJitpLogBody(eventCategory, eventAction, eventLabel);
        return api.logNonJitp(nonJitpLogBody);
    }

    @Override
    public Observable<JsonObject> logEventWithData(String eventCategory, String eventAction, LogData logData) {
        // Same as logEvent, but logData is carried in an ErrorScreenLogBody and sent through
        // logErrorScreen.
        ErrorScreenLogBody errorScreenLogBody = new ErrorScreenLogBody(eventCategory, eventAction, logData);
        return api.logErrorScreen(errorScreenLogBody);
    }

}
