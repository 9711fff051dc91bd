/*
 * Wires the no-subscription fragment to its presenter. The Builder takes an optional module,
 * defaulting to a new one, and an application component that must be set before build(). Each
 * inject call asks the module for a new presenter, wraps it in a presenter factory and stores that
 * factory on the fragment.
 */
package tv.accedo.astro.onboarding.nosub.di;

import dagger.internal.Preconditions;
import tv.accedo.astro.application.ApplicationComponent;
import tv.accedo.astro.application.presenter.loader.PresenterFactory;
import tv.accedo.astro.onboarding.nosub.contract.NoSubscriptionContract;
import tv.accedo.astro.onboarding.nosub.view.impl.NoSubscriptionFragment;
import tv.accedo.astro.onboarding.nosub.view.impl.NoSubscriptionFragmentInjector;

public final class DaggerNoSubscriptionComponent implements NoSubscriptionInjector {
  private NoSubscriptionModule module;

  private DaggerNoSubscriptionComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new presenter is created on every call, so fragments injected separately never share
   * presenter state.
   */
  private PresenterFactory<NoSubscriptionContract>
      presenterProvider() {
    return NoSubscriptionPresenterProviderFactory
        .providePresenterProviderFrom(module, NoSubscriptionPresenterFactory.providePresenterFrom(module));
  }

  private void initialize(final Builder builder) {
    this.module = builder.module;
  }

  @Override
  public void inject(NoSubscriptionFragment factory) {
    injectFragment(factory);
  }

  private NoSubscriptionFragment injectFragment(
      NoSubscriptionFragment instance) {
    NoSubscriptionFragmentInjector.injectPresenterProvider(
        instance, presenterProvider());
    return instance;
  }

  public static final class Builder {
    private NoSubscriptionModule module;
    private ApplicationComponent applicationComponent;

    private Builder() {}

    /**
     * Throws IllegalStateException when setApplicationComponent was never called, even though the
     * module has a default.
     */
    public NoSubscriptionInjector build() {
      if (module == null) {
        this.module = new NoSubscriptionModule();
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerNoSubscriptionComponent(this);
    }

    public Builder setModule(NoSubscriptionModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setApplicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
