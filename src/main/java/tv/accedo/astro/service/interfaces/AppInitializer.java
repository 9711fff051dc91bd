package tv.accedo.astro.service.interfaces;

import android.content.Context;

import hu.accedo.commons.callback.ResponseHandler;
import hu.accedo.commons.tasks.TaskHandle;

import tv.accedo.astro.common.error.AppInitException;

/**
 * This is the AppInitializer interface you must implement to run the main logic
 * of app-init process
 */
public interface AppInitializer {

    /**
     * Starts the internal init process.
     */
    TaskHandle startInit(Context context, ResponseHandler<Void> successResponseHandler,
                 ResponseHandler<AppInitException> errorResponseHandler);

}
