/*
 * Static helpers that assign each dependency to the matching public field of a CmsService without
 * any checks, so a null argument leaves that field null.
 */
package tv.accedo.astro.service.config;

import dagger.Lazy;

import android.content.Context;

import tv.accedo.astro.network.api.ContentService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class CmsServiceMembersInjector {

    public static void injectContext(CmsService instance, Context context) {
        instance.context = context;
    }

    public static void injectApiService(CmsService instance, Lazy<ContentService> apiService) {
        instance.apiService = apiService;
    }

    public static void injectStringResolver(CmsService instance, Lazy<LocalizedStringProvider> stringResolver) {
        instance.stringResolver = stringResolver;
    }

}
