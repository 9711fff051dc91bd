/*
 * Turns a content item into a shareable app link by posting its type, id, title, description and
 * image URL to AppLinkConvertService, then emitting the URL the service returns. The repository is
 * a lazy singleton. The application component fills its service field during construction. The
 * service itself is resolved only when the first request is subscribed. Each subscription to
 * convertUrl sends a new request.
 */
package tv.accedo.astro.repository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import dagger.Lazy;

import tv.accedo.astro.application.ApplicationBase;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.network.api.AppLinkConvertService;
import tv.accedo.astro.network.request.AppLinkConvertBody;
import tv.accedo.astro.network.responses.AppLinkConvertResponse;

public class AppLinkRepository extends ApplicationBase {

 /**
  * Set by injection in the constructor. Dagger's get() builds the service on the first call and
  * returns that same instance on later calls.
  */
 public Lazy<AppLinkConvertService> appLinkApi;


 public static AppLinkRepository getInstance() {
    return InstanceHolder.INSTANCE;
}

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class, and class
     * initialization runs only once.
     */
    private static class InstanceHolder {
        private static final AppLinkRepository INSTANCE = new AppLinkRepository();
    }

    private AppLinkRepository() {
    super();
    // Injection runs right after super() and before any caller can reach convertUrl, so appLinkApi
    // is set when a request is made.
    BaseApplication.getInstance().getComponent().inject(this);
}

    public Observable<String> convertUrl(final String type, final String id, final String title, final String content_desc, final String img_url) {
    return Observable.create(new Observable.OnSubscribe<String>() {
        @Override
        public void call(final Subscriber<? super String> subscriber) {
            appLinkApi.get().convertAppLink(new AppLinkConvertBody(type,id,title,content_desc,img_url)).enqueue(new Callback<AppLinkConvertResponse>() {
                @Override
                public void onResponse(Call<AppLinkConvertResponse> call, Response<AppLinkConvertResponse> response) {
                    if (response != null && response.body() != null) {

                        // Prefers the short URL. For example, a short URL of "" with a long URL
                        // present emits the long URL. The long URL is not checked, so it may
                        // itself be null or empty.
                        String short_url = response.body().getAppLinkConvertResult().getShortUrl();
                        if(short_url==null || short_url.isEmpty()){
                            short_url = response.body().getAppLinkConvertResult().getLongUrl();
                        }
                        subscriber.onNext(short_url);
                        subscriber.onCompleted();
                    } else {
                        // A null response or a missing body ends the stream with an error whose
                        // message is empty.
                        subscriber.onError(new Exception(""));
                    }
                }

                @Override
                public void onFailure(Call<AppLinkConvertResponse> call, Throwable t) {
                    subscriber.onError(t);
                }
            });
        }
    }).subscribeOn(Schedulers.computation());
}
}
