/*
 * Holds a billing response code together with a readable message, where code 0 counts as success.
 * The stored message always includes the description that IabHelper gives for the code.
 */
package tv.accedo.astro.iab.lib;

/**
 * Represents the result of an in-app billing operation.
 */

public class IabResult {
    private int responseCode;
    private String message;

    IabResult(int responseCode, String message) {
        this.responseCode = responseCode;
        // A null, empty or whitespace-only message falls back to the code's description alone.
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(responseCode);
        }
        else {
            // A caller message is kept and the code's description is appended in parentheses,
            // giving "msg (response: desc)".
            this.message = message + " (response: " + IabHelper.getResponseDesc(responseCode) + ")";
        }
    }
    
    public String getMessage() {
        return message;
    }

    // Response code 0 means the billing operation succeeded
    public boolean isSuccess() {
        return responseCode == 0;
    }
    
    public boolean isFailure() {
        return !isSuccess();
    }
    
    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
