/*
 * Drives the special collection page. The constructor wires the view's trailer and show-more
 * callbacks, then calls loadProduct. loadProduct fetches the product by GUID and, when it arrives,
 * starts the other-collections request and fetches the first page of programs. All state lives in
 * one SpecialCollectionModel. setupShareButton redraws the whole model into the view and rebinds
 * the share handler. It runs after the first page, after the other collections load and after each
 * show-more page, so the view is refreshed in whatever order those finish.
 */
package tv.accedo.astro.detailpage.specialcollection;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.common.model.appgrid.ThePlatformConfig;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.Trailer;
import tv.accedo.astro.common.pageholder.BasePageHolder;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.viewholder.ShowMoreViewHolder.OnShowMoreListener;
import tv.accedo.astro.detailpage.specialcollection.view.SpecialCollectionView;
import tv.accedo.astro.repository.AppLinkRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.share.ShareContent;
import tv.accedo.astro.share.ShareUtils;

public class SpecialCollectionPresenter extends BasePageHolder<SpecialCollectionDetailPageActivity>
        implements OnShowMoreListener {

    private SpecialCollectionDetailPageActivity detailActivity;
    private String productId;
    private String showGuid;
    private SpecialCollectionView view;
    private SpecialCollectionModel model;
    /**
     * Holds only the most recently created dialog; showProgress(false) dismisses that one.
     */
    private ProgressDialog progressDialog;

    public SpecialCollectionPresenter(SpecialCollectionDetailPageActivity activity, String productId,
                                      String showGuid, SpecialCollectionView view) {
        super(activity);
        this.detailActivity = activity;
        this.productId = productId;
        this.showGuid = showGuid;
        this.view = view;
        // The view passes this listener on to the header's trailer button, so header clicks reach
        // playTrailer.
        view.setSpecialCollection(new WatchTrailerListener() {
            @Override
            public void onWatchTrailer() {
                playTrailer();
            }
        });
        // Show-more taps arrive in onShowMore below.
        view.setShowMoreListener(this);
        // The product is fetched by its GUID; its id is excluded from the other collections
        loadProduct(showGuid);
        // Sent once per presenter; onResume sends its own event each time the screen resumes.
        GtmEvent.builder().openScreen("Special Collections").send();
    }


    /**
     * Marks the view as featured, then turns the callback-based getTrailers call into an
     * Observable that emits one URL. Both the success path and the error path reset featured to
     * false.
     */
    private void playTrailer() {

        GtmUtils.productUserActionBuilder(model.getProduct()).eventCategory("Watch Trailer").send();
        view.setFeatured(true);
        // The subscription is added to addSubscription together with the other requests.
        addSubscription(Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                loadTrailer(subscriber);
            }

            public void loadTrailer(final Subscriber<? super String> subscriber) {
                ThePlatformRepository.getInstance().getTrailers(model.getProduct().getGuid(), new hu.accedo.commons.callback.ResponseHandler() {
                    @Override
                    public void execute(Object trailers) {
                        handleTrailers((List<Trailer>) trailers);
                    }

                    public void handleTrailers(List<Trailer> trailers) {
                        // A null or empty trailer list becomes an error, which only resets the
                        // featured state.
                        if (trailers == null || trailers.isEmpty()) {
                            subscriber.onError(new RuntimeException("no trailer"));
                        } else {
                            // The URL comes from the "url" entry of the first release of the first
                            // content of the first trailer. The casts assume the response uses
                            // exactly these types.
                            String url = (String) ((HashMap) ((Trailer.Content) trailers.get(0).getContent().get(0))
                                    .getReleases().get(0)).get("url");
                            subscriber.onNext(url);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String url) {
                onTrailerReady(url);
            }

            public void onTrailerReady(String url) {
                // The featured state is cleared as soon as a URL arrives.
                view.setFeatured(false);

                String thumbnail = null;
                if (!(model.getProduct().getFirstImageUrl() == null)) {
                    thumbnail = model.getProduct().getFirstImageUrl();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onTrailerError(throwable);
            }

            public void onTrailerError(Throwable throwable) {
                view.setFeatured(false);
            }
        }));
    }


    @Override
    public void onResume() {
        super.onResume();
        GtmEvent.sendEvent("Special Collections", "Special Collections");
    }

    /**
     * Pushes product, programs and the other-collections section into the view again, and sets the
     * show-more state from the model. It then replaces the share button's click handler. It is
     * safe to call repeatedly, since each call redraws from the current model.
     */
    public void setupShareButton() {

        detailActivity.shareButton.setVisibility(View.VISIBLE);
        // Show-more is enabled only while the model still has pages to request.
        setLoadingState(false, model.hasMorePrograms());
        this.view.setProduct(model.getProduct());
        this.view.setPrograms(model.getPrograms());
        this.view.setSection(model.getOtherTitle(), model.getOtherProducts());
        detailActivity.shareButton.setOnClickListener(view -> {

            ShareContent shareContent = ShareUtils.fromProduct(model.getProduct());
            // When fromProduct returns null, no request is made and a snackbar explains that
            // sharing is unavailable.
            if (shareContent != null) {
                // The dialog cannot be cancelled, so the user waits until the link conversion
                // finishes or fails.
                showProgress(Boolean.TRUE);
                GtmUtils.productUserActionBuilder(model.getProduct()).eventCategory("Share The Love")
                        .send();
                // Tries to turn the share data into an app link. On success the converted string
                // is shared. On failure the plain product link is shared. Both paths dismiss the
                // dialog first.
                addSubscription(AppLinkRepository.getInstance().convertUrl(shareContent.getTitle(), shareContent.getLink(), shareContent.getDescription(), shareContent.getId(), shareContent.getImageUrl())
                        .subscribe(string -> {
                            showProgress(Boolean.FALSE);
                            ShareUtils.shareText(detailActivity, string);

                        }, throwable -> {
                            showProgress(Boolean.FALSE);
                            ShareUtils.shareText(detailActivity, shareContent.getLink());

                        }));
            } else {
                MessageUtils.showSnackbar("Sorry, this share is not available.");
            }

        });
    }

    /**
     * isLoading shows the loading state; canEnable decides whether the show-more control can be
     * tapped.
     */
    public void setLoadingState(boolean isLoading, boolean canEnable) {
        this.view.setShowMoreState(isLoading, canEnable);
    }

    /**
     * Starts with a fresh model, so any state from an earlier load is dropped.
     */
    private void loadProduct(String productGuid) {
        view.showLoading();
        model = new SpecialCollectionModel();
        addSubscription(ThePlatformRepository.getInstance().fetchProduct(productGuid)
                .doOnNext(new Action1<Product>() {
                    @Override
                    public void call(Product p) {
                        onProductFetched(p);
                    }

                    // The product is stored first, so its scopes set totalCount and getProgramIds
                    // has data before the first page is requested below. The other-collections
                    // load then runs alongside the program fetch.
                    public void onProductFetched(Product p) {
                        model.setProduct(p);
                        getActivity().setToolbarTitle(getActivity().getResources().getString(R.string.page_special_collection));
                        loadOtherProducts(getActivity());
                    }
                })
                .flatMap(new Func1<Product, Observable<SpecialCollectionModel>>() {
                    @Override
                    public Observable<SpecialCollectionModel> call(Product product) {
                        // The first page uses offset 0 and pageSize 10, so it asks for the ids of
                        // the first ten programs.
                        String[] ids = product.getProgramIds(model.getOffset(), model.getPageSize());
                        // zip pairs the program list with the product only to produce the model.
                        // appendPrograms moves the offset from 0 to 10.
                        return Observable.zip(ThePlatformRepository.getInstance().fetchProgramsByIds(ids,
                                0, model.getPageSize(), null), Observable.just(product), new Func2<List<BaseProgram>, Product, SpecialCollectionModel>() {

                            @Override
                            public SpecialCollectionModel call(List<BaseProgram> programs, Product product) {
                                model.appendPrograms(programs);
                                return model;
                            }
                        });

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SpecialCollectionModel>() {
                    @Override
                    public void call(SpecialCollectionModel model) {
                        onLoaded(model);
                    }

                    // Uses the presenter's field, which is the same object as the emitted model.
                    public void onLoaded(SpecialCollectionModel model) {
                        setupShareButton();
                        view.hideLoading();
                    }
                }, new Action1<Throwable>() {


                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable error) {
                        // A failed product or first-page load ends in the view's error state, and
                        // no retry is started.
                        view.showError(error);
                    }
                }));
    }

    /**
     * Shows the section's loading state and requests other special collections. The current
     * productId is written into the feed body returned by AppConfig under byExcludeId, which
     * overwrites any earlier value there.
     */
    private void loadOtherProducts(Context context) {
        view.setLoading(true);
        ThePlatformConfig.Feed mFeed = AppConfig.getInstance().getThePlatformConfig().getOtherProducts();
        mFeed.getBody().put("byExcludeId", productId);

        addSubscription(ThePlatformRepository.getInstance().observeProducts(false,mFeed)
                .subscribe(new Action1<List<Product>>() {
                    @Override
                    public void call(List<Product> products) {
                        onProductsLoaded(products);
                    }

                    public void onProductsLoaded(List<Product> products) {
                        view.setLoading(false);
                        // With no results, the list is set to empty and otherTitle keeps its old
                        // value, which is null for a fresh model.
                        if (products.size() != 0) {
                            model.setOtherTitle(CmsService.getInstance().getString(context.getString(R.string.txt_other_special_collections)));
                            model.setOtherProducts(products);

                        } else {
                            model.setOtherProducts(Collections.<Product>emptyList());
                        }
                        // Redraws the page so the new section appears, even if the program page is
                        // still loading.
                        setupShareButton();
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                        view.showError(throwable);
                    }


                }));
    }

    @Override
    public void onShowMore(View v) {
        // The offset is read before the request and also sent with it. The ids cover the next page
        // from that offset.
        int offset = model.getOffset();
        String[] ids = model.getProduct().getProgramIds(offset, model.getPageSize());
        // Shows loading while the page is fetched.
        setLoadingState(true, true);
        addSubscription(
                ThePlatformRepository.getInstance().fetchProgramsByIds(ids, offset, model.getPageSize(), null)
                        .subscribe(new Action1<List<BaseProgram>>() {
                            @Override
                            public void call(List<BaseProgram> baseProgram1) {
                                onMoreLoaded(baseProgram1);
                            }

                            public void onMoreLoaded(List<BaseProgram> programs) {
                                // Adds the new page and advances the offset by 10, then redraws.
                                // With 23 scopes, a tap at offset 10 leaves more pages, and a tap
                                // at offset 20 reaches 30 and disables show-more.
                                model.appendPrograms(programs);
                                setupShareButton();
                                setLoadingState(false, model.hasMorePrograms());
                            }
                        }, new Action1<Throwable>() {

                            @Override
                            public void call(Throwable throwable) {
                                onError(throwable);
                            }

                            public void onError(Throwable throwable) {
                                // A failed page disables show-more, so the user cannot request
                                // that page again.
                                setLoadingState(false, false);
                            }


                        }));
        // Sent when the tap happens, whether or not the request later succeeds.
        GtmEvent.builder().userAction().eventCategory("Show More").eventLabel("Show More").send();
    }


    /**
     * true builds and shows a new non-cancellable dialog each time. false dismisses the stored one
     * if it exists.
     */
    private void showProgress(Boolean show) {
        if (show) {
            progressDialog = new ProgressDialog(detailActivity,
                    ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Loading...");

            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
