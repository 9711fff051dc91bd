/*
 * Drives in-app billing for a user without a subscription. It consumes purchases, validates
 * receipts, loads SKU lists and CMS product details, starts purchases and refreshes the auth
 * token, and reports every outcome through one of the nested callback interfaces. Most methods
 * catch exceptions thrown while setting up a call, log them to Crashlytics with the current screen
 * name and send them to the callback's error path. Only purchase and refreshToken add their
 * streams to the shared composite, so dispose cancels just those two.
 */
package tv.accedo.astro.onboarding.nosub.presenter.presenterimpl;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.common.model.Tribe.AuthenticationToken;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.appgrid.CMS.CMSProductEntry;
import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.common.model.iab.PurchaseTable;
import tv.accedo.astro.iab.IabManager;
import tv.accedo.astro.iab.lib.IabHelper;
import tv.accedo.astro.iab.lib.IabPurchase;
import tv.accedo.astro.iab.lib.IabResult;
import tv.accedo.astro.onboarding.nosub.presenter.NoSubscriptionPresenter;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;

/**
 * Presenter for handling Google Iab Purchase
 * Communicates with view via the callbacks
 */

public final class NoSubscriptionPresenterImpl implements NoSubscriptionPresenter {
    private IabManager iabHelper;
    private CmsService authService;
    private AppConfig profileService;
    /**
     * Holds the purchase and token-refresh streams so dispose can cancel them. After it is
     * unsubscribed, anything added to it is unsubscribed at once, so this presenter is not
     * reusable after dispose.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set when purchase starts and cleared on its success, its error or a thrown exception.
     */
    private boolean purchasing = false;

    public NoSubscriptionPresenterImpl(IabManager iabHelper, CmsService authService,
                                    AppConfig profileService) {
        this.iabHelper = iabHelper;
        this.authService = authService;
        this.profileService = profileService;
    }


