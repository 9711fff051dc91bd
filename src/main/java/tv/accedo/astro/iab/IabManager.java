package tv.accedo.astro.iab;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONException;

import rx.b.b;
import rx.b.f;
import rx.b.g;
import rx.c_2;
import rx.Subscriber;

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

public class IabManager {
    private rx.subjects.b<IabHelper> helperSubject;
    /**
     * Written by checkEntitlements and read by its next stage.
     */
    List<IabPurchase> skuDetailsList;
    /**
     * Static, so every instance shares it. buildCacheKey sets it as "purchaseType,cacheKey".
     */
    private static String lastSelection = "";
    @Inject public Context appContext;
    @Inject public a.a_2<IabHelper> helperHolder;

    public static IabManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Field injection runs here, so appContext and helperHolder are set before any method uses
     * them.
     */
    public IabManager() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Returns null while setup is incomplete, so callers must handle null and ask again later.
     */
    public IabHelper getHelper() {
        if (isHelperReady()) {
            return helperHolder.a();
        }
        observeHelper();
        return null;
    }

    public c_2<IabHelper> observeHelper() {
        return initHelper().f();
    }

    private c_2<IabHelper> initHelper() {

        // Setup runs again when no subject exists or the helper is not ready. Otherwise the held
        // helper is emitted directly at the end.
        if (helperSubject == null || !isHelperReady()) {
            return c_2.a(new c_2.a_2<IabHelper>() {
                @Override
                public void call(final Subscriber<? super IabHelper> subscriber) {
                    final IabHelper helper = helperHolder.a();
                    // The subject is created before setup finishes, and failures below reset it to
                    // null, so the next call retries setup.
                    helperSubject = rx.subjects.b.m();

                    try {
                        helper.startSetup(new IabHelper.OnSetupFinishedListener() {
                            @Override
                            public void onSetupFinished(IabResult result) {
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
                                        helperSubject = null;
                                    }
                                    subscriber.onError(new IabException(result));
                                }
                            }
                        });
                    } catch (Exception e1) {
                        // The same "already set up" message can also arrive as an exception from
                        // startSetup.
                        if (e1 != null && e1.getMessage().contains("IAB helper is already set up")) {
                            // Helper is ready
                            subscriber.onNext(getHelper());
                        } else // this is considered a fail
                        {
                            helperSubject = null;
                            subscriber.onError(e1);
                        }
                    }
                }
            });
        }

        // The helper is emitted without a setup check.
        return c_2.a(helperHolder.a());
    }

    public c_2<List<String>> getSubscriptionSkus(final String type, final String cacheKey, final int purchaseType) {
        return hasPurchase(purchaseType, cacheKey).c(new f<Boolean, c_2<List<IabPurchase>>>() {
            @Override
            public c_2<List<IabPurchase>> call(Boolean hasPurchased) {

                // Owned purchases are loaded only when hasPurchase says true. Otherwise a null
                // list goes on to the next stage.
                if (hasPurchased) {
                    return IabManager.getInstance().querySkuDetails(true, false);
                } else {
                    return c_2.<List<IabPurchase>>a(null);
                }
            }
        }).b(new b<List<IabPurchase>>() {
            @Override
            public void call(List<IabPurchase> combinedSkus) {
            }
        }).c(new f<List<IabPurchase>, c_2<List<String>>>() {
            @Override
            public c_2<List<String>> call(List<IabPurchase> skuDetails) {
                // Stays null, not empty, when type isn't "subs" or when no owned purchase is
                // auto-renewing.
                List<String> subscriptionSkus = null;
                if (type.equals("subs")) {

                    for (IabPurchase skuDetail : skuDetails) {
                        if (skuDetail.isAutoRenewing()) {
                            if (subscriptionSkus == null) {
                                subscriptionSkus = new ArrayList<>();
                            }

                            subscriptionSkus.add(skuDetail.getSku());
                        }
                    }
                }

                return c_2.<List<String>>a(subscriptionSkus);
            }
        });
    }

    /**
     * Emits true whenever isValidToPurchase returns any non-null response, whatever it contains. A
     * helper setup failure becomes false, not an error.
     */
    private c_2<Boolean> hasPurchase(final int purchaseType, final String cacheKey) {
        return c_2.a(new c_2.a_2<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                initHelper().a(new b<IabHelper>() {
                    @Override
                    public void call(IabHelper helper) {
                        // Building the key also records it as the last selection. For example,
                        // purchaseType 2 and cacheKey "tab1" give "2,tab1".
                        buildCacheKey(String.valueOf(purchaseType), cacheKey).c(new f<String, c_2<String>>() {
                            @Override
                            public c_2<String> call(String cacheKey) {
                                return c_2.a(cacheKey);
                            }
                        }).c(new f<String, c_2<IABResponse>>() {
                            @Override
                            public c_2<IABResponse> call(String cacheKey) {
                                return IabService.getInstance().isValidToPurchase(purchaseType);
                            }
                        }).c(new f<IABResponse, c_2<Boolean>>() {
                            @Override
                            public c_2<Boolean> call(IABResponse response) {
                                if (response == null) {
                                    return c_2.a(false);
                                } else {
                                    return c_2.a(true);
                                }
                            }
                        }).a(new b<Boolean>() {
                            @Override
                            public void call(Boolean shouldPurchase) {
                                // Passes on only the validity flag, not the response itself.
                                subscriber.onNext(shouldPurchase);
                            }
                        }, new b<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subscriber.onError(throwable);
                            }
                        });
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A setup error is reported as false, so getSubscriptionSkus goes on
                        // without loading purchases.
                        subscriber.onNext(false);
                    }
                });
            }
        });
    }


    /**
     * true reads products, false reads packages.
     */
    public c_2<List<CMSProductEntry>> fetchProductEntries(boolean getProducts) {
        if (getProducts) {
            return CmsService.getInstance().getProducts2();
        } else {
            return CmsService.getInstance().getPackages();
        }
    }

    /**
     * Emits a deduplicated list of product ids from enabled CMS entries. Entries that are null,
     * disabled, or have an empty id are skipped.
     */
    private c_2<List<String>> getProductSkus(final boolean getProducts) {

        return c_2.a(new c_2.a_2<List<String>>() {
            @Override
            public void call(final Subscriber<? super List<String>> subscriber) {

                initHelper().a(new b<IabHelper>() {
                    @Override
                    public void call(IabHelper helper) {

                        fetchProductEntries(getProducts).c(new f<List<CMSProductEntry>, c_2<List<String>>>() {
                            @Override
                            public c_2<List<String>> call(List<CMSProductEntry> products) {
                                List<String> skuList = new ArrayList<>();
                                if (products != null && products.size() > 0) {
                                    for (CMSProductEntry product : products) {
                                        if (product != null && product.getEnable()) {
                                            if (product.getProductId() != null && !product.getProductId().equals("")) {
                                                skuList.add(product.getProductId());
                                            }
                                        }
                                    }
                                }
                                return c_2.<List<String>>a(skuList);
                            }
                        }).e(new f<List<String>, List<String>>() {
                            @Override
                            public List<String> call(List<String> skus) {
                                // Duplicates are removed through a HashSet, so order is lost:
                                // ["a","b","a"] becomes two ids in an unspecified order. The same
                                // list instance is refilled.
                                Set<String> skuSet = new HashSet<>();
                                skuSet.addAll(skus);
                                skus.clear();
                                skus.addAll(skuSet);
                                return skus;
                            }
                        }).a(new b<List<String>>() {
                            @Override
                            public void call(List<String> strings) {
                                subscriber.onNext(strings);
                            }
                        }, new b<Throwable>() {
                            // A CMS failure gives an empty id list, while a helper failure is
                            // passed on as an error.
                            @Override
                            public void call(Throwable throwable) {
                                // Return Empty List
                                subscriber.onNext(new ArrayList<String>());
                            }
                        });
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }

    /**
     * Always emits a list: it is empty when the helper isn't ready or the query throws
     * RemoteException or JSONException. These failures never reach onError.
     */
    private c_2<List<SkuDetails>> queryInventory(final List<String> skuList) {
        return c_2.a(new c_2.a_2<List<SkuDetails>>() {
            @Override
            public void call(Subscriber<? super List<SkuDetails>> subscriber) {
                if (isHelperReady()) {
                    try {
                        subscriber.onNext(helperHolder.a().getSkuDetails(appContext.getPackageName(), skuList));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // Fails soft so that card building goes on with no SKU details.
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
     * Steps run in this order: set up the helper, load all owned purchases with no user filter,
     * pair them with the CMS purchase table, resolve each tab's tier, merge the live cards, then
     * apply tier restrictions.
     */
    public c_2<PurchaseTable> getPurchaseTable(final ContentTierEntry tier) {
        return c_2.a(new c_2.a_2<PurchaseTable>() {
            @Override
            public void call(final Subscriber<? super PurchaseTable> subscriber) {
                IabManager.getInstance().observeHelper()
                        .a(rx.a.b.a_2.a())
                        .b(rx.f.a_2.b())
                        .c(new f<IabHelper, c_2<List<IabPurchase>>>() {
                            @Override
                            public c_2<List<IabPurchase>> call(IabHelper helper) {
                                return querySkuDetails(true, false)
                                        .b(rx.a.b.a_2.a());
                            }
                        })
                        .c(new f<List<IabPurchase>, c_2<PurchaseBundle>>() {
                            @Override
                            public c_2<PurchaseBundle> call(final List<IabPurchase> skus) {
                                // The owned purchases travel with the table so mergeTabDetails can
                                // apply their status to the cards.
                                return c_2.b(
                                        CmsService.getInstance().getPurchaseTable(),
                                        c_2.<List<IabPurchase>>a(skus),
                                        new g<PurchaseTable, List<IabPurchase>, PurchaseBundle>() {
                                            @Override
                                            public PurchaseBundle a(PurchaseTable table, List<IabPurchase> skuDetailsList) {
                                                return new PurchaseBundle(table, skuDetailsList);
                                            }
                                        }
                                );
                            }
                        })
                        .c(new f<PurchaseBundle, c_2<List<PurchaseTab>>>() {
                            @Override
                            public c_2<List<PurchaseTab>> call(final PurchaseBundle bundle) {
                                return c_2.a(bundle.getTable().getTabs()).a(new f<PurchaseTab, c_2<PurchaseTab>>() {
                                    @Override
                                    public c_2<PurchaseTab> call(PurchaseTab purchaseTab) {
                                        return c_2.b(
                                                c_2.a(purchaseTab),
                                                CmsService.getInstance().getTierById(purchaseTab.getTabTier().getEntryID()),

                                                new g<PurchaseTab, ContentTierEntry, PurchaseTab>() {
                                                    @Override
                                                    public PurchaseTab a(PurchaseTab purchaseTab, ContentTierEntry tier) {
                                                        // A tab whose tier can't be resolved reports an
                                                        // error for the whole table.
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
                                }).l().c(new f<List<PurchaseTab>, c_2<List<PurchaseTab>>>() {
                                    @Override
                                    public c_2<List<PurchaseTab>> call(List<PurchaseTab> tabs) {
                                        return mergeTabDetails(tabs, bundle.getSkus());
                                    }
                                });
                            }
                        })
                        .c(new f<List<PurchaseTab>, c_2<PurchaseTable>>() {
                            @Override
                            public c_2<PurchaseTable> call(List<PurchaseTab> tabs) {
                                // An empty tab list is reported as an error.
                                if (tabs == null || tabs.size() == 0) {
                                    subscriber.onError(new Exception(""));
                                    return null;
                                }

                                PurchaseTable purchaseTable = new PurchaseTable();
                                // The preselected tier goes onto the table and is also used by
                                // applyTierRestrictions.
                                purchaseTable.setPreSelectedTier(tier);
                                purchaseTable.setTabs(tabs);
                                return c_2.a(purchaseTable);
                            }
                        })
                        .c(new f<PurchaseTable, c_2<PurchaseTable>>() {
                            @Override
                            public c_2<PurchaseTable> call(PurchaseTable iabTable) {
                                return applyTierRestrictions(iabTable, tier);
                            }
                        })
                        .a(new b<PurchaseTable>() {
                            @Override
                            public void call(PurchaseTable purchaseTable) {
                                subscriber.onNext(purchaseTable);
                                subscriber.onCompleted();
                            }
                        }, new b<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subscriber.onError(throwable);
                            }
                        });


            }
        });
    }

    /**
     * Emits the same table instance, with its tabs and cards changed in place.
     */
    private c_2<PurchaseTable> applyTierRestrictions(final PurchaseTable table, final ContentTierEntry preSelectedTier) {
        return c_2.a(new c_2.a_2<PurchaseTable>() {
            @Override
            public void call(final Subscriber<? super PurchaseTable> subscriber) {
                CmsService.getInstance().getPackages().a(new b<List<CMSProductEntry>>() {
                    @Override
                    public void call(List<CMSProductEntry> products) {

                        //disable all standard IAB products for this content tier if user have active Subscription.
                        try {

                            List<String> restrictedTiers = new ArrayList<>();
                            for (Subscription subscription : AuthRepository.getInstance().getUser().getSubscriptionByRegion()) {
                                String productId = subscription.getPackage().getProductId();
                                CMSProductEntry product = findProduct(products, productId);

                                // First pass: a coupon purchase, or a package whose CMS entry is a
                                // product, locks every product in the covered tabs with code 7.
                                if ((subscription != null && subscription.isCouponPurchase()) || (product != null && product.isProduct())) {

                                    String tierKey = subscription.getPackage().getContentTierKey();
                                    // Content tiers are taken in list order, and every tier up to
                                    // and including the subscribed one is restricted. For example,
                                    // tiers [basic, plus, premium] with a subscription on plus
                                    // restrict basic and plus. If no key matches tierKey, every
                                    // tier is added.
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
                                    // Code 7 locks every product in a covered tab, including
                                    // subscriptions.
                                    tab.disableAllProducts(7);
                                }
                            }

                        } catch (Exception e) {
                        }

                        //disable all product- subscription if user have subscription
                        try {
                            List<String> restrictedTiers = new ArrayList<>();

                            for (Subscription subscription : AuthRepository.getInstance().getUser().getSubscriptionByRegion()) {
                                String productId = subscription.getPackage().getProductId();
                                CMSProductEntry product = findProduct(products, productId);

                                // Second pass: only packages whose CMS entry is a subscription
                                // count here. In the covered tabs, the non-subscription cards get
                                // code 8 and the subscription cards stay as they are.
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

                                    if (tab.getTabProducts() == null) {
                                        continue;
                                    }

                                    for (PurchaseCardInfo product : tab.getTabProducts()) {
                                        if (product.isSubscription()) {
                                            continue;
                                        }
                                        // Code 8 leaves the tier's subscription cards untouched.
                                        product.setDisabled(8);
                                    }

                                }
                            }

                        } catch (Exception e) {
                        }

                        // When the user also holds an iOS purchase, the table shrinks to the tabs
                        // of the preselected tier. Those tabs show the cross-platform warning and
                        // have no products left to buy.
                        if (preSelectedTier != null && table != null && table.getTabs() != null && AuthRepository.getInstance().hasIosPurchase()) {
                            List<PurchaseTab> tabs = new ArrayList<>();

                            for (PurchaseTab tab : table.getTabs()) {
                                // Tabs are matched on tier key with case-sensitive equality,
                                // unlike the restriction passes above.
                                if (tab.getTabTier() != null && preSelectedTier.getKey().equals(tab.getTabTier().getKey())) {
                                    tab.setTabDescription(CmsService.getInstance().getString("txtIabCrossPlatformWarning"));
                                    tab.setTabProducts(new ArrayList<PurchaseCardInfo>());
                                    tabs.add(tab);
                                }
                            }

                            // If no tab matches the preselected tier, the table keeps its tabs.
                            if (tabs.size() > 0) {
                                table.setTabs(tabs);
                            }
                        }

                        subscriber.onNext(table);
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // If the package list can't be loaded, the table is passed on without
                        // restrictions, not as an error.
                        subscriber.onNext(table);
                    }
                });
            }
        });
    }


    /**
     * Replaces each CMS card in a tab with the built card that has the same entry ID. Cards with
     * no match keep their CMS version, and tabs are changed in place.
     */
    private c_2<List<PurchaseTab>> mergeTabDetails(final List<PurchaseTab> tabs, final List<IabPurchase> skus) {
        return c_2.a(new c_2.a_2<List<PurchaseTab>>() {
            @Override
            public void call(final Subscriber<? super List<PurchaseTab>> subscriber) {
                IabManager.getInstance().getPurchaseCards(true, skus).a(new b<List<PurchaseCardInfo>>() {
                    @Override
                    public void call(final List<PurchaseCardInfo> products) {
                        c_2.a(tabs)
                                .e(new f<PurchaseTab, PurchaseTab>() {
                                    @Override
                                    public PurchaseTab call(PurchaseTab tab) {

                                        for (PurchaseCardInfo sourceCard : tab.getTabProducts()) {
                                            for (PurchaseCardInfo targetCard : products) {
                                                if (targetCard.getProductEntry().getEntryID().equals(sourceCard.getProductEntry().getEntryID())) {
                                                    tab.getTabProducts().set(tab.getTabProducts().indexOf(sourceCard), targetCard);
                                                    break;
                                                }
                                            }
                                        }
                                        return tab;
                                    }
                                })
                                .l()
                                .a(new b<List<PurchaseTab>>() {
                                    @Override
                                    public void call(List<PurchaseTab> tabs) {
                                        subscriber.onNext(tabs);
                                    }
                                }, new b<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        subscriber.onError(throwable);
                                    }
                                });
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }

    /**
     * Codes are applied in order: 4 for SKUs that AuthRepository disables, 3 for owned items, then
     * 1 for all subscription cards. A later code overwrites an earlier one on the same card. Cards
     * without SkuDetails are skipped in every step.
     */
    private List<PurchaseCardInfo> applySkuStatus(final List<PurchaseCardInfo> purchaseCards, final List<IabPurchase> skuDetails) {
        for (PurchaseCardInfo purchaseCard : purchaseCards) {
            // The SKU is checked against AuthRepository before owned purchases are considered.
            if (purchaseCard.getSkuDetails() != null &&
                    purchaseCard.getSkuDetails().getSku() != null &&
                    AuthRepository.getInstance().isSkuDisabled(purchaseCard.getSkuDetails().getSku())) {
                purchaseCard.setDisabled(4);
            }
        }

        boolean subscribed = false;
        for (IabPurchase skuDetail : skuDetails) {
            for (PurchaseCardInfo purchaseCard : purchaseCards) {

                if (purchaseCard.getSkuDetails() == null) {
                    continue;
                }

                if (skuDetail.getSku().equals(purchaseCard.getSkuDetails().getSku())) {
                    // skuDetail is same as purchaseCard SKU
                    if (purchaseCard.getSkuDetails().getType().equals("subs")) {
                        // ignore subscriptions that are not auto-renewing
                        if (!skuDetail.isAutoRenewing()) {
                            continue;
                        }

                        // An auto-renewing subscription whose payload does not contain the current
                        // user id sets subscribed. After the loop, that disables every
                        // subscription card with code 1.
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

        if (subscribed) {
            for (PurchaseCardInfo purchaseCard : purchaseCards) {
                if (purchaseCard.getSkuDetails() == null) {
                    continue;
                }

                if (purchaseCard.getSkuDetails().getType().equals("subs")) {
                    // Only cards of type "subs" are affected. In-app cards keep their earlier
                    // code.
                    purchaseCard.setDisabled(1);
                }
            }
        }

        return purchaseCards;
    }


    /**
     * Cards are always built from getProducts2 entries. getProducts only chooses which ids are
     * queried for SKU details.
     */
    private c_2<List<PurchaseCardInfo>> getPurchaseCards(final boolean getProducts, final List<IabPurchase> skuDetails) {
        return c_2.a(new c_2.a_2<List<PurchaseCardInfo>>() {
            @Override
            public void call(final Subscriber<? super List<PurchaseCardInfo>> subscriber) {
                initHelper().a(new b<IabHelper>() {
                    @Override
                    public void call(IabHelper helper) {
                        CmsService.getInstance().getProducts2().a(new b<List<CMSProductEntry>>() {
                            @Override
                            public void call(final List<CMSProductEntry> products) {

                                getProductSkus(getProducts).c(new f<List<String>, c_2<List<SkuDetails>>>() {
                                    @Override
                                    public c_2<List<SkuDetails>> call(List<String> skus) {
                                        return queryInventory(skus);
                                    }
                                }).a(c_2.<List<CMSProductEntry>>a(products), new g<List<SkuDetails>, List<CMSProductEntry>, List<PurchaseCardInfo>>() {
                                    @Override
                                    public List<PurchaseCardInfo> a(List<SkuDetails> skus, List<CMSProductEntry> products) {
                                        List<PurchaseCardInfo> purchaseCards = new ArrayList<>();

                                        // With no SKU details at all the result is empty, and even
                                        // products with an external link get no card.
                                        if (skus != null && skus.size() > 0) {
                                            for (CMSProductEntry product : products) {
                                                boolean matched = false;

                                                for (SkuDetails sku : skus) {
                                                    if (sku.getSku().equals(product.getProductId())) {
                                                        purchaseCards.add(new PurchaseCardInfo(sku, product));
                                                        matched = true;
                                                        break;
                                                    }
                                                }

                                                // A product with no matching SKU still gets a card
                                                // if it has an external link. Its SkuDetails is
                                                // null, so applySkuStatus skips it.
                                                if (!matched && product.hasExternalLink()) {
                                                    purchaseCards.add(new PurchaseCardInfo(null, product));
                                                }
                                            }
                                        }

                                        return purchaseCards;
                                    }
                                }).c(new f<List<PurchaseCardInfo>, c_2<List<PurchaseCardInfo>>>() {
                                    @Override
                                    public c_2<List<PurchaseCardInfo>> call(List<PurchaseCardInfo> purchaseCards) {
                                        return c_2.b(
                                                c_2.<List<IabPurchase>>a(skuDetails),
                                                c_2.<List<PurchaseCardInfo>>a(purchaseCards),
                                                new g<List<IabPurchase>, List<PurchaseCardInfo>, List<PurchaseCardInfo>>() {
                                                    @Override
                                                    public List<PurchaseCardInfo> a(List<IabPurchase> skuDetails, List<PurchaseCardInfo> purchaseCards) {
                                                        return applySkuStatus(purchaseCards, skuDetails);
                                                    }
                                                }
                                        );
                                    }
                                }).b(rx.f.a_2.d()).a(rx.a.b.a_2.a()).a(new b<List<PurchaseCardInfo>>() {
                                    @Override
                                    public void call(List<PurchaseCardInfo> purchaseCards) {
                                        subscriber.onNext(purchaseCards);
                                    }
                                }, new b<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        subscriber.onError(throwable);
                                    }
                                });

                            }
                        }, new b<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subscriber.onError(throwable);
                            }
                        });
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }

    /**
     * Only SKUs listed in the CMS are looked up, so owned items outside that list never appear.
     * When skuType is true, purchases must have the current user id in their developer payload;
     * when false, all owned purchases for those SKUs are returned.
     */
    public c_2<List<IabPurchase>> querySkuDetails(final Boolean getProducts, final Boolean skuType) {
        return c_2.a(new c_2.a_2<List<IabPurchase>>() {
            @Override
            public void call(final Subscriber<? super List<IabPurchase>> subscriber) {
                try {
                    helperHolder.a().queryInventoryAsync(new IabHelper.OnInventoryFinishedListener() {
                        @Override
                        public void onInventoryFinished(IabResult result, final Inventory inv) {
                            if (helperHolder != null && helperHolder.a() != null) {
                                // A null result counts as success, but a null inventory is always
                                // an error.
                                if ((result == null || !result.isFailure()) && inv != null) {
                                    getProductSkus(getProducts).a(new b<List<String>>() {
                                        @Override
                                        public void call(List<String> skuList) {
                                            List<IabPurchase> skuDetails = new ArrayList<>();

                                            for (String sku : skuList) {
                                                IabPurchase skuDetail = inv.getPurchase(sku);

                                                if (skuDetail != null) {
                                                    if (skuType) {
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
                                    }, new b<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            subscriber.onError(throwable);
                                        }
                                    });
                                } else {
                                    subscriber.onError(new Exception(""));
                                }

                            } else {
                                // Runs when the holder or its helper is gone by the time the
                                // inventory callback fires.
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
    private c_2<String> buildCacheKey(final String cmsId, final String tabId) {
        return c_2.a(new c_2.a_2<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Values are joined with a comma and no escaping, so a comma inside tabId can't be
                // told apart from the separator.
                String key = cmsId + "," + tabId;
                setLastSelection(key);
                subscriber.onNext(key);
            }
        });
    }

    /**
     * A null purchase sends three empty lists. The result is true only for result code "01".
     */
    public c_2<Boolean> validateReceipt(final IabPurchase purchase) {
        return c_2.a(new c_2.a_2<Boolean>() {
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

                IabService.getInstance().verifyReceipts(pids, pnames, sign).a(new b<IABResponse>() {
                    @Override
                    public void call(IABResponse response) {
                        // An error response is reported as an error only when a result code is
                        // present.
                        if (response != null && response.getBody() != null && response.getBody().getResultcode() != null && response.isError()) {
                            subscriber.onError(new Throwable("server return error" + response.getBody().getResultcode()));
                        } else {
                            subscriber.onNext(response.getBody().getResultcode().equals("01"));
                        }
                    }
                }, new b<Throwable>() {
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
    public c_2<Boolean> checkEntitlements(boolean isProduct) {
        // The true flag keeps only purchases whose developer payload contains the current user id.
        return IabManager.getInstance().querySkuDetails(isProduct, true)
                .c(new f<List<IabPurchase>, c_2<IABResponse>>() {
                    @Override
                    public c_2<IABResponse> call(List<IabPurchase> skus) {
                        // Stored on the instance so the next stage can match purchases against the
                        // server's receipt results.
                        skuDetailsList = skus;
                        List<String> tokens = new ArrayList<>();
                        List<String> productIds = new ArrayList<>();
                        List<String> signatures = new ArrayList<>();

                        if (skus != null && skus.size() > 0) {
                            // tokens, productIds and signatures are parallel: index i in each list
                            // refers to the same purchase.
                            for (IabPurchase sku : skus) {
                                if (sku != null) {
                                    if (sku.getItemType().equals("subs")) {
                                        // Only auto-renewing subscriptions are sent for
                                        // verification. In-app items are always sent.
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

                        // "1001" is set locally to mean nothing was sent for verification. The
                        // next stage turns it into false without a server call.
                        if (productIds.size() == 0) {
                            // no receipts to be verified
                            IABResponse iabResponse = new IABResponse();
                            iabResponse.setBody(new IABResponseBody());
                            iabResponse.getBody().setResultcode("1001");
                            return c_2.a(iabResponse);
                        } else {
                            return IabService.getInstance().verifyReceipts(tokens, productIds, signatures);
                        }
                    }
                }).c(new f<IABResponse, c_2<Boolean>>() {
                    // These counters belong to this function object, which is created anew on each
                    // checkEntitlements call, so counts don't carry over between calls.
                    int pendingCount;
                    int consumedCount;

                    @Override
                    public c_2<Boolean> call(final IABResponse response) {
                        return c_2.a(new c_2.a_2<Boolean>() {
                            @Override
                            public void call(final Subscriber<? super Boolean> subscriber) {
                                // a result of 0 is an error status
                                if (response != null && response.getBody() != null && response.getBody().getResultcode() != null
                                        && (response.getBody().getResultcode().equals("1001") || response.getBody().getResult() == 0)) {
                                    // A result of 0 or the local "1001" marker ends with false
                                    // before anything is consumed.
                                    subscriber.onNext(false);
                                    subscriber.onCompleted();
                                    return;
                                }
                                if (response == null) {
                                    subscriber.onNext(false);
                                    subscriber.onCompleted();
                                }

                                // Counts every "inapp" item in the purchases from the first stage,
                                // not only those the server returned. The true result waits until
                                // that many consume callbacks have run.
                                for (IabPurchase detail : skuDetailsList) {
                                    if ("inapp".equals(detail.getItemType())) {
                                        pendingCount++;
                                    }
                                }

                                // With nothing to consume, verification alone decides the result.
                                if (pendingCount == 0) {
                                    //no inapp products for consumption
                                    subscriber.onNext(true);
                                    subscriber.onCompleted();
                                } else {
                                    for (final IabPurchase sku : skuDetailsList) {

                                        // Only in-app purchases whose receipt data appears in the
                                        // server's receipt results are consumed. Subscriptions are
                                        // never consumed.
                                        for (ReceiptResult result : response.getBody().getReceiptResult()) {
                                            if (sku.getReceiptData().equals(result.getReceiptdata()) && "inapp".equals(sku.getItemType())) {
                                                try {
                                                    helperHolder.a().consumeAsync(sku, new IabHelper.OnConsumeFinishedListener() {
                                                        @Override
                                                        public void onConsumeFinished(IabPurchase iabPurchase, IabResult result) {
                                                            consumedCount++;
                                                            if (consumedCount == pendingCount) {
                                                                subscriber.onNext(true);
                                                            }
                                                        }
                                                    });
                                                } catch (IabHelper.IabAsyncInProgressException e) {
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
                }).f(new f<Throwable, c_2<? extends Boolean>>() {
                    // Any error in the chain, such as a failed inventory query or failed
                    // verification, ends as false, never as an error.
                    @Override
                    public c_2<? extends Boolean> call(Throwable throwable) {
                        return c_2.a(false);
                    }
                });
    }

    /**
     * The match ignores case and returns the first hit, or null when none matches. Null entries
     * are skipped.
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
     * Pairs the CMS purchase table with the owned purchases so later stages can use both.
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
     * The single instance is created once, on the first getInstance call, by class initialization.
     */
    private static class InstanceHolder {
        private static final IabManager instance = new IabManager();
    }

    public String getLastSelection() {
        return lastSelection;
    }

    private void setLastSelection(String key) {
        lastSelection = key;
    }

    public boolean isHelperReady() {
        // Ready only when the holder gives a helper and initHelper has created a subject whose o()
        // check is false.
        return (helperHolder == null || helperHolder.a() == null || helperSubject == null || helperSubject.o()) ? false : true;
    }
}
