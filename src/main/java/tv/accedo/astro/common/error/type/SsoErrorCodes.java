/*
 * Holds three lookup tables from server error-code strings to SSOErrorType, each filled once by
 * its static block when the class initializes. The same code means different things per table:
 * "201" maps to ER028 in errorsByCode, ER037 in linkTokenErrorsByCode and ER040 in
 * couponErrorsByCode, so the caller must pick the table that matches the request that failed. A
 * code absent from the chosen table yields null from get.
 */
package tv.accedo.astro.common.error.type;

import java.util.HashMap;
import java.util.Map;

public class SsoErrorCodes {
    public static final Map<String, SSOErrorType> errorsByCode;
    static
    {
        // Several codes share one type: "UNAME_01" and "U204" both give ER006, and "UNAME_04" and
        // "422" both give ER007.
        errorsByCode = new HashMap<>();
        errorsByCode.put("UNAME_01", SSOErrorType.ER006);
        errorsByCode.put("U204", SSOErrorType.ER006);
        errorsByCode.put("UNAME_04", SSOErrorType.ER007);
        errorsByCode.put("UNAME_05", SSOErrorType.ER033);
        errorsByCode.put("D400", SSOErrorType.ER035);
        errorsByCode.put("I422", SSOErrorType.ER036);
        errorsByCode.put("422", SSOErrorType.ER007);
        errorsByCode.put("UNAME_02", SSOErrorType.ER018);
        errorsByCode.put("UNAME_03", SSOErrorType.ER019);
        errorsByCode.put("E201", SSOErrorType.ER008);
        errorsByCode.put("E200", SSOErrorType.ER026);
        errorsByCode.put("PWD_01", SSOErrorType.ER009);
        errorsByCode.put("PWD_02", SSOErrorType.ER021);
        errorsByCode.put("PWD_03", SSOErrorType.ER022);
        errorsByCode.put("PWD_04", SSOErrorType.ER023);
        errorsByCode.put("PWD_05", SSOErrorType.ER024);
        errorsByCode.put("PWD_06", SSOErrorType.ER025);
        errorsByCode.put("F201", SSOErrorType.ER013);
        errorsByCode.put("998", SSOErrorType.ER029);
        errorsByCode.put("204", SSOErrorType.ER010);
        errorsByCode.put("200", SSOErrorType.ER012);
        errorsByCode.put("199", SSOErrorType.ER015);
        // "F201" and this code both resolve to ER013.
        errorsByCode.put("F199", SSOErrorType.ER013);
        errorsByCode.put("999", SSOErrorType.ER001);
        errorsByCode.put("997", SSOErrorType.ER003);
        errorsByCode.put("203", SSOErrorType.ER011);
        errorsByCode.put("202", SSOErrorType.ER020);
        errorsByCode.put("404", SSOErrorType.ER004);
        errorsByCode.put("410", SSOErrorType.ER005);
        errorsByCode.put("201", SSOErrorType.ER028);
        errorsByCode.put("996", SSOErrorType.ER030);
        errorsByCode.put("995", SSOErrorType.ER031);
        errorsByCode.put("F200", SSOErrorType.ER032);
        errorsByCode.put("994", SSOErrorType.ER034);
    }

    /**
     * Only two codes, both for account-linking failures; any other code returns null here.
     */
    public static final Map<String, SSOErrorType> linkTokenErrorsByCode;
    static {
        linkTokenErrorsByCode = new HashMap<>();
        linkTokenErrorsByCode.put("201", SSOErrorType.ER037);
        linkTokenErrorsByCode.put("202", SSOErrorType.ER038);
    }

    /**
     * Codes "200" to "203" and "205" are mapped, but "204" is not, so get returns null for it.
     */
    public static final Map<String, SSOErrorType> couponErrorsByCode;
    static {
        couponErrorsByCode = new HashMap<>();
        couponErrorsByCode.put("200", SSOErrorType.ER039);
        couponErrorsByCode.put("201", SSOErrorType.ER040);
        couponErrorsByCode.put("202", SSOErrorType.ER042);
        couponErrorsByCode.put("203", SSOErrorType.ER043);
        couponErrorsByCode.put("205", SSOErrorType.ER041);
    }
}
