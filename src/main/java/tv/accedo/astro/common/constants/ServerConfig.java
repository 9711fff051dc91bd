/*
 * Holds the backend base URLs and the request timeout in seconds, as public static fields that any
 * code can reassign.
 */
package tv.accedo.astro.common.constants;

public class ServerConfig {

    public static String stagingBaseUrl = "http://staging.backend.example";
    public static String ssoBaseUrl = "https://sso.backend.example/";
    public static String apiGatewayStagingUrl = " https://gateway-staging.backend.example/staging/";


    public static int timeoutSeconds = 60;

    public static String apiGatewayStageUrl = " https://gateway-stage.backend.example/stage/";

}
