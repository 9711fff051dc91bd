package tv.accedo.astro.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import retrofit2.Response;

import rx.c_2;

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
	public static <T> c_2.c<T,T> schedulersTransformer() {
		// One shared instance is cast to every T; the cast is unchecked, so the transformer must
		// hand items through without changing their type.
		return (c_2.c<T,T>)schedulersTransformer;
	}

	/**
	 * Invokes unsubscribe on the given {@link rx.j} iff the given subscription is not null 
	 * @param s the subscription to unsubscribe
	 */
	public static void unsubscribeQuietly(rx.j s) {
		if (s != null) s.unsubscribe();
	}
	
	/**
	 * See {@link #dispatchResponse(Response, rx.i, boolean)}.
	 */
	public static <T> void handleResponse(final Response<JsonObject> response, rx.i<? super JsonObject> subscriber) {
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
	public static <T> void dispatchResponse(final Response<JsonObject> response, rx.i<? super JsonObject> subscriber, boolean allowEmptyBody) {
		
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

    public static <T> c_2<T> deferredFromSubject (final rx.subjects.b<T> subject) {
        return c_2.a(new rx.b.e<c_2<T>>() {
            @Override
            public c_2<T> call() {
                // The check runs inside call(), so it sees the subject's state when the factory is
                // invoked, not when deferredFromSubject was called.
                if (subject.n()) return c_2.a(subject.p());
                else return subject.f();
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
	private static final c_2.c<?,?> schedulersTransformer = new c_2.c<Object, Object>() {
		@Override
		public c_2<Object> call(c_2<Object> obs) {
			return obs.b(rx.f.a_2.d())
					.a(rx.a.b.a_2.a());
		}
	};
	
	/**
	 * Transformer that re-authenticates and retries when the observable fails on a {@link ThePlatformException} with a 403 or 401 status. 
	 */
	private final static c_2.c<?,?> reAuthTransformer = new c_2.c<Object, Object>() {
		@Override
		public c_2<Object> call(c_2<Object> obs) {
			return obs
					.h(new rx.b.f<c_2<? extends Throwable>, c_2<?>>() {
						@Override
						public c_2<?> call(c_2<? extends Throwable> errors) {
							
							return errors
									.c(new rx.b.f<Throwable, c_2<?>>() {
										@Override
										public c_2<?> call(Throwable error) {
											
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
													return AuthRepository.getInstance().fetchAccountInfo()
															.c(new rx.b.f<AccountInfo, c_2<?>>() {
																@Override
																public c_2<?> call(AccountInfo accountInfo) {
																	return AuthRepository.getInstance().refreshAuthorizationToken();
																}
															});
													
												} else if (ex.getResponseCode() == 401){
													return AuthRepository.getInstance().refreshAuthorizationToken();
												}
											}
											// Errors other than 401 and 403, and errors with no
											// platform exception, are returned unchanged and
											// trigger no re-authentication.
											return c_2.a(error);
										}
									});
						}
					});
		}
	};
	
}
