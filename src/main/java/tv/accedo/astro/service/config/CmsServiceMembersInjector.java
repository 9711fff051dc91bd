package tv.accedo.astro.service.config;

import android.content.Context;

import tv.accedo.astro.network.api.ContentService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * Assigns CmsService's public fields directly, which is why context, apiService and stringResolver
 * cannot be private.
 */
public final class CmsServiceMembersInjector implements a.b<CmsService> {

    public static void injectContext(CmsService instance, Context context) {
        instance.context = context;
    }

    public static void injectApiService(CmsService instance, a.a_2<ContentService> apiService) {
        instance.apiService = apiService;
    }

    public static void injectStringResolver(CmsService instance, a.a_2<LocalizedStringProvider> stringResolver) {
        instance.stringResolver = stringResolver;
    }

}
