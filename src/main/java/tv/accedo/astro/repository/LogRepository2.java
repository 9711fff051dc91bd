/*
 * Declares event logging calls that each emit the server's JSON reply, one of them with an extra
 * LogData payload.
 */
package tv.accedo.astro.repository;

import com.google.gson.JsonObject;

import rx.Observable;

import tv.accedo.astro.network.request.LogData;

public interface LogRepository2 {

    Observable<JsonObject> logEvent(String device_details, String event_name, String event_data);

    Observable<JsonObject> logEventWithData(String event_name, String event_data, LogData log_data);
}
