// Stand-in for hu.accedo.commons (the maker's library, not served): the AppGrid calls an app makes (start/quit events, metadata, assets, status).
package hu.accedo.commons.appgrid;

import android.content.Context;

import java.util.Map;

import hu.accedo.commons.appgrid.model.AppGridException;
import hu.accedo.commons.appgrid.model.ApplicationStatus;

public interface AppGridApi {

    void onApplicationStart(Context context) throws AppGridException;

    void onApplicationQuit(Context context) throws AppGridException;

    Map<String, String> getMetadata(Context context) throws AppGridException;

    Map<String, String> getAssets(Context context) throws AppGridException;

    ApplicationStatus getApplicationStatus(Context context) throws AppGridException;
}