    @Override
    public void setupIab(IabPurchase purchase, final IabCallback callback) {
        try {
            // Failed consume results also arrive through onResult. Only an exception thrown by
            // getHelper or consumeAsync itself reaches onError.
            iabHelper.getHelper().consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(IabPurchase purchase, IabResult result) {
                    callback.onResult(purchase, result);
                }
            });
        } catch (Exception e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
            callback.onError(e);
        }
    }

    @Override
    public void verifySubscription(final IabPurchase purchase, final SubscriptionCallback subscriptionCallback,
                                   final ProductCallback productCallback) {
        try {
            // A valid receipt triggers a profile fetch with the current access token. When that
            // profile is non-null, a product lookup for the purchased id starts as a side effect,
            // and the stream then emits the original true. An invalid receipt skips the profile
            // step and emits false. No scheduler is set, so callbacks run on whichever thread the
            // streams emit on. Exceptions thrown inside flatMap, such as a failed token lookup,
            // reach subscriptionCallback.onError through the stream.
            iabHelper.validateReceipt(purchase)
                    .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(final Boolean b) {
                            if (b) {
                                return AuthRepository.getInstance().fetchProfileWithToken(AuthRepository.getInstance().getAccountInfo().getAuthenticationToken().getAccessToken())
                                        .doOnNext(new Action1<Profile>() {
                                            @Override
                                            public void call(Profile profile) {
                                                // productCallback runs on its own and can arrive
                                                // before or after subscriptionCallback.onResult.
                                                if (profile != null)
                                                    fetchProduct(purchase.getProductId(), productCallback);
                                            }
                                        })
                                        .flatMap(new Func1<Profile, Observable<Boolean>>() {
                                            @Override
                                            public Observable<Boolean> call(Profile profile) {
                                                // A null profile still yields true here; it only
                                                // skips the product lookup.
                                                return Observable.just(b);
                                            }
                                        });
                            } else {
                                return Observable.just(b);
                            }
                        }
                    })
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean b) {
                            subscriptionCallback.onResult(b);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            subscriptionCallback.onError(throwable);
                        }
                    });
        } catch (Exception e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
            subscriptionCallback.onError(e);
        }
    }

    @Override
    public void purchase(final ContentTierEntry package_, final PurchaseCallback callback) {
        try {
            purchasing = true;
            // The purchase table is built on the computation scheduler, and the callbacks are
            // delivered on the Android main thread.
            subscriptions.add(iabHelper.getPurchaseTable(package_)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<PurchaseTable>() {
                                @Override
                                public void call(PurchaseTable purchaseTable) {
                                    // The flag is cleared before the callback so that the callback
                                    // already sees isPurchasing() as false.
                                    purchasing = false;
                                    callback.onPurchase(purchaseTable);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    purchasing = false;
                                    callback.onError(throwable);
                                }
                            })
            );
        } catch (Exception e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
            purchasing = false;
            callback.onError(e);
        }
    }

    @Override
    public void dispose() {
        // The null and unsubscribed checks make repeated dispose calls harmless.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    public boolean isIabAvailable() {
        try {
            // Any exception while reading readiness is reported as unavailable instead of being
            // thrown.
            return iabHelper.isHelperReady();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public AppConfig getProfileService() {
        return profileService;
    }

    @Override
    public void fetchProductList(String profileId, String token, int type, final ListCallback callback) {
        try {
            // Readiness is checked again when the SKU list arrives. If billing is not ready by
            // then, the list is dropped and onError receives an Exception with message "703".
            iabHelper.getSubscriptionSkus(profileId, token, type)
                    .subscribe(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> s) {
                            if (isIabAvailable()) {
                                callback.onList(s);
                            } else {
                                callback.onError(new Exception("703"));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            callback.onError(throwable);
                        }
                    });

        } catch (Exception e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
            callback.onError(e);
        }
    }

    @Override
    public void fetchProduct(String packageId, final ProductCallback callback) {
        try {
            // Both errors and thrown exceptions collapse into onProduct(null), so a caller cannot
            // tell a failure from a missing product.
            authService.getProduct(packageId)
                    .subscribe(new Action1<CMSProductEntry>() {
                        @Override
                        public void call(CMSProductEntry cmsProductEntry) {
                            callback.onProduct(cmsProductEntry);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            callback.onProduct(null);
                        }
                    });
        } catch (Exception e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
            callback.onProduct(null);
        }
    }

    @Override
    public void refreshToken(final TokenCallback callback) {

        // With no stored token, the error is a plain Throwable with message "null" and no request
        // is made.
        AuthenticationToken token = AuthRepository.getInstance().getAuthenticationToken2();

        if (token != null) {
            // Refreshes with the stored access and refresh tokens on the computation scheduler and
            // delivers the result on the main thread. This method has no try/catch, so a
            // synchronous exception reaches the caller instead of the callback.
            subscriptions.add(AuthRepository.getInstance().refreshAuthenticationToken(token.getAccessToken(), token.getRefreshToken(), true)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AuthenticationToken>() {
                        @Override
                        public void call(AuthenticationToken authenticationToken) {
                            // A null refreshed token is turned into an error, so onToken only ever
                            // receives a non-null token.
                            if (authenticationToken == null) {
                                callback.onError(new Exception("AuthenticationToken equals null"));
                            } else {
                                callback.onToken(authenticationToken);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            callback.onError(throwable);
                        }
                    })
            );
        } else {
            callback.onError(new Throwable("null"));
        }

    }

    @Override
    public String getCurrencyCode() {
        // Falls back to an empty string when no billing manager was supplied.
        return iabHelper != null ? iabHelper.getLastSelection() : "";
    }

    @Override
    public boolean isPurchasing() {
        return purchasing;
    }


    /**
     * onList only receives SKU ids while billing is ready. Otherwise the same result arrives as a
     * "703" error.
     */
    public interface ListCallback {
        void onList(List<String> products);

        void onError(Throwable t);
    }

    /**
     * There is no error method; every failure is reported as onProduct(null).
     */
    public interface ProductCallback {
        void onProduct(CMSProductEntry product);
    }

    /**
     * onResult(false) means the receipt did not validate. Stream or setup failures go to onError
     * instead.
     */
    public interface SubscriptionCallback {
        void onResult(boolean verified);

        void onError(Throwable t);
    }

    public interface IabCallback {
        void onResult(IabPurchase purchase, IabResult result);

        void onError(Throwable t);
    }

    /**
     * Exactly one of these methods fires per purchase call, unless the stream is cancelled by
     * dispose first.
     */
    public interface PurchaseCallback {
        void onPurchase(PurchaseTable purchaseTable);

        void onError(Throwable t);
    }

    /**
     * onToken is only ever called with a non-null token; a missing stored token, a null refresh
     * result or a failed request all go to onError.
     */
    public interface TokenCallback {
        void onToken(AuthenticationToken token);

        void onError(Throwable t);
    }
}
