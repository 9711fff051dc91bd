/*
 * Talks to the purchase backend for in-app billing: isValidToPurchase asks whether a product type
 * may be bought, and verifyReceipts submits store receipts for checking. Each call is wrapped in
 * an Observable that, on subscription, builds a signed IABRequest with createSigningInfo,
 * serializes it with AuthUtils.toJson2 and enqueues it on the injected PurchaseService. A response
 * becomes onNext with the body, or onError with an IABAPIException built from the body's result
 * code; transport problems go through emitError. The service is a process-wide singleton whose
 * constructor pulls its dependency from the application component.
 */
package tv.accedo.astro.iab;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.error.type.IABAPIException;
import tv.accedo.astro.common.model.iab.IABRequest;
import tv.accedo.astro.common.model.iab.IABResponse;
import tv.accedo.astro.common.model.iab.IsValidToPurchaseRequestBody;
import tv.accedo.astro.common.model.iab.VerifyReceiptsRequestBody;
import tv.accedo.astro.common.model.iab.VerifyReceiptsRequestReceiptData;
import tv.accedo.astro.common.model.sso.SigningInfo;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.network.api.PurchaseService;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;

import dagger.Lazy;

public class IabService {

    /**
     * The holder class is loaded on the first getInstance call, so the singleton is created lazily
     * and only once, with the JVM's class initialisation providing thread safety.
     */
    private static class InstanceHolder {
        private static final IabService INSTANCE = new IabService();
    }

    /**
     * Filled by the application component during construction; Lazy defers building
     * PurchaseService until the first request.
     */
    public Lazy<PurchaseService> apiProvider;

