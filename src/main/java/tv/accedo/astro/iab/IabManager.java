/*
 * Builds the in-app purchase screens and checks what the user already owns. initHelper sets up a
 * shared billing helper, and the helperSubject field marks whether that setup has started or
 * failed; isHelperReady reads that mark. querySkuDetails reads owned purchases from the helper's
 * inventory, and getPurchaseCards combines them with CMS product entries and store SKU details
 * into cards that carry disable codes. getPurchaseTable places those cards into tabs, which
 * applyTierRestrictions then limits by the user's subscriptions. checkEntitlements sends owned
 * receipts to the server and consumes verified one-time items, passing the purchase list between
 * its two stages through skuDetailsList. Most methods return cold Observables built with
 * Observable.create, so nothing runs until a caller subscribes, and each one forwards the result
 * of inner subscriptions to its own subscriber.
 */
package tv.accedo.astro.iab;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONException;

import dagger.Lazy;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.model.Tribe.Subscription;
import tv.accedo.astro.common.model.appgrid.CMS.CMSProductEntry;
import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.common.model.iab.IABResponse;
import tv.accedo.astro.common.model.iab.IABResponseBody;
import tv.accedo.astro.common.model.iab.PurchaseCardInfo;
import tv.accedo.astro.common.model.iab.PurchaseTab;
import tv.accedo.astro.common.model.iab.PurchaseTable;
import tv.accedo.astro.common.model.iab.ReceiptResult;
import tv.accedo.astro.iab.lib.IabException;
import tv.accedo.astro.iab.lib.IabHelper;
import tv.accedo.astro.iab.lib.IabPurchase;
import tv.accedo.astro.iab.lib.IabResult;
import tv.accedo.astro.iab.lib.Inventory;
import tv.accedo.astro.iab.lib.SkuDetails;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.CmsService;

/**
 * Used as a process-wide instance through getInstance; the constructor fills the injected fields,
 * so the application component must exist before the first call.
 */
public class IabManager {
    /**
     * Acts only as a setup marker: nothing in this class pushes values into it. It is created when
     * setup starts and set back to null on a failed setup. isHelperReady treats null, or a subject
     * holding a throwable, as not ready.
     */
    private BehaviorSubject<IabHelper> helperSubject;
    /**
     * Written by the first stage of checkEntitlements and read by its consume stage, so it holds
     * the purchases from the most recent entitlement query.
     */
    List<IabPurchase> skuDetailsList;
    /**
     * Static, so every instance shares it. It holds the last key from buildCacheKey in the form
     * "cmsId,tabId" and starts as an empty string.
     */
    private static String lastSelection = "";
    /**
     * Set by the inject call in the constructor; its package name is sent with every SKU details
     * query.
     */
    @Inject public Context appContext;
    /**
     * Dagger Lazy: the helper is created on the first get(), and later get() calls return that
     * same instance. Every method here goes through it.
     */
    @Inject public Lazy<IabHelper> helperHolder;

    /**
     * Holder idiom: the JVM builds InstanceHolder.instance once, on first access, with
     * class-initialisation locking, so concurrent first calls still see one instance.
     */
    public static IabManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Runs the application component's inject, which fills appContext and helperHolder; the
     * application object must already be created.
     */
    public IabManager() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Returns the helper only once isHelperReady passes, and returns null otherwise. Callers that
     * must wait for setup should subscribe to observeHelper instead of relying on this.
     */
    public IabHelper getHelper() {
        if (isHelperReady()) {
            return helperHolder.get();
        }
        observeHelper();
        return null;
    }

    /**
     * share() lets concurrent subscribers to the same returned Observable reuse one setup run.
     * Each call to this method builds a fresh Observable, though.
     */
    public Observable<IabHelper> observeHelper() {
        return initHelper().share();
    }

    /**
     * Returns a cold setup Observable when no setup has started or the last one failed. Otherwise
     * it returns the existing helper at once. Setup starts only when the returned Observable is
     * subscribed.
     */
    private Observable<IabHelper> initHelper() {

        // Both checks are needed: the subject can be null before any setup, and isHelperReady also
        // fails while the holder has no helper.
        if (helperSubject == null || !isHelperReady()) {
            return Observable.create(new Observable.OnSubscribe<IabHelper>() {
                @Override
                public void call(final Subscriber<? super IabHelper> subscriber) {
                    // Creating the subject here marks setup as started. From this point
                    // isHelperReady reports true, while startSetup is still running, unless a
                    // failure path below clears the subject.
                    final IabHelper helper = helperHolder.get();
                    helperSubject = BehaviorSubject.create();

                    try {
                        // The listener is called by the helper when setup ends; only one of the
                        // branches below sends a value to the subscriber.
                        helper.startSetup(new IabHelper.OnSetupFinishedListener() {
                            @Override
                            public void onSetupFinished(IabResult result) {
                                // A successful setup emits the helper. No onCompleted follows, so
                                // downstream operators that wait for completion (toList, for
                                // example) would not finish on this stream.
                                if (result.isSuccess()) {
                                    // Helper is ready
                                    subscriber.onNext(helper);
                                } else {
                                    // this is considered a success
                                    if (result != null && result.getMessage().contains("IAB helper is already set up")) {
                                        // Helper is ready
                                        subscriber.onNext(getHelper());
                                    } else // this is considered a fail
                                    {
                                        // Clearing the marker makes isHelperReady false, so the
                                        // next initHelper call starts a fresh setup attempt.
                                        helperSubject = null;
                                    }
                                    subscriber.onError(new IabException(result));
                                }
                            }
                        });
                    } catch (Exception e1) {
                        // startSetup can throw when it has been called before; a message
                        // containing "IAB helper is already set up" is treated as a ready helper.
                        // getHelper then returns it, because the subject was just created.
                        if (e1 != null && e1.getMessage().contains("IAB helper is already set up")) {
                            // Helper is ready
                            subscriber.onNext(getHelper());
                        } else // this is considered a fail
                        {
                            // Any other setup exception clears the marker so a later call can
                            // retry, and the exception is passed on to the subscriber.
                            helperSubject = null;
                            subscriber.onError(e1);
                        }
                    }
                }
            });
        }

        // helperHolder.get() runs when this line executes, not at subscription time. The
        // Observable emits that helper once and then completes.
        return Observable.just(helperHolder.get());
    }

