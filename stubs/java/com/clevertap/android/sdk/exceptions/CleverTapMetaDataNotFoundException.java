// Stand-in for the CleverTap SDK's exception (not served): the manifest lacks the CleverTap
// account metadata.
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {

    public CleverTapMetaDataNotFoundException(String message) {
        super(message);
    }
}
