/*
 * Generic envelope pairing a numeric code and a message with a payload of type T; it exposes
 * getters only.
 */
package tv.accedo.astro.network.responses.tribecms;

public class Response<T> {

    private String responseMessage;
    private int responseCode;
    private T response;

    public String getResponseMessage() {
        return responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public T getResponse() {
        return response;
    }
}