    /**
     * Checks with the server whether purchaseType may be bought. If so, it reads the owned
     * purchases of CMS product SKUs without filtering by user, and returns the SKUs of
     * auto-renewing ones when type is "subs". The result is null, not an empty list, when type is
     * not "subs" or when no owned purchase is auto-renewing.
     */
    public Observable<List<String>> getSubscriptionSkus(final String type, final String cacheKey, final int purchaseType) {
        return hasPurchase(purchaseType, cacheKey).flatMap(new Func1<Boolean, Observable<List<IabPurchase>>>() {
            @Override
            public Observable<List<IabPurchase>> call(Boolean hasPurchased) {

                if (hasPurchased) {
                    // Arguments (true, false) take the SKU list from CMS products (getProducts2)
                    // and keep purchases made under any developer payload.
                    return IabManager.getInstance().querySkuDetails(true, false);
                } else {
                    return Observable.<List<IabPurchase>>just(null);
                }
            }
        }).doOnNext(new Action1<List<IabPurchase>>() {
            @Override
            public void call(List<IabPurchase> combinedSkus) {
            }
        }).flatMap(new Func1<List<IabPurchase>, Observable<List<String>>>() {
            @Override
            public Observable<List<String>> call(List<IabPurchase> skuDetails) {
                // Created only on the first match, so callers must treat null as "no subscription
                // SKUs".
                List<String> subscriptionSkus = null;
                if (type.equals("subs")) {

                    for (IabPurchase skuDetail : skuDetails) {
                        // Only auto-renewing purchases count; a subscription the user has
                        // cancelled is left out.
                        if (skuDetail.isAutoRenewing()) {
                            if (subscriptionSkus == null) {
                                subscriptionSkus = new ArrayList<>();
                            }

                            subscriptionSkus.add(skuDetail.getSku());
                        }
                    }
                }

                return Observable.<List<String>>just(subscriptionSkus);
            }
        });
    }

