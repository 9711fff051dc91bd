/*
 * Assigns an IabManager's lazily created IabHelper and its application context; through dagger's
 * Lazy, the helper is only built when it is first read.
 */
package tv.accedo.astro.iab;

import android.content.Context;

import dagger.Lazy;

import tv.accedo.astro.iab.lib.IabHelper;

public final class IabHelperMembersInjector {
  public static void injectHelperProvider(IabManager instance, Lazy<IabHelper> helperProvider) {  
    instance.helperHolder = helperProvider;
  }

  public static void injectContext(IabManager instance, Context context) {  
    instance.appContext = context;
  }

}