    /**
     * Requires BaseApplication to be initialised, since injection runs here. The constructor is
     * public, so extra instances can be made, but getInstance returns the shared one.
     */
    public IabService(){
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    public static IabService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Observable<IABResponse> isValidToPurchase(final int productType) {
        // Nothing is sent until someone subscribes, and each subscription sends a fresh request.
        // Retrofit's enqueue runs the call off the calling thread.
        return Observable.create(new Observable.OnSubscribe<IABResponse>() {

            @Override
            public void call(final Subscriber<? super IABResponse> subscriber) {

                if (apiProvider == null || apiProvider.get() == null) {
                    subscriber.onError(null);
                } else {
                    int serviceProvider = AppConfig.getInstance().getIsp();
                    // The signature covers the ISP number, the partner key and the product type,
                    // in that order: ISP 3 with product type 1 signs "3" + partnerKey + "1".
                    SigningInfo sign = createSigningInfo(String.valueOf(serviceProvider), String.valueOf(productType));
                    IsValidToPurchaseRequestBody body = new IsValidToPurchaseRequestBody(productType, AppConfig.getInstance().getInAppPurchase().getIABPartnerKey(), serviceProvider);
                    IABRequest request = new IABRequest(sign, body);
                    Call<IABResponse> isValidToPurchaseCall = apiProvider.get().isValidToPurchase(AuthUtils.toJson2(request));

                    isValidToPurchaseCall.enqueue(new Callback<IABResponse>() {
                        @Override
                        public void onResponse(Call<IABResponse> isValidToPurchaseCall, Response<IABResponse> response) {
                            // Signing info is required here but not for receipts; any missing part
                            // is reported through emitError(null), which gives the no-response
                            // code.
                            if (response == null || response.body() == null || response.body().getBody() == null || response.body().getSigningInfo() == null) {
                                emitError(null, subscriber);
                                return;
                            }
                            try {
                                // A server-side refusal arrives as a normal HTTP response, so it
                                // is turned into an error flagged as a valid-to-purchase failure
                                // for callers to tell apart.
                                if (response.body().isValidToPurchaseRequestError()) {
                                    IABAPIException ex = new IABAPIException(response.body().getBody().getResultcode(), response.body());
                                    ex.setValidToPurchaseApiCallFail(true);
                                    subscriber.onError(ex);
                                } else {
                                    subscriber.onNext(response.body());
                                }

                            } catch (Exception e) {
                                subscriber.onError(e.getCause());
                            }
                        }

                        @Override
                        public void onFailure(Call<IABResponse> isValidToPurchaseCall, Throwable t) {
                            emitError(t, subscriber);

                        }
                    });
                }
            }
        });
    }

    public Observable<IABResponse> verifyReceipts(final List<String> productIds, final List<String> receiptTokens,final List<String> orderIds) {
        return Observable.create(new Observable.OnSubscribe<IABResponse>() {

            @Override
            public void call(final Subscriber<? super IABResponse> subscriber) {

                if (apiProvider == null) {
                    subscriber.onError(null);
                } else {
                    String signInfo="";

                    List<VerifyReceiptsRequestReceiptData> receiptDataList=new ArrayList<VerifyReceiptsRequestReceiptData>();
                    // The three lists are paired by index, so receiptTokens, productIds and
                    // orderIds must be equally long; entry i combines token i, product i and order
                    // i.
                    if(null!=receiptTokens && null!=productIds && receiptTokens.size()==productIds.size() && orderIds.size() == productIds.size()){
                         int i=0;
                        for(String token:receiptTokens){
                            VerifyReceiptsRequestReceiptData receiptData=new VerifyReceiptsRequestReceiptData(receiptTokens.get(i),productIds.get(i),orderIds.get(i));
                            receiptDataList.add(receiptData);
                            i++;
                        }
                    }
                    else{
                        subscriber.onError(new Exception("something wrong with receiptTokens or productIds"));

                    }
                    // The signed string is every receipt's sign string in list order, then the
                    // access token, then the user ID. The ISP is left out, so createSigningInfo
                    // takes the partner-key-only branch.
                    for(VerifyReceiptsRequestReceiptData receiptData:receiptDataList){
                        signInfo=signInfo+receiptData.getSignInfoString();
                    }
                    String accessToken = AuthRepository.getInstance().getAccountInfo().getAuthenticationToken().getAccessToken();
                    String userId = AuthRepository.getInstance().getUserId();
                    signInfo=signInfo+accessToken+userId;
                    SigningInfo sign = createSigningInfo(null, signInfo);
                    // The user ID is sent as an int, so a non-numeric ID throws
                    // NumberFormatException before any request is made.
                    VerifyReceiptsRequestBody body = new VerifyReceiptsRequestBody(AppConfig.getInstance().getInAppPurchase().getIABPartnerKey(),Integer.parseInt(userId),accessToken,receiptDataList);
                    IABRequest request = new IABRequest(sign, body);
                    Call<IABResponse> verifyReceiptsCall = apiProvider.get().verifyReceipts(AuthUtils.toJson2(request));

                    verifyReceiptsCall.enqueue(new Callback<IABResponse>() {
                        @Override
                        public void onResponse(Call<IABResponse> verifyReceiptsCall, Response<IABResponse> response) {
                            if (response == null || response.body() == null || response.body().getBody() == null) {
                                emitError(null, subscriber);
                            } else {
                                try {
                                    if(response.body().isError()){
                                        // The error code comes from the first receipt result when
                                        // there is one, otherwise from the body's overall result
                                        // code; with two failed receipts, only the first one's
                                        // code is reported.
                                        IABAPIException ex = new IABAPIException(
                                                response.body().getBody().getReceiptResult().size()>0? response.body().getBody().getReceiptResult().get(0).getCode():response.body().getBody().getResultcode(),
                                                response.body());
                                         subscriber.onError(ex);
                                    }
                                    else{
                                        subscriber.onNext(response.body());
                                    }
                                } catch (Exception e) {
                                    subscriber.onError(e.getCause());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IABResponse> verifyReceiptsCall, Throwable t) {
                            emitError(t, subscriber);
                        }
                    });
                }
            }
        });
    }


    /**
     * Builds the timestamp and the signature from one Calendar reading, so both describe the same
     * moment. A null serviceProvider drops it from the signed string; otherwise it is placed
     * before the partner key.
     */
    private SigningInfo createSigningInfo(String serviceProvider, String additionalSignString) {
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Calendar cal = Calendar.getInstance();
        String timestampS = timestampFormat.format(cal.getTime()).toString();
        String partnerKey = AppConfig.getInstance().getInAppPurchase().getIABPartnerKey();
        String signature;
        if (serviceProvider == null) {
            signature = AuthUtils.buildIabSignature(cal.getTime(), partnerKey + additionalSignString);
        } else {
            signature = AuthUtils.buildIabSignature(cal.getTime(), serviceProvider + partnerKey + additionalSignString);
        }
        SigningInfo sign = new SigningInfo(timestampS, signature);
        return sign;
    }

    // 702: no usable response, 701: server could not be reached
    private void emitError(Throwable throwable, Subscriber subscriber) {
        if (throwable == null) {
            subscriber.onError(new IABAPIException("702", null));
        } else if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
            subscriber.onError(new IABAPIException("701", null));
        } else {
            // Any other failure passes through unchanged.
            subscriber.onError(throwable);
        }
    }
}
