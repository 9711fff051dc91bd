/*
 * Dagger members injector for TelkomselManager. It keeps one Provider each for Context and
 * BundlePurchaseService, and injectMembers takes a value from each and assigns it directly to the
 * matching @Inject field. The static inject methods let each field be set on its own.
 */
package tv.accedo.astro.service.Telkomsel;

import dagger.MembersInjector;

import android.content.Context;

import javax.inject.Provider;

import tv.accedo.astro.network.api.BundlePurchaseService;

public final class TelkomselManager_MembersInjector implements MembersInjector<TelkomselManager> {
  private final Provider<Context> mContextProvider;
  private final Provider<BundlePurchaseService> mTribeTelkomselMWClentProvider;

  public TelkomselManager_MembersInjector(Provider<Context> mContextProvider, Provider<BundlePurchaseService> mTribeTelkomselMWClentProvider) {  
      this.mContextProvider = mContextProvider;
      this.mTribeTelkomselMWClentProvider = mTribeTelkomselMWClentProvider;
  }

  public static MembersInjector<TelkomselManager> create(Provider<Context> mContextProvider, Provider<BundlePurchaseService> mTribeTelkomselMWClentProvider) {    return new TelkomselManager_MembersInjector(mContextProvider, mTribeTelkomselMWClentProvider);
  }

  @Override
  public void injectMembers(TelkomselManager instance) {    injectMContext(instance, mContextProvider.get());
    injectMTribeTelkomselMWClent(instance, mTribeTelkomselMWClentProvider.get());
  }

  /**
   * Direct assignment needs the target fields to be non-private and in this package.
   */
  public static void injectMContext(TelkomselManager instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMTribeTelkomselMWClent(TelkomselManager instance, BundlePurchaseService mTribeTelkomselMWClent) {
    instance.mTribeTelkomselMWClent = mTribeTelkomselMWClent;
  }
}
