// Stand-in for the CleverTap SDK's exception (not served): the app lacks a permission CleverTap
// needs.
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {

    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
