/*
 * Sends account analytics through a LogRepository2, packing error details into a LogData before
 * the call.
 */
package tv.accedo.astro.analytics.account;

import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.network.request.LogData;
import tv.accedo.astro.repository.LogRepository2;

public class AccountLogger {

    /**
     * Wraps the detail and code in LogData and logs them under a fixed account-creation action
     * with the sign-up error label.
     */
    public static void logAccountCreationError(String errorDetail, String errorCode, LogRepository2 logRepository) {
        LogData logData = new LogData();
        logData.setDescription(errorDetail);
        logData.setErrorCode(errorCode);
        logAccountEvent(logRepository, "Create Account | First Time User | Login", AppConstants.LOGIN_SIGN_UP_ERROR, logData);
    }

    public static void logAccountEvent(LogRepository2 logRepository, String action, String eventLabel, LogData logData) {
        // Runs on the computation scheduler. A success is ignored and a failure only prints its
        // stack trace, so callers never learn the outcome.
        logRepository.logEventWithData(action, eventLabel, logData)
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .subscribe(logResponse -> {
                }, throwable -> throwable.printStackTrace());
    }
}
