/*
 * Fetches the application status, metadata and assets from the AppGrid client and stores the two
 * maps both in the disk cache and in AppConfig. startInit runs loadAppData on a CallbackTask, so
 * the success or exception handler receives the outcome. A MAINTENANCE status aborts with
 * MAINTENANCE_MODE before any map is fetched. Client errors become NO_NETWORK and malformed JSON
 * becomes JSON_SYNTAX.
 */
package tv.accedo.astro.service.implementation;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import hu.accedo.commons.appgrid.AppGridApi;
import hu.accedo.commons.appgrid.model.AppGridException;
import hu.accedo.commons.appgrid.model.ApplicationStatus;
import hu.accedo.commons.cache.CacheManager;
import hu.accedo.commons.callback.ResponseHandler;
import hu.accedo.commons.tasks.CallbackTask;
import hu.accedo.commons.tasks.TaskHandle;

import java.util.Map;

import tv.accedo.astro.common.error.AppInitException;
import tv.accedo.astro.service.AppGridService;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.interfaces.AppInitializer;

/**
 * App data initializer class for fetching data from AppGrid.
 */
public class AppDataInitializer implements AppInitializer {

    /**
     * Loads the config data.
     */
    public void loadAppData(Context context) throws AppInitException {

        try {

            AppGridApi client = AppGridService.getInstance(context).getClient();

            ApplicationStatus applicationStatus = client.getApplicationStatus(context);

            // The status check comes first, so in maintenance mode neither map is requested or
            // saved, and AppConfig keeps whatever it held before.
            if (ApplicationStatus.Status.MAINTENANCE.equals(applicationStatus.getStatus())) {
                throw new AppInitException(AppInitException.StatusCode.MAINTENANCE_MODE);
            }

            // get metadata
            Map<String, String> metadata = client.getMetadata(context);

            // get assets
            Map<String, String> assets = client.getAssets(context);

            // Both maps are fetched before anything is saved. If the assets request fails, the
            // metadata is not cached or set either.
            CacheManager.save(context, metadata, "filename_metadata");
            AppConfig.getInstance().setMetadata(metadata);

            CacheManager.save(context, assets, "filename_assets");
            AppConfig.getInstance().setAssets(assets);

        } catch (AppGridException ae) {
            // Every AppGridException maps to NO_NETWORK, whatever its own status code. That
            // includes the NO_RESPONSE raised for a non-2xx/304 status reply.
            throw new AppInitException(AppInitException.StatusCode.NO_NETWORK);
        } catch (JsonSyntaxException ex) {
            throw new AppInitException(AppInitException.StatusCode.JSON_SYNTAX);
        }
    }

    @Override
    public TaskHandle startInit(final Context context,
                                                ResponseHandler<Void> successResponseHandler,
                                                ResponseHandler<AppInitException> exceptionResponseHandler) {

        // The background method returns null because the success handler is typed
        // ResponseHandler<Void> and carries no value.
        return new CallbackTask(successResponseHandler, exceptionResponseHandler) {

            @Override
            public Object runInBackground(Object... params) throws Exception {
                loadAppData(context);
                return null;
            }
        }.start(new Void[0]);

    }
}