    /**
     * Emits true when IabService.isValidToPurchase returns any non-null response and false when it
     * returns null. A helper setup failure also yields false rather than an error, but errors from
     * the service call are passed on as errors.
     */
    private Observable<Boolean> hasPurchase(final int purchaseType, final String cacheKey) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                initHelper().subscribe(new Action1<IabHelper>() {
                    @Override
                    public void call(IabHelper helper) {
                        // Building the key records it through setLastSelection. For example,
                        // purchaseType 2 and cacheKey "movies" set lastSelection to "2,movies".
                        // The key value itself is not sent to the service.
                        buildCacheKey(String.valueOf(purchaseType), cacheKey).flatMap(new Func1<String, Observable<String>>() {
                            @Override
                            public Observable<String> call(String cacheKey) {
                                return Observable.just(cacheKey);
                            }
                        }).flatMap(new Func1<String, Observable<IABResponse>>() {
                            @Override
                            public Observable<IABResponse> call(String cacheKey) {
                                // Only purchaseType is sent to the service; the cache key from the
                                // previous step is not used here.
                                return IabService.getInstance().isValidToPurchase(purchaseType);
                            }
                        }).flatMap(new Func1<IABResponse, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(IABResponse response) {
                                if (response == null) {
                                    return Observable.just(false);
                                } else {
                                    return Observable.just(true);
                                }
                            }
                        }).subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean shouldPurchase) {
                                subscriber.onNext(shouldPurchase);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subscriber.onError(throwable);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Setup failure is reported as "no purchase allowed" so that callers of
                        // getSubscriptionSkus get a value instead of an error.
                        subscriber.onNext(false);
                    }
                });
            }
        });
    }


    /**
     * true reads CMS product entries (getProducts2) and false reads package entries (getPackages);
     * both give CMSProductEntry lists.
     */
    public Observable<List<CMSProductEntry>> fetchProductEntries(boolean getProducts) {
        if (getProducts) {
            return CmsService.getInstance().getProducts2();
        } else {
            return CmsService.getInstance().getPackages();
        }
    }

    /**
     * Waits for the helper, then collects the product ids of enabled CMS entries. It emits an
     * empty list when the CMS call fails and an error only when helper setup fails.
     */
    private Observable<List<String>> getProductSkus(final boolean getProducts) {

        return Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(final Subscriber<? super List<String>> subscriber) {

                initHelper().subscribe(new Action1<IabHelper>() {
                    @Override
                    public void call(IabHelper helper) {

                        fetchProductEntries(getProducts).flatMap(new Func1<List<CMSProductEntry>, Observable<List<String>>>() {
                            @Override
                            public Observable<List<String>> call(List<CMSProductEntry> products) {
                                List<String> skuList = new ArrayList<>();
                                // A null or empty CMS list gives an empty SKU list, not an error.
                                if (products != null && products.size() > 0) {
                                    for (CMSProductEntry product : products) {
                                        if (product != null && product.getEnable()) {
                                            // Skips null and empty ids, so the store is never
                                            // asked about a blank SKU.
                                            if (product.getProductId() != null && !product.getProductId().equals("")) {
                                                skuList.add(product.getProductId());
                                            }
                                        }
                                    }
                                }
                                return Observable.<List<String>>just(skuList);
                            }
                        }).map(new Func1<List<String>, List<String>>() {
                            @Override
                            public List<String> call(List<String> skus) {
                                // Removes duplicates from the same list object in place. For
                                // example, ["a","b","a"] becomes "a" and "b" in HashSet iteration
                                // order, so the original order is not kept.
                                Set<String> skuSet = new HashSet<>();
                                skuSet.addAll(skus);
                                skus.clear();
                                skus.addAll(skuSet);
                                return skus;
                            }
                        }).subscribe(new Action1<List<String>>() {
                            @Override
                            public void call(List<String> strings) {
                                subscriber.onNext(strings);
                            }
                        }, new Action1<Throwable>() {
                            // CMS failure becomes an empty SKU list, so queryInventory later finds
                            // nothing instead of failing the chain.
                            @Override
                            public void call(Throwable throwable) {
                                // Return Empty List
                                subscriber.onNext(new ArrayList<String>());
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }

    /**
     * Asks the ready helper for store SKU details of skuList under the app's package name. It
     * emits an empty list when the helper is not ready or the query throws, so downstream steps
     * never receive an error from here. It sends one value and never calls onCompleted.
     */
    private Observable<List<SkuDetails>> queryInventory(final List<String> skuList) {
        return Observable.create(new Observable.OnSubscribe<List<SkuDetails>>() {
            @Override
            public void call(Subscriber<? super List<SkuDetails>> subscriber) {
                if (isHelperReady()) {
                    try {
                        // Runs synchronously on the subscribing thread; getPurchaseCards
                        // subscribes on Schedulers.io(), which keeps this call off the main
                        // thread.
                        subscriber.onNext(helperHolder.get().getSkuDetails(appContext.getPackageName(), skuList));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        subscriber.onNext(new ArrayList<SkuDetails>());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        subscriber.onNext(new ArrayList<SkuDetails>());
                    }
                } else {
                    subscriber.onNext(new ArrayList<SkuDetails>());
                }
            }
        });
    }

    /**
     * Builds the purchase table in these steps: wait for the helper, read owned purchases, load
     * the CMS purchase table, resolve each tab's full tier, merge store-backed cards into the
     * tabs, set the pre-selected tier and apply tier restrictions. The outer subscriber gets one
     * table followed by onCompleted.
     */
    public Observable<PurchaseTable> getPurchaseTable(final ContentTierEntry tier) {
        return Observable.create(new Observable.OnSubscribe<PurchaseTable>() {
            @Override
            public void call(final Subscriber<? super PurchaseTable> subscriber) {
                // subscribeOn starts the chain on the computation scheduler, and observeOn
                // delivers every later step (the flatMaps below) on the main thread.
                IabManager.getInstance().observeHelper()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.computation())
                        .flatMap(new Func1<IabHelper, Observable<List<IabPurchase>>>() {
                            @Override
                            public Observable<List<IabPurchase>> call(IabHelper helper) {
                                // The inventory query is subscribed on the main thread, so
                                // queryInventoryAsync is started from there.
                                return querySkuDetails(true, false)
                                        .subscribeOn(AndroidSchedulers.mainThread());
                            }
                        })
                        .flatMap(new Func1<List<IabPurchase>, Observable<PurchaseBundle>>() {
                            @Override
                            public Observable<PurchaseBundle> call(final List<IabPurchase> skus) {
                                // Zip pairs the CMS table with the purchases already read, so the
                                // next step gets both in one PurchaseBundle.
                                return Observable.zip(
                                        CmsService.getInstance().getPurchaseTable(),
                                        Observable.<List<IabPurchase>>just(skus),
                                        new Func2<PurchaseTable, List<IabPurchase>, PurchaseBundle>() {
                                            @Override
                                            public PurchaseBundle call(PurchaseTable table, List<IabPurchase> skuDetailsList) {
                                                return new PurchaseBundle(table, skuDetailsList);
                                            }
                                        }
                                );
                            }
                        })
                        .flatMap(new Func1<PurchaseBundle, Observable<List<PurchaseTab>>>() {
                            @Override
                            public Observable<List<PurchaseTab>> call(final PurchaseBundle bundle) {
                                // concatMap handles tabs one after another and keeps their order.
                                // Each tab's tier is replaced by the full entry fetched with its
                                // entryID; only the ID of the original tier object is read.
                                return Observable.from(bundle.getTable().getTabs()).concatMap(new Func1<PurchaseTab, Observable<PurchaseTab>>() {
                                    @Override
                                    public Observable<PurchaseTab> call(PurchaseTab purchaseTab) {
                                        return Observable.zip(
                                                Observable.just(purchaseTab),
                                                CmsService.getInstance().getTierById(purchaseTab.getTabTier().getEntryID()),

                                                new Func2<PurchaseTab, ContentTierEntry, PurchaseTab>() {
                                                    @Override
                                                    public PurchaseTab call(PurchaseTab purchaseTab, ContentTierEntry tier) {
                                                        // A missing tier sends an error straight to the
                                                        // outer subscriber, and the tab is still passed on
                                                        // unchanged.
                                                        if (tier == null) {
                                                            subscriber.onError(new Exception(""));
                                                        } else {
                                                            purchaseTab.setTabTier(tier);
                                                        }

                                                        return purchaseTab;
                                                    }
                                                }
                                        );
                                    }
                                }).toList().flatMap(new Func1<List<PurchaseTab>, Observable<List<PurchaseTab>>>() {
                                    @Override
                                    public Observable<List<PurchaseTab>> call(List<PurchaseTab> tabs) {
                                        // Runs once all tabs have their tiers, because toList
                                        // waits for every tab before merging the cards in.
                                        return mergeTabDetails(tabs, bundle.getSkus());
                                    }
                                });
                            }
                        })
                        .flatMap(new Func1<List<PurchaseTab>, Observable<PurchaseTable>>() {
                            @Override
                            public Observable<PurchaseTable> call(List<PurchaseTab> tabs) {
                                // An empty or missing tab list ends the request with an error sent
                                // directly to the outer subscriber.
                                if (tabs == null || tabs.size() == 0) {
                                    subscriber.onError(new Exception(""));
                                    return null;
                                }

                                PurchaseTable purchaseTable = new PurchaseTable();
                                // Stores the caller's tier as given; it may be null, and
                                // applyTierRestrictions checks it for null.
                                purchaseTable.setPreSelectedTier(tier);
                                purchaseTable.setTabs(tabs);
                                return Observable.just(purchaseTable);
                            }
                        })
                        .flatMap(new Func1<PurchaseTable, Observable<PurchaseTable>>() {
                            @Override
                            public Observable<PurchaseTable> call(PurchaseTable iabTable) {
                                return applyTierRestrictions(iabTable, tier);
                            }
                        })
                        .subscribe(new Action1<PurchaseTable>() {
                            @Override
                            public void call(PurchaseTable purchaseTable) {
                                // Completes right after the single table so that one-shot
                                // subscribers can finish.
                                subscriber.onNext(purchaseTable);
                                subscriber.onCompleted();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subscriber.onError(throwable);
                            }
                        });


            }
        });
    }

    /**
     * Loads CMS packages, then disables products in tabs covered by the user's regional
     * subscriptions. It then narrows the table to the pre-selected tier when
     * AuthRepository.hasIosPurchase() is true. Each of the two disable passes catches its own
     * exceptions and keeps whatever changes it made before failing. The table is changed in place
     * and always emitted, including when the CMS call fails.
     */
    private Observable<PurchaseTable> applyTierRestrictions(final PurchaseTable table, final ContentTierEntry preSelectedTier) {
        return Observable.create(new Observable.OnSubscribe<PurchaseTable>() {
            @Override
            public void call(final Subscriber<? super PurchaseTable> subscriber) {
                CmsService.getInstance().getPackages().subscribe(new Action1<List<CMSProductEntry>>() {
                    @Override
                    public void call(List<CMSProductEntry> products) {

                        //disable all standard IAB products for this content tier if user have active Subscription.
                        try {

                            List<String> restrictedTiers = new ArrayList<>();
                            // Any exception here, such as a missing token, stops the rest of this
                            // pass silently; the second pass still runs.
                            for (Subscription subscription : AuthRepository.getInstance().getAuthorizationToken().getSubscriptionByRegion()) {
                                String productId = subscription.getPackage().getProductId();
                                // Matching by product id is case-insensitive through findProduct
                                // and may give null when CMS has no such package.
                                CMSProductEntry product = findProduct(products, productId);

                                // Coupon purchases, and packages flagged as products, restrict the
                                // tiers up to and including their own tier.
                                if ((subscription != null && subscription.isCouponPurchase()) || (product != null && product.isProduct())) {

                                    String tierKey = subscription.getPackage().getContentTierKey();
                                    // Tiers are added before the comparison, so the matching tier
                                    // is included. For example, tiers [basic, plus, premium] with
                                    // tierKey "plus" restrict basic and plus. If no key matches,
                                    // every tier is added.
                                    for (ContentTierEntry tier : CmsService.getInstance().getContentTiers()) {
                                        restrictedTiers.add(tier.getKey());
                                        if (tier != null && tier.getKey().equalsIgnoreCase(tierKey)) {
                                            break;
                                        }
                                    }
                                }
                            }
                            // Tab tiers are compared case-insensitively with each restricted key;
                            // duplicate keys simply disable the same tab again.
                            for (String tierKey : restrictedTiers) {
                                for (PurchaseTab tab : table.getTabs()) {
                                    if (!tab.getTabTier().getKey().equalsIgnoreCase(tierKey)) {
                                        continue;
                                    }
                                    // Every product in a matching tab gets disable code 7 through
                                    // the tab.
                                    tab.disableAllProducts(7);
                                }
                            }

                        } catch (Exception e) {
                        }

                        //disable all product- subscription if user have subscription
                        try {
                            List<String> restrictedTiers = new ArrayList<>();

                            // Second pass: packages flagged as subscriptions restrict tiers the
                            // same way, but only the non-subscription cards in those tabs are
                            // disabled.
                            for (Subscription subscription : AuthRepository.getInstance().getAuthorizationToken().getSubscriptionByRegion()) {
                                String productId = subscription.getPackage().getProductId();
                                CMSProductEntry product = findProduct(products, productId);

                                if (product != null && product.isSubscription()) {

                                    String tierKey = subscription.getPackage().getContentTierKey();
                                    for (ContentTierEntry tier : CmsService.getInstance().getContentTiers()) {
                                        restrictedTiers.add(tier.getKey());
                                        if (tier != null && tier.getKey().equalsIgnoreCase(tierKey)) {
                                            break;
                                        }
                                    }
                                }
                            }

                            for (String tierKey : restrictedTiers) {
                                for (PurchaseTab tab : table.getTabs()) {

                                    if (!tab.getTabTier().getKey().equalsIgnoreCase(tierKey)) {
                                        continue;
                                    }

                                    // Tabs with no product list are skipped so the inner loop does
                                    // not throw and end the pass.
                                    if (tab.getTabProducts() == null) {
                                        continue;
                                    }

                                    for (PurchaseCardInfo product : tab.getTabProducts()) {
                                        // Subscription cards stay enabled in this pass; every
                                        // other card gets disable code 8.
                                        if (product.isSubscription()) {
                                            continue;
                                        }
                                        product.setDisabled(8);
                                    }

                                }
                            }

                        } catch (Exception e) {
                        }

                        // Applies only when a pre-selected tier is given, the table has tabs and
                        // AuthRepository.hasIosPurchase() returns true.
                        if (preSelectedTier != null && table != null && table.getTabs() != null && AuthRepository.getInstance().hasIosPurchase()) {
                            List<PurchaseTab> tabs = new ArrayList<>();

                            for (PurchaseTab tab : table.getTabs()) {
                                // The matching tab keeps only the CMS text
                                // "txtIabCrossPlatformWarning" as its description, and its product
                                // list is emptied.
                                if (tab.getTabTier() != null && preSelectedTier.getKey().equals(tab.getTabTier().getKey())) {
                                    tab.setTabDescription(CmsService.getInstance().getString("txtIabCrossPlatformWarning"));
                                    tab.setTabProducts(new ArrayList<PurchaseCardInfo>());
                                    tabs.add(tab);
                                }
                            }

                            // If no tab matches the pre-selected tier, the table keeps all its
                            // tabs unchanged.
                            if (tabs.size() > 0) {
                                table.setTabs(tabs);
                            }
                        }

                        subscriber.onNext(table);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A CMS failure emits the table without any restriction instead of failing
                        // getPurchaseTable.
                        subscriber.onNext(table);
                    }
                });
            }
        });
    }


    /**
     * Builds store-backed cards for CMS products (getPurchaseCards(true, skus)) and puts each one
     * in place of the tab card with the same product entryID. Tab cards with no match stay as CMS
     * supplied them. For example, a tab with cards A and B and a card list holding only B ends
     * with A unchanged and B replaced.
     */
    private Observable<List<PurchaseTab>> mergeTabDetails(final List<PurchaseTab> tabs, final List<IabPurchase> skus) {
        return Observable.create(new Observable.OnSubscribe<List<PurchaseTab>>() {
            @Override
            public void call(final Subscriber<? super List<PurchaseTab>> subscriber) {
                IabManager.getInstance().getPurchaseCards(true, skus).subscribe(new Action1<List<PurchaseCardInfo>>() {
                    @Override
                    public void call(final List<PurchaseCardInfo> products) {
                        Observable.from(tabs)
                                .map(new Func1<PurchaseTab, PurchaseTab>() {
                                    @Override
                                    public PurchaseTab call(PurchaseTab tab) {

                                        // Each tab must have a non-null product list; a null one
                                        // would throw inside map and reach the subscriber as an
                                        // error.
                                        for (PurchaseCardInfo sourceCard : tab.getTabProducts()) {
                                            for (PurchaseCardInfo targetCard : products) {
                                                if (targetCard.getProductEntry().getEntryID().equals(sourceCard.getProductEntry().getEntryID())) {
                                                    // The card is replaced at the index that indexOf
                                                    // returns for sourceCard, so tab order and size stay
                                                    // the same. The first match wins because of the
                                                    // break.
                                                    tab.getTabProducts().set(tab.getTabProducts().indexOf(sourceCard), targetCard);
                                                    break;
                                                }
                                            }
                                        }
                                        return tab;
                                    }
                                })
                                .toList()
                                .subscribe(new Action1<List<PurchaseTab>>() {
                                    @Override
                                    public void call(List<PurchaseTab> tabs) {
                                        subscriber.onNext(tabs);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        subscriber.onError(throwable);
                                    }
                                });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }

    /**
     * Sets disable codes in three passes, in this order. Code 4 goes to cards whose SKU
     * AuthRepository reports as disabled. Code 3 goes to cards whose SKU the user owns, counting a
     * subscription only if it is auto-renewing. Code 1 goes to every subscription card when some
     * owned auto-renewing subscription does not carry the current user id. The same list is
     * changed and returned.
     */
    private List<PurchaseCardInfo> applySkuStatus(final List<PurchaseCardInfo> purchaseCards, final List<IabPurchase> skuDetails) {
        for (PurchaseCardInfo purchaseCard : purchaseCards) {
            if (purchaseCard.getSkuDetails() != null &&
                    purchaseCard.getSkuDetails().getSku() != null &&
                    AuthRepository.getInstance().isSkuDisabled(purchaseCard.getSkuDetails().getSku())) {
                purchaseCard.setDisabled(4);
            }
        }

        // Becomes true only for an owned, auto-renewing subscription whose developer payload does
        // not contain the current user id.
        boolean subscribed = false;
        for (IabPurchase skuDetail : skuDetails) {
            for (PurchaseCardInfo purchaseCard : purchaseCards) {

                // Cards built without store details (products with only an external link) have no
                // SKU and are skipped in every pass.
                if (purchaseCard.getSkuDetails() == null) {
                    continue;
                }

                if (skuDetail.getSku().equals(purchaseCard.getSkuDetails().getSku())) {
                    // skuDetail is same as purchaseCard SKU
                    if (purchaseCard.getSkuDetails().getType().equals("subs")) {
                        // ignore subscriptions that are not auto-renewing
                        if (!skuDetail.isAutoRenewing()) {
                            // A purchase that is no longer auto-renewing leaves its card enabled.
                            continue;
                        }

                        if (!skuDetail.getDeveloperPayload().contains(AuthRepository.getInstance().getUserId())) {
                            subscribed = true;
                        }

                        purchaseCard.setDisabled(3);
                    } else {
                        // must be a INAPP items - disabled
                        purchaseCard.setDisabled(3);
                    }
                }
            }
        }

        // One such subscription is enough to give code 1 to every card of type "subs", including
        // cards already marked earlier.
        if (subscribed) {
            for (PurchaseCardInfo purchaseCard : purchaseCards) {
                if (purchaseCard.getSkuDetails() == null) {
                    continue;
                }

                if (purchaseCard.getSkuDetails().getType().equals("subs")) {
                    purchaseCard.setDisabled(1);
                }
            }
        }

        return purchaseCards;
    }


    /**
     * Waits for the helper, loads CMS products, reads the SKUs chosen by getProducts and fetches
     * their store details. It then makes one card per CMS product, pairing each with the first
     * detail that has the same SKU, or with no details if the product has an external link.
     * applySkuStatus then marks owned items. The work runs on the io scheduler and is delivered on
     * the main thread.
     */
    private Observable<List<PurchaseCardInfo>> getPurchaseCards(final boolean getProducts, final List<IabPurchase> skuDetails) {
        return Observable.create(new Observable.OnSubscribe<List<PurchaseCardInfo>>() {
            @Override
            public void call(final Subscriber<? super List<PurchaseCardInfo>> subscriber) {
                initHelper().subscribe(new Action1<IabHelper>() {
                    @Override
                    public void call(IabHelper helper) {
                        CmsService.getInstance().getProducts2().subscribe(new Action1<List<CMSProductEntry>>() {
                            @Override
                            public void call(final List<CMSProductEntry> products) {

                                // getProducts only decides which SKUs are queried; the products
                                // matched against the details always come from getProducts2.
                                getProductSkus(getProducts).flatMap(new Func1<List<String>, Observable<List<SkuDetails>>>() {
                                    @Override
                                    public Observable<List<SkuDetails>> call(List<String> skus) {
                                        return queryInventory(skus);
                                    }
                                }).zipWith(Observable.<List<CMSProductEntry>>just(products), new Func2<List<SkuDetails>, List<CMSProductEntry>, List<PurchaseCardInfo>>() {
                                    @Override
                                    public List<PurchaseCardInfo> call(List<SkuDetails> skus, List<CMSProductEntry> products) {
                                        List<PurchaseCardInfo> purchaseCards = new ArrayList<>();

                                        // When the store returns no details at all, the result is
                                        // empty, and even products with an external link get no
                                        // card.
                                        if (skus != null && skus.size() > 0) {
                                            for (CMSProductEntry product : products) {
                                                boolean matched = false;

                                                for (SkuDetails sku : skus) {
                                                    // The comparison is exact and case-sensitive, unlike
                                                    // findProduct.
                                                    if (sku.getSku().equals(product.getProductId())) {
                                                        purchaseCards.add(new PurchaseCardInfo(sku, product));
                                                        matched = true;
                                                        break;
                                                    }
                                                }

                                                if (!matched && product.hasExternalLink()) {
                                                    purchaseCards.add(new PurchaseCardInfo(null, product));
                                                }
                                            }
                                        }

                                        return purchaseCards;
                                    }
                                }).flatMap(new Func1<List<PurchaseCardInfo>, Observable<List<PurchaseCardInfo>>>() {
                                    @Override
                                    public Observable<List<PurchaseCardInfo>> call(List<PurchaseCardInfo> purchaseCards) {
                                        // Zip joins the owned purchases passed in with the new
                                        // cards so that applySkuStatus can mark them in one step.
                                        return Observable.zip(
                                                Observable.<List<IabPurchase>>just(skuDetails),
                                                Observable.<List<PurchaseCardInfo>>just(purchaseCards),
                                                new Func2<List<IabPurchase>, List<PurchaseCardInfo>, List<PurchaseCardInfo>>() {
                                                    @Override
                                                    public List<PurchaseCardInfo> call(List<IabPurchase> skuDetails, List<PurchaseCardInfo> purchaseCards) {
                                                        return applySkuStatus(purchaseCards, skuDetails);
                                                    }
                                                }
                                        );
                                    }
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<PurchaseCardInfo>>() {
                                    @Override
                                    public void call(List<PurchaseCardInfo> purchaseCards) {
                                        subscriber.onNext(purchaseCards);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        subscriber.onError(throwable);
                                    }
                                });

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subscriber.onError(throwable);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }

    /**
     * Queries the helper's inventory asynchronously, then keeps the owned purchases whose SKU is
     * in getProductSkus(getProducts). When skuType is true, it keeps only those whose developer
     * payload contains the current user id. Both arguments are unboxed, so they must not be null.
     * It emits one list and does not complete.
     */
    public Observable<List<IabPurchase>> querySkuDetails(final Boolean getProducts, final Boolean skuType) {
        return Observable.create(new Observable.OnSubscribe<List<IabPurchase>>() {
            @Override
            public void call(final Subscriber<? super List<IabPurchase>> subscriber) {
                try {
                    // Needs a helper that has finished setup; this method does not call initHelper
                    // itself.
                    helperHolder.get().queryInventoryAsync(new IabHelper.OnInventoryFinishedListener() {
                        @Override
                        public void onInventoryFinished(IabResult result, final Inventory inv) {
                            if (helperHolder != null && helperHolder.get() != null) {
                                // A null result counts as success as long as an inventory is
                                // present; a failed result or a missing inventory gives an error.
                                if ((result == null || !result.isFailure()) && inv != null) {
                                    getProductSkus(getProducts).subscribe(new Action1<List<String>>() {
                                        @Override
                                        public void call(List<String> skuList) {
                                            List<IabPurchase> skuDetails = new ArrayList<>();

                                            for (String sku : skuList) {
                                                // SKUs with no purchase in the inventory return null
                                                // and are left out.
                                                IabPurchase skuDetail = inv.getPurchase(sku);

                                                if (skuDetail != null) {
                                                    if (skuType) {
                                                        // Payload matching uses contains, so any payload
                                                        // that includes the user id string counts as the
                                                        // user's own.
                                                        if (skuDetail.getDeveloperPayload().contains(AuthRepository.getInstance().getUserId())) {
                                                            skuDetails.add(skuDetail);
                                                        }
                                                    } else {
                                                        skuDetails.add(skuDetail);
                                                    }
                                                }
                                            }

                                            subscriber.onNext(skuDetails);
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            subscriber.onError(throwable);
                                        }
                                    });
                                } else {
                                    subscriber.onError(new Exception(""));
                                }

                            } else {
                                subscriber.onError(new Exception(""));
                            }
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    subscriber.onError(e);
                } catch (Exception e1) {
                    subscriber.onError(e1);
                }
            }
        });
    }

    //BUILD CACHE KEY
    private Observable<String> buildCacheKey(final String cmsId, final String tabId) {
        // Joins the two parts with a comma, for example "3" and "movies" give "3,movies". It
        // records the key as lastSelection on every subscription, before emitting it.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String key = cmsId + "," + tabId;
                setLastSelection(key);
                subscriber.onNext(key);
            }
        });
    }

    /**
     * Sends one purchase's receipt, SKU and developer payload to the server; a null purchase sends
     * empty lists. It emits true when the result code equals "01" and false for any other code. A
     * response flagged as an error with a code present becomes an error instead.
     */
    public Observable<Boolean> validateReceipt(final IabPurchase purchase) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                List<String> pids = new ArrayList<>();
                List<String> pnames = new ArrayList<>();
                List<String> sign = new ArrayList<>();

                if (purchase != null) {
                    pids.add(purchase.getReceiptData());
                    pnames.add(purchase.getSku());
                    sign.add(purchase.getDeveloperPayload());
                }

                IabService.getInstance().verifyReceipts(pids, pnames, sign).subscribe(new Action1<IABResponse>() {
                    @Override
                    public void call(IABResponse response) {
                        // The error message ends with the server's result code, for example
                        // "server return error02".
                        if (response != null && response.getBody() != null && response.getBody().getResultcode() != null && response.isError()) {
                            subscriber.onError(new Throwable("server return error" + response.getBody().getResultcode()));
                        } else {
                            subscriber.onNext(response.getBody().getResultcode().equals("01"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }

    ////
    // Verifies the owned purchases with the server and consumes the verified in-app products.
    ////
    public Observable<Boolean> checkEntitlements(boolean isProduct) {
        return IabManager.getInstance().querySkuDetails(isProduct, true)
                .flatMap(new Func1<List<IabPurchase>, Observable<IABResponse>>() {
                    @Override
                    public Observable<IABResponse> call(List<IabPurchase> skus) {
                        // Saves the purchases for the consume stage below, which reads them from
                        // this field.
                        skuDetailsList = skus;
                        List<String> tokens = new ArrayList<>();
                        List<String> productIds = new ArrayList<>();
                        List<String> signatures = new ArrayList<>();

                        // The three lists are filled in step, so index i in each describes the
                        // same purchase, which verifyReceipts depends on.
                        if (skus != null && skus.size() > 0) {
                            for (IabPurchase sku : skus) {
                                if (sku != null) {
                                    // Subscriptions are verified only while auto-renewing; every
                                    // other item type is always sent.
                                    if (sku.getItemType().equals("subs")) {
                                        if (sku.isAutoRenewing()) {
                                            // active and renewed subscriptions
                                            tokens.add(sku.getReceiptData());
                                            productIds.add(sku.getSku());
                                            signatures.add(sku.getDeveloperPayload());
                                        }
                                    } else {
                                        tokens.add(sku.getReceiptData());
                                        productIds.add(sku.getSku());
                                        signatures.add(sku.getDeveloperPayload());
                                    }
                                }
                            }
                        }

                        // "1001" is a local marker for "nothing to verify". The next stage turns
                        // it into false without calling the server.
                        if (productIds.size() == 0) {
                            // no receipts to be verified
                            IABResponse iabResponse = new IABResponse();
                            iabResponse.setBody(new IABResponseBody());
                            iabResponse.getBody().setResultcode("1001");
                            return Observable.just(iabResponse);
                        } else {
                            return IabService.getInstance().verifyReceipts(tokens, productIds, signatures);
                        }
                    }
                }).flatMap(new Func1<IABResponse, Observable<Boolean>>() {
                    // These counters belong to this Func1 instance, which each checkEntitlements
                    // call creates anew, so they start at zero for every call.
                    int pendingCount;
                    int consumedCount;

                    @Override
                    public Observable<Boolean> call(final IABResponse response) {
                        return Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(final Subscriber<? super Boolean> subscriber) {
                                // a result of 0 is an error status
                                if (response != null && response.getBody() != null && response.getBody().getResultcode() != null
                                        && (response.getBody().getResultcode().equals("1001") || response.getBody().getResult() == 0)) {
                                    subscriber.onNext(false);
                                    subscriber.onCompleted();
                                    return;
                                }
                                // This check comes after the one above, which already handles a
                                // null body or code. A null response emits false here.
                                if (response == null) {
                                    subscriber.onNext(false);
                                    subscriber.onCompleted();
                                }

                                // Counts every owned item of type "inapp" as a pending consume,
                                // before looking at the server results.
                                for (IabPurchase detail : skuDetailsList) {
                                    if ("inapp".equals(detail.getItemType())) {
                                        pendingCount++;
                                    }
                                }

                                // With no one-time items there is nothing to consume, so a
                                // verified response alone gives true.
                                if (pendingCount == 0) {
                                    //no inapp products for consumption
                                    subscriber.onNext(true);
                                    subscriber.onCompleted();
                                } else {
                                    for (final IabPurchase sku : skuDetailsList) {

                                        // A purchase is consumed only when the server lists its
                                        // receipt data among the receipt results and its type is
                                        // "inapp".
                                        for (ReceiptResult result : response.getBody().getReceiptResult()) {
                                            if (sku.getReceiptData().equals(result.getReceiptdata()) && "inapp".equals(sku.getItemType())) {
                                                try {
                                                    // Every callback counts, whatever the consume
                                                    // result. For example, two verified inapp items emit
                                                    // true after the second callback.
                                                    helperHolder.get().consumeAsync(sku, new IabHelper.OnConsumeFinishedListener() {
                                                        @Override
                                                        public void onConsumeFinished(IabPurchase iabPurchase, IabResult result) {
                                                            consumedCount++;
                                                            if (consumedCount == pendingCount) {
                                                                subscriber.onNext(true);
                                                            }
                                                        }
                                                    });
                                                } catch (IabHelper.IabAsyncInProgressException e) {
                                                    // A consume refused because another async operation
                                                    // is running is logged and not counted.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    if (skuDetailsList.isEmpty()) {
                                        subscriber.onNext(true);
                                    }
                                }
                            }
                        });
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(Throwable throwable) {
                        // Any error in the chain, including a failed inventory query, becomes
                        // false, so callers always get a Boolean.
                        return Observable.just(false);
                    }
                });
    }

    /**
     * Returns the first non-null entry whose product id equals productId, ignoring case, or null
     * when there is none. The list itself must not be null.
     */
    public CMSProductEntry findProduct(List<CMSProductEntry> products, String productId) {
        for (CMSProductEntry product : products) {
            if (product != null && product.getProductId().equalsIgnoreCase(productId)) {
                return product;
            }
        }

        return null;
    }


    /**
     * Carries the CMS table and the owned purchases together through the zip in getPurchaseTable.
     */
    private class PurchaseBundle {
        private PurchaseTable table;
        private List<IabPurchase> skus;

        public PurchaseBundle(PurchaseTable table, List<IabPurchase> skus) {
            this.table = table;
            this.skus = skus;
        }

        public PurchaseTable getTable() {
            return table;
        }

        public List<IabPurchase> getSkus() {
            return skus;
        }
    }

    /**
     * Loaded only when getInstance first reads it, which delays creating the manager until it is
     * used.
     */
    private static class InstanceHolder {
        private static final IabManager instance = new IabManager();
    }

    /**
     * Reads the static value, so every instance returns the last key built by any of them.
     */
    public String getLastSelection() {
        return lastSelection;
    }

    private void setLastSelection(String key) {
        lastSelection = key;
    }

    /**
     * Calling this runs helperHolder.get(), so the first check also creates the helper through the
     * Lazy.
     */
    public boolean isHelperReady() {
        // Ready only when the holder gives a helper and initHelper has created a subject whose
        // hasThrowable() check is false.
        return (helperHolder == null || helperHolder.get() == null || helperSubject == null || helperSubject.hasThrowable()) ? false : true;
    }
}
