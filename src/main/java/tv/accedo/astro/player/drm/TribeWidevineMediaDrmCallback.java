package tv.accedo.astro.player.drm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import my.com.fendavel.videoplayer.crypto.Decryptor;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.accedo.astro.common.utils.MemoryCookieJar;
import tv.accedo.astro.common.utils.PlainTextConverterFactory;
import tv.accedo.astro.network.HttpClientFactory;
import tv.accedo.astro.network.api.QueryService;

/**
 * The annotation only silences lint below API 18. Callers must check the SDK level themselves.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class TribeWidevineMediaDrmCallback implements Decryptor {

  private final QueryService licenseService;
  /**
   * Shared across calls. Account, release pid and token are fixed at construction, and decrypt
   * replaces only the challenge.
   */
  private Map<String, String> requestParams = new HashMap<> ();


  public TribeWidevineMediaDrmCallback(String serviceUrl, String contentId, String guid, String token) {
    licenseService = createLicenseService(serviceUrl);
    requestParams.put("account", guid);
    requestParams.put("_releasePid", contentId);
    requestParams.put("token", token);
  }

    /**
     * Posts the request to the given URL as its signedRequest parameter
     * @param key request URL
     * @param request Drm request
     * @return the response body
     * @throws Exception throw exception when got error
     */
  @Override
  public byte[] decryptWithKey(String key, byte[] request) throws Exception {
    // The whole request travels in the query string. postRequest gets no body, so no output stream
    // is opened. The request bytes become a string using the platform default charset.
    String complete_url = key + "&signedRequest=" + new String(request);
    return postRequest(complete_url, null, null);
  }

  /**
   * Requests a Widevine license for the given challenge
   * @param request Drm request
   * @return the license
   * @throws Exception throw exception when got error
   */
  @Override
  public byte[] decrypt(byte[] request) throws Exception {
    if(requestParams.containsKey("_widevineChallenge")){
      requestParams.remove("_widevineChallenge");
    }
    // The challenge is Base64 without line breaks, then URL-encoded. For example, bytes {0xFB}
    // become "+w==" and then "%2Bw%3D%3D".
    requestParams.put("_widevineChallenge",
            URLEncoder.encode(new String(Base64.encode(request, Base64.NO_WRAP), "UTF-8"),"UTF-8"));
    return requestLicense(requestParams);
  }

  protected QueryService createLicenseService(String serviceUrl) {
    final OkHttpClient.Builder builder = HttpClientFactory.createDefaultBuilder();
    builder.cookieJar(new MemoryCookieJar());

    String LICENSE_BASE_URL = "https://widevine.entitlement.theplatform.com/wv/web/ModularDrm/getWidevineLicense?schema=1.0";
    // A null serviceUrl falls back to the fixed license endpoint. Otherwise a '/' is appended,
    // because Retrofit rejects base URLs that do not end with one.
    String releaseUrl = serviceUrl == null ? LICENSE_BASE_URL : serviceUrl + "/";
    return new Retrofit.Builder()
            .baseUrl(releaseUrl)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(new PlainTextConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build())
            .build()
            .create(QueryService.class);
  }

  /**
   * Make a POST request to the specified {@code url} and return the response body.
   *
   * @param url The URL of the request.
   * @param data The body of the request.
   * @param requestProperties Any request properties to be set.
   * @return The response body.
   * @throws IOException If an error occurred making the request.
   */
  public static byte[] postRequest(String url, byte[] data, Map<String, String> requestProperties)
          throws IOException {
    HttpURLConnection urlConnection = null;
    try {
      urlConnection = (HttpURLConnection) new URL(url).openConnection();
      urlConnection.setRequestMethod("POST");
      // Output is enabled only when there is a body. Request properties must be set before
      // getOutputStream or getInputStream opens the connection.
      urlConnection.setDoOutput(data != null);
      urlConnection.setDoInput(true);
      if (requestProperties != null) {
        for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
          urlConnection.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
        }
      }

      // Write the request body, if there is one.
      if (data != null) {
        OutputStream out = urlConnection.getOutputStream();
        try {
          out.write(data);
        } finally {
          out.close();
        }
      }

      // Read and return the response body.
      InputStream inputStream = urlConnection.getInputStream();
      try {
        return readFully(inputStream);
      } finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
            // Ignore.
          }
        }
      }
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }


  /**
   * Reads to the end of the stream in 4096-byte chunks; an empty stream gives an empty array. The
   * caller closes the stream.
   */
  public static byte[] readFully(InputStream inputStream) throws IOException {
    byte[] buffer = new byte[4096];
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int read;
    while ((read = inputStream.read(buffer)) != -1) {
      bytes.write(buffer, 0, read);
    }
    return bytes.toByteArray();
  }


  public byte[] requestLicense(Map<String, String> requestParams) throws IOException {
    // Synchronous call that blocks the calling thread until the license server answers.
    Response<JsonObject> response = licenseService.query(requestParams).execute();
    JsonObject jobj = response.body();
    // The license is expected as Base64 at getWidevineLicenseResponse.license. If the wrapper
    // object is absent, an IOException is thrown.
    if(jobj.get("getWidevineLicenseResponse") != null
            && jobj.get("getWidevineLicenseResponse").getAsJsonObject().get("license").getAsString() != null){
      return Base64.decode(jobj.get("getWidevineLicenseResponse").getAsJsonObject().get("license").getAsString(), Base64.DEFAULT);
    } else {
      throw new IOException();
    }
  }
}
