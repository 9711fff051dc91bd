package tv.accedo.astro.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import retrofit2.Response;

import rx.Observable;

import tv.accedo.astro.common.error.ThePlatformException;
import tv.accedo.astro.common.model.account.AccountInfo;
import tv.accedo.astro.network.responses.ThePlatformExceptionResponse;
import tv.accedo.astro.repository.AuthRepository;

/**
 * Utility class for reactive programming  
 */
public class ReactiveUtils {

	/**
	 * Returns a transformer that applies the subscribe and observe schedulers
	 * @return the schedulers transformer
	 */
	public static <T> Observable.Transformer<T,T> schedulersTransformer() {
		// One shared instance is cast to every T; the cast is unchecked, so the transformer must
		// hand items through without changing their type.
		return (Observable.Transformer<T,T>)schedulersTransformer;
	}

	/**
	 * Invokes unsubscribe on the given {@link rx.Subscription} iff the given subscription is not null 
	 * @param s the subscription to unsubscribe
	 */
	public static void unsubscribeQuietly(rx.Subscription s) {
		if (s != null) s.unsubscribe();
	}
	
	/**
	 * See {@link #dispatchResponse(Response, rx.Subscriber, boolean)}.
	 */
	public static <T> void handleResponse(final Response<JsonObject> response, rx.Subscriber<? super JsonObject> subscriber) {
		// Empty bodies are rejected here; call dispatchResponse with true to accept them.
		dispatchResponse(response,subscriber,false);
	}

	/**
	 * Dispatches a Retrofit 2 response through the given subscriber. The body of the response is a JSON object; an empty body is allowed if specified. If the 
	 * body of the response either contains an exception or a 403 response code it is sent as an error; 
	 * otherwise it is posted to the subscriber.   
	 * @param response The response to handle
	 * @param subscriber The subscriber through which to dispatch the response
	 * @param allowEmptyBody <code>true</code> to allow having an empty body; otherwise <code>false</code>
	 */
	public static <T> void dispatchResponse(final Response<JsonObject> response, rx.Subscriber<? super JsonObject> subscriber, boolean allowEmptyBody) {
		
		// Checks run in a fixed order: null response, HTTP failure, missing body, a 403 in the
		// body, then a platform exception body. Each path sends exactly one terminal event.
		if (response != null) {
			if (response.isSuccessful()){
				if (response.body() == null && !allowEmptyBody) {
					
					subscriber.onError(new ReactiveUtilsException("null response body"));
					
				} else {
					
					Gson gson = new Gson();
					
					try{
						
						final JsonObject body = response.body();
						
						// An HTTP success can still carry "responseCode" 403 in its body. The
						// value is read as a string, so both 403 and "403" match.
						if (body != null 
								&& body.get("responseCode") != null 
								&& body.get("responseCode").getAsString().equals("403")){
							
							subscriber.onError(new ReactiveUtilsException("403"));
							return;
							
						} else {
					
							// Parsing against the exception model decides whether the body is a
							// platform error. With an allowed null body, Gson returns null here,
							// so null reaches onNext.
							final ThePlatformExceptionResponse exceptionResponse = gson.fromJson(response.body(), ThePlatformExceptionResponse.class);
							
							if (exceptionResponse != null && exceptionResponse.isException()) {
								subscriber.onError(new ReactiveUtilsException(new ThePlatformException(exceptionResponse)));
								return;
							} 
						}
						
					} catch(JsonSyntaxException jse) {
						// not an exception response; the body is passed on as is
					}
		
					// Reached only when neither error check fired: one item, then completion.
					subscriber.onNext(response.body());
					subscriber.onCompleted();
				}
				
			} else {
				// Appending errorBody() uses its toString(), not the body content.
				subscriber.onError(new ReactiveUtilsException(response.code() + " " + response.errorBody()));
			}
		
		} else {
			subscriber.onError(new ReactiveUtilsException("null response"));
		}
	}

    public static <T> Observable<T> deferredFromSubject (final rx.subjects.BehaviorSubject<T> subject) {
        return Observable.defer(new rx.functions.Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                // The check runs inside call(), so it sees the subject's state when the factory is
                // invoked, not when deferredFromSubject was called.
                if (subject.hasValue()) return Observable.just(subject.getValue());
                else return subject.first();
            }
        });

    }

	/**
	 * A {@link RuntimeException} subclass for notifying issues handling responses
	 */
	public static class ReactiveUtilsException extends RuntimeException {

		private static final long serialVersionUID = -5359912479154068339L;

		public ReactiveUtilsException() { }
		public ReactiveUtilsException(String msg) { super(msg);	}
		public ReactiveUtilsException(Throwable t) { super(t); }
		
	}
	
	/**
	 * Transformer that applies the subscribe and observe schedulers
	 */
	private static final Observable.Transformer<?,?> schedulersTransformer = new Observable.Transformer<Object, Object>() {
		@Override
		public Observable<Object> call(Observable<Object> obs) {
			return obs.subscribeOn(rx.schedulers.Schedulers.io())
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
		}
	};
	
	/**
	 * Transformer that re-authenticates and retries when the observable fails on a {@link ThePlatformException} with a 403 or 401 status. 
	 */
	private final static Observable.Transformer<?,?> reAuthTransformer = new Observable.Transformer<Object, Object>() {
		@Override
		public Observable<Object> call(Observable<Object> obs) {
			return obs
					.retryWhen(new rx.functions.Func1<Observable<? extends Throwable>, Observable<?>>() {
						@Override
						public Observable<?> call(Observable<? extends Throwable> errors) {
							
							return errors
									.flatMap(new rx.functions.Func1<Throwable, Observable<?>>() {
										@Override
										public Observable<?> call(Throwable error) {
											
											// dispatchResponse wraps platform errors in
											// ReactiveUtilsException, so the error is looked up
											// through its cause chain rather than by type.
											final ThePlatformException ex = ThePlatformException.findInCauseChain(error);
											if (ex != null) {
												if (ex.getResponseCode() == 403) {
													// On 403 the session is dropped first. The token
													// refresh starts from the account info result, so it
													// comes after account info arrives.
													AuthRepository.getInstance().invalidateSession();
													return AuthRepository.getInstance().switchToReleaseAccount()
															.flatMap(new rx.functions.Func1<AccountInfo, Observable<?>>() {
																@Override
																public Observable<?> call(AccountInfo accountInfo) {
																	return AuthRepository.getInstance().refreshAuthorization();
																}
															});
													
												} else if (ex.getResponseCode() == 401){
													return AuthRepository.getInstance().refreshAuthorization();
												}
											}
											// Errors other than 401 and 403, and errors with no
											// platform exception, are returned unchanged and
											// trigger no re-authentication.
											return Observable.error(error);
										}
									});
						}
					});
		}
	};
	
}
