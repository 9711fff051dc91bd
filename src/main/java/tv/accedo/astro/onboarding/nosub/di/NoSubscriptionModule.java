/*
 * Builds the no-subscription presenter from the billing manager, CMS service and app config
 * singletons. It then wraps that presenter in a factory that hands out contract objects.
 */
package tv.accedo.astro.onboarding.nosub.di;

import tv.accedo.astro.application.presenter.loader.PresenterFactory;
import tv.accedo.astro.iab.IabManager;
import tv.accedo.astro.onboarding.nosub.contract.NoSubscriptionContract;
import tv.accedo.astro.onboarding.nosub.presenter.NoSubscriptionPresenter;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;

public class NoSubscriptionModule {
    public NoSubscriptionModule(){

    }

    public NoSubscriptionPresenter createPresenter() {
        NoSubscriptionPresenterImpl noSubscriptionPresenter = new NoSubscriptionPresenterImpl(IabManager.getInstance(), CmsService.getInstance(), AppConfig.getInstance());
        return noSubscriptionPresenter;
    }


    /**
     * Every create() call returns a new contract wrapper, but all of them wrap this same
     * presenter. State such as the purchasing flag and the Rx subscriptions is therefore shared
     * across wrappers.
     */
    public PresenterFactory<NoSubscriptionContract> createPresenterProvider(NoSubscriptionPresenter firstPresenter) {
        final NoSubscriptionPresenter presenter = firstPresenter;
        return new PresenterFactory<NoSubscriptionContract>() {
            @Override
            public NoSubscriptionContract create() {
                NoSubscriptionContract presenterWrapper = new tv.accedo.astro.onboarding.nosub.contract.impl.NoSubscriptionPresenter(presenter);
                return presenterWrapper;
            }
        };
    }
}
