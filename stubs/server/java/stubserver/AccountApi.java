// Local stand-in for the app's servers, used only by tests and the start command:
// the SSO service (policies, registration, login tickets, validation and reset mails, Facebook
// links), the Tribe API's user, profile-login and passcode calls, the coupon engine and the IAB
// partner API. SSO, coupon and IAB requests are signed: the body's fields the call signs, in the
// order of their keys, between the timestamp's digits and the partner password, MD5 in hex.
// Accounts come from account/sso.json plus those registered here; Tribe users are TribeApi's.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class AccountApi {

    private static final String MSISDN_HEADER = "USER_IDENTITY_FORWARD_MSISDN";
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    private static final Pattern USERNAME_CHARS = Pattern.compile("[A-Za-z0-9._]+");
    private static final long TICKET_MILLIS = 5 * 60 * 1000L;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static final class Passcode {
        final String code;
        final long expiresAt;

        Passcode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final String origin;
    private final AppGridApi appGrid;
    private final TribeApi tribe;
    private final JsonObject settings;
    private final List<JsonObject> accounts = new ArrayList<>();
    private final List<JsonObject> campaigns = new ArrayList<>();
    private final List<JsonObject> coupons = new ArrayList<>();
    /** CMS product entries (productEntry) and content tiers by entry id, for the IAB products. */
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> tiers = new LinkedHashMap<>();
    /** login ticket -> portal user id */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private final Map<String, Long> ticketTimes = new ConcurrentHashMap<>();
    /** validation link token -> portal user id */
    private final Map<String, String> validationTokens = new ConcurrentHashMap<>();
    /** msisdn -> the passcode last sent to it */
    private final Map<String, Passcode> passcodes = new ConcurrentHashMap<>();
    /** address -> mails sent to it, oldest first */
    private final Map<String, List<String>> mailbox = new ConcurrentHashMap<>();
    /** purchase token -> user id it was granted to */
    private final Map<String, Integer> receipts = new ConcurrentHashMap<>();
    /** device id -> number of the SIM the carrier sees for it */
    private final Map<String, String> sims = new ConcurrentHashMap<>();
    private final AtomicInteger nextPortalId = new AtomicInteger(20000);
    private final SecureRandom random = new SecureRandom();

    AccountApi(Data data, String origin, AppGridApi appGrid, TribeApi tribe) {
        this.origin = origin;
        this.appGrid = appGrid;
        this.tribe = tribe;
        settings = data.json("/account/sso.json").getAsJsonObject();
        for (JsonElement account : settings.getAsJsonArray("accounts")) {
            accounts.add(account.getAsJsonObject());
        }
        JsonObject couponData = data.json("/account/coupons.json").getAsJsonObject();
        for (JsonElement campaign : couponData.getAsJsonArray("campaigns")) {
            campaigns.add(campaign.getAsJsonObject());
        }
        for (JsonElement coupon : couponData.getAsJsonArray("coupons")) {
            coupons.add(coupon.getAsJsonObject());
        }
        for (JsonElement element : data.json("/appgrid/content.json").getAsJsonObject().getAsJsonArray("entries")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject meta = entry.getAsJsonObject("_meta");
            if ("productEntry".equals(meta.get("typeId").getAsString())) {
                products.put(entry.get("productId").getAsString(), entry);
            } else if ("contentTier".equals(meta.get("typeId").getAsString())) {
                tiers.put(meta.get("id").getAsString(), entry);
            }
        }
    }

    void register(StubServer server) {
        // SSO
        server.route("POST", "/api/sso/checkusernamepolicy", (call, m) -> usernamePolicy(call));
        server.route("POST", "/api/sso/checkemailpolicy", (call, m) -> emailPolicy(call));
        server.route("POST", "/api/createuser/checkemailunique", (call, m) -> emailUnique(call));
        server.route("POST", "/api/sso/checkpasswordpolicy", (call, m) -> passwordPolicy(call));
        server.route("POST", "/api/sso/login", (call, m) -> login(call));
        server.route("POST", "/api/sso/validatessoticket", (call, m) -> validateTicket(call));
        server.route("POST", "/api/userinfo/getsomeuserinfo", (call, m) -> userInfo(call));
        server.route("POST", "/api/userinfo/getportaluseridbyhemisphereid", (call, m) -> portalUserIdBy(call, "hemisphereid", "No portal user for this id"));
        server.route("POST", "/api/createuser/createuser", (call, m) -> createAccount(call));
        server.route("POST", "/api/sso/ssosendvalidationemail", (call, m) -> sendValidationEmail(call));
        server.route("POST", "/api/sso/ssosendforgotpasswordemail", (call, m) -> sendForgotPasswordEmail(call));
        server.route("POST", "/api/facebook/getuserbyfbid", (call, m) -> portalUserIdBy(call, "businesstoken", "No user with this Facebook id"));
        server.route("POST", "/api/facebook/createuserforfb", (call, m) -> createFacebookAccount(call));
        server.route("POST", "/api/facebook/linkfbidtouser", (call, m) -> linkFacebook(call));
        server.route("POST", "/api/facebook/unlinkfbidfromuser", (call, m) -> unlinkFacebook(call));
        server.route("GET", "/sso/validate", (call, m) -> validateEmail(call));
        // Tribe users, profile login services and passcodes
        server.route("POST", "/api/v3/users/?", (call, m) -> createUser(call));
        server.route("PATCH", "/api/v3/users/(\\d+)", (call, m) -> patchUser(call, Integer.parseInt(m.group(1))));
        server.route("PATCH", "/api/v3/users/(\\d+)/profiles/(\\d+)", (call, m) ->
                patchUserProfile(call, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
        server.route("POST", "/api/v3/passcodes", (call, m) -> requestPasscode(call));
        server.route("HEAD", "/api/v3/passcode", (call, m) -> verifyPasscode(call));
        // Coupon engine and IAB partner
        server.route("POST", "/claimcoupon", (call, m) -> claimCoupon(call));
        server.route("POST", "/isValidToPurchase", (call, m) -> isValidToPurchase(call));
        server.route("POST", "/validateBundlePurchase", (call, m) -> validateBundlePurchase(call));
        server.route("POST", "/android/verifyReceipts", (call, m) -> verifyReceipts(call));
    }

    // What the stand-in "sent": for tests, as a user would read their SMS and mail.

    /** The passcode last sent by SMS to the number, or null. */
    public String passcodeSentTo(String msisdn) {
        Passcode passcode = passcodes.get(msisdn);
        return passcode == null ? null : passcode.code;
    }

    /** Lets every passcode sent so far run out, as if its validity time had passed. */
    public void expirePasscodes() {
        for (Map.Entry<String, Passcode> e : passcodes.entrySet()) {
            e.setValue(new Passcode(e.getValue().code, System.currentTimeMillis() - 1));
        }
    }

    /** Puts a device on the carrier's network with a SIM of the number (its lookups then find it). */
    public void insertSim(String deviceId, String msisdn) {
        sims.put(deviceId, msisdn);
    }

    /** Takes every device off the carrier's network. */
    public void removeSims() {
        sims.clear();
    }

    String simOnCarrier(String deviceId) {
        return deviceId == null ? null : sims.get(deviceId);
    }

    /** The mails sent to the address, oldest first. */
    public List<String> mailsTo(String address) {
        List<String> mails = mailbox.get(address.toLowerCase());
        return mails == null ? new ArrayList<>() : new ArrayList<>(mails);
    }

    // SSO

    private void usernamePolicy(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "email", "language", "partnerkey", "password", "username");
        if (body == null) return;
        String username = text(body, "username");
        String error = usernameError(username);
        if (error == null && findAccount("username", username) != null) error = "UNAME_01";
        ssoReply(call, error == null ? ok() : failure("200", error, "Username is not allowed"));
    }

    private String usernameError(String username) {
        JsonObject policy = settings.getAsJsonObject("usernamePolicy");
        if (username == null || username.length() < policy.get("min").getAsInt()) return "UNAME_02";
        if (username.length() > policy.get("max").getAsInt()) return "UNAME_03";
        if (!USERNAME_CHARS.matcher(username).matches()) return "UNAME_04";
        if (!username.matches(".*[A-Za-z].*")) return "UNAME_05";
        return null;
    }

    private void emailPolicy(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "email", "language", "partnerkey", "password", "username");
        if (body == null) return;
        String email = text(body, "email");
        ssoReply(call, email != null && EMAIL.matcher(email).matches() ? ok()
                : failure("200", "E200", "Invalid email format"));
    }

    private void emailUnique(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "email", "language", "partnerkey", "password", "username");
        if (body == null) return;
        String email = text(body, "email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            ssoReply(call, failure("200", "E200", "Invalid email format"));
        } else if (findAccount("email", email) != null) {
            ssoReply(call, failure("201", "E201", "Email is already registered"));
        } else {
            ssoReply(call, ok());
        }
    }

    /**
     * The password arrives hashed with the partner password, so the one rule the service can
     * still apply is that it may not be the username.
     */
    private void passwordPolicy(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "email", "language", "partnerkey", "password", "username");
        if (body == null) return;
        String hash = text(body, "password");
        String username = text(body, "username");
        if (hash == null || hash.isEmpty()) {
            ssoReply(call, failure("200", "PWD_01", "Password is required"));
        } else if (username != null && hash.equals(partnerHash("sso", username))) {
            ssoReply(call, failure("200", "PWD_05", "Password cannot be the same as the username"));
        } else {
            ssoReply(call, ok());
        }
    }

    /** Email (or username) and hashed password: a one-time login ticket. */
    private void login(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "email", "language", "partnerkey", "password", "username");
        if (body == null) return;
        String name = text(body, "email") != null ? text(body, "email") : text(body, "username");
        JsonObject account = name == null ? null : findAccount("email", name);
        if (account == null && name != null) account = findAccount("username", name);
        if (account == null) {
            ssoReply(call, failure("200", "200", "Email or username not found"));
        } else if (account.get("locked").getAsBoolean()) {
            ssoReply(call, failure("202", "202", "The account is locked"));
        } else if (!passwordHash(account).equals(text(body, "password"))) {
            ssoReply(call, failure("203", "203", "Invalid password"));
        } else if (!account.get("validated").getAsBoolean()) {
            ssoReply(call, failure("201", "201", "The email address is not validated yet"));
        } else {
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, account.get("portaluserid").getAsString());
            ticketTimes.put(ticket, System.currentTimeMillis());
            JsonObject answer = ok();
            answer.addProperty("tbtticketid", ticket);
            ssoReply(call, answer);
        }
    }

    private void validateTicket(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "language", "partnerkey", "tbtticketid");
        if (body == null) return;
        String ticket = text(body, "tbtticketid");
        String portalUserId = ticket == null ? null : tickets.remove(ticket);
        Long issued = ticket == null ? null : ticketTimes.remove(ticket);
        if (portalUserId == null || issued == null || System.currentTimeMillis() > issued + TICKET_MILLIS) {
            ssoReply(call, failure("104", "104", "Invalid or used ticket"));
            return;
        }
        JsonObject answer = ok();
        answer.addProperty("portaluserid", portalUserId);
        ssoReply(call, answer);
    }

    private void userInfo(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "language", "partnerkey", "portaluserid");
        if (body == null) return;
        JsonObject account = findAccount("portaluserid", text(body, "portaluserid"));
        if (account == null) {
            ssoReply(call, failure("104", "104", "Unknown portal user"));
            return;
        }
        JsonObject answer = ok();
        for (String key : new String[]{"portaluserid", "username", "email", "hemisphereid"}) {
            if (account.has(key)) answer.add(key, account.get(key));
        }
        answer.addProperty("isvalidated", account.get("validated").getAsBoolean() ? "1" : "0");
        ssoReply(call, answer);
    }

    /** The portal user id of the account that holds the value under the key (hemisphereid, businesstoken). */
    private void portalUserIdBy(HttpCall call, String key, String missing) throws IOException {
        JsonObject body = ssoRequest(call, "sso", key, "language", "partnerkey");
        if (body == null) return;
        JsonObject account = findAccount(key, text(body, key));
        if (account == null) {
            ssoReply(call, failure("200", "200", missing));
            return;
        }
        JsonObject answer = ok();
        answer.add("portaluserid", account.get("portaluserid"));
        ssoReply(call, answer);
    }

    /** Registration: a new, not yet validated portal account for the Tribe user (hemisphereid). */
    private void createAccount(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "email", "hemisphereid", "language", "partnerkey", "password",
                "profiledetailsarray", "username");
        if (body == null) return;
        String email = text(body, "email");
        String username = text(body, "username");
        String usernameError = usernameError(username);
        if (email == null || !EMAIL.matcher(email).matches()) {
            ssoReply(call, failure("200", "E200", "Invalid email format"));
        } else if (findAccount("email", email) != null) {
            ssoReply(call, failure("201", "E201", "Email is already registered"));
        } else if (usernameError != null || findAccount("username", username) != null) {
            ssoReply(call, failure("200", usernameError != null ? usernameError : "UNAME_01", "Username is not allowed"));
        } else if (text(body, "password") == null) {
            ssoReply(call, failure("200", "PWD_01", "Password is required"));
        } else {
            JsonObject account = new JsonObject();
            account.addProperty("portaluserid", "P-" + nextPortalId.incrementAndGet());
            account.addProperty("username", username);
            account.addProperty("email", email.toLowerCase());
            account.addProperty("passwordHash", text(body, "password"));
            account.addProperty("validated", false);
            account.addProperty("locked", false);
            addAccount(call, account, text(body, "hemisphereid"));
        }
    }

    /** Keeps the new portal account (with the Tribe user's hemisphereid, if given) and answers its id. */
    private void addAccount(HttpCall call, JsonObject account, String hemisphereId) throws IOException {
        if (hemisphereId != null) account.addProperty("hemisphereid", hemisphereId);
        synchronized (accounts) {
            accounts.add(account);
        }
        JsonObject answer = ok();
        answer.add("portaluserid", account.get("portaluserid"));
        ssoReply(call, answer);
    }

    /** Mails the account (found by username) a link that validates its address. */
    private void sendValidationEmail(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "language", "partnerkey", "returnurl", "username");
        if (body == null) return;
        JsonObject account = findAccount("username", text(body, "username"));
        if (account == null) {
            ssoReply(call, failure("200", "200", "Username not found"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        validationTokens.put(token, account.get("portaluserid").getAsString());
        mail(account.get("email").getAsString(), "Confirm your email address: " + origin + "/sso/validate?token=" + token
                + (text(body, "returnurl") != null ? "&returnurl=" + text(body, "returnurl") : ""));
        ssoReply(call, ok());
    }

    /** The link in the validation mail. */
    private void validateEmail(HttpCall call) throws IOException {
        String token = call.param("token");
        String portalUserId = token == null ? null : validationTokens.remove(token);
        JsonObject account = portalUserId == null ? null : findAccount("portaluserid", portalUserId);
        if (account == null) {
            call.send(404, "text/html; charset=utf-8", page("This link is not valid any more."));
            return;
        }
        account.addProperty("validated", true);
        call.send(200, "text/html; charset=utf-8", page("Your email address is confirmed. You can log in now."));
    }

    private void sendForgotPasswordEmail(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "emailaddress", "language", "partnerkey", "returnurl");
        if (body == null) return;
        String email = text(body, "emailaddress");
        JsonObject account = email == null ? null : findAccount("email", email);
        if (account == null) {
            ssoReply(call, failure("200", "200", "Email not found"));
            return;
        }
        String ticket = UUID.randomUUID().toString();
        mail(account.get("email").getAsString(), "Reset your password: " + origin + "/sso/reset?ticket=" + ticket);
        JsonObject answer = ok();
        answer.addProperty("tbtticketid", ticket);
        ssoReply(call, answer);
    }

    /** Registration through Facebook: the address is taken as verified by Facebook. */
    private void createFacebookAccount(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "businesstoken", "email", "firstname", "hemisphereid", "language",
                "lastname", "partnerkey");
        if (body == null) return;
        String email = text(body, "email");
        String businessToken = text(body, "businesstoken");
        if (email == null || !EMAIL.matcher(email).matches()) {
            ssoReply(call, failure("202", "E200", "Invalid email format"));
        } else if (findAccount("email", email) != null) {
            ssoReply(call, failure("203", "E201", "Email is already registered"));
        } else if (businessToken == null || findAccount("businesstoken", businessToken) != null) {
            ssoReply(call, failure("204", "F204", "This Facebook account is already linked"));
        } else {
            JsonObject account = new JsonObject();
            account.addProperty("portaluserid", "P-" + nextPortalId.incrementAndGet());
            account.addProperty("username", "fb" + nextPortalId.get());
            account.addProperty("email", email.toLowerCase());
            account.addProperty("validated", true);
            account.addProperty("locked", false);
            account.addProperty("businesstoken", businessToken);
            addAccount(call, account, text(body, "hemisphereid"));
        }
    }

    /** Links a Facebook account (business token) to the portal account: 201 taken, 202 unknown account. */
    private void linkFacebook(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "businesstoken", "fbemail", "language", "partnerkey", "portaluserid");
        if (body == null) return;
        JsonObject account = findAccount("portaluserid", text(body, "portaluserid"));
        String businessToken = text(body, "businesstoken");
        JsonObject owner = findAccount("businesstoken", businessToken);
        if (account == null) {
            ssoReply(call, failure("202", "202", "Unknown portal user"));
        } else if (businessToken == null || (owner != null && owner != account)) {
            ssoReply(call, failure("201", "201", "This Facebook account is linked to another user"));
        } else {
            account.addProperty("businesstoken", businessToken);
            ssoReply(call, ok());
        }
    }

    private void unlinkFacebook(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "sso", "language", "partnerkey", "portaluserid");
        if (body == null) return;
        JsonObject account = findAccount("portaluserid", text(body, "portaluserid"));
        if (account == null || !account.has("businesstoken")) {
            ssoReply(call, failure("202", "202", "No Facebook account is linked"));
        } else {
            account.remove("businesstoken");
            ssoReply(call, ok());
        }
    }

    // Tribe users and passcodes (application token)

    /** POST /api/v3/users/ {"user": {"isp_id", "name", "email"}} */
    private void createUser(HttpCall call) throws IOException {
        if (tribe.anyToken(call) == null) return;
        JsonObject request = call.bodyJson();
        JsonObject user = request == null || !request.has("user") ? null : request.getAsJsonObject("user");
        String name = user == null ? null : text(user, "name");
        String email = user == null ? null : text(user, "email");
        if (name == null || name.trim().isEmpty()) {
            unprocessable(call, "name", "can't be blank");
            return;
        }
        if (email != null && (!EMAIL.matcher(email).matches())) {
            unprocessable(call, "email", "is invalid");
            return;
        }
        if (email != null && tribe.findUser("email", email) != null) {
            unprocessable(call, "email", "has already been taken");
            return;
        }
        JsonObject created = newTribeUser(name, email, ispName(user.has("isp_id") ? user.get("isp_id").getAsInt() : 0));
        call.json(201, TribeApi.userJson(created, false));
    }

    /** PATCH /api/v3/users/{id} {"user": {"msisdn"}} */
    private void patchUser(HttpCall call, int userId) throws IOException {
        if (tribe.anyToken(call) == null) return;
        JsonObject user = tribe.findUser("id", String.valueOf(userId));
        if (user == null) {
            call.error(404, "not_found", "no user " + userId);
            return;
        }
        JsonObject request = call.bodyJson();
        JsonObject fields = request == null || !request.has("user") ? null : request.getAsJsonObject("user");
        if (fields == null) {
            call.error(422, "unprocessable_entity", "a user object is required");
            return;
        }
        if (fields.has("msisdn")) {
            String msisdn = fields.get("msisdn").getAsString();
            JsonObject owner = tribe.findUser("msisdn", msisdn);
            if (!msisdn.matches("\\d{8,15}")) {
                unprocessable(call, "msisdn", "is invalid");
                return;
            }
            if (owner != null && owner != user) {
                unprocessable(call, "msisdn", "has already been taken");
                return;
            }
            user.addProperty("msisdn", Long.parseLong(msisdn));
        }
        if (fields.has("name")) user.add("name", fields.get("name"));
        call.empty(204);
    }

    /**
     * PATCH /api/v3/users/{uid}/profiles/{pid} {"profile": {"name" | "full_name"}, "login_service":
     * {"reference", "login_service_type"}}: renames the profile and links the login service.
     */
    private void patchUserProfile(HttpCall call, int userId, int profileId) throws IOException {
        if (tribe.anyToken(call) == null) return;
        JsonObject user = tribe.findUser("id", String.valueOf(userId));
        if (user == null) {
            call.error(404, "not_found", "no user " + userId);
            return;
        }
        JsonObject profile = user.getAsJsonObject("profile");
        if (profile.get("id").getAsInt() != profileId) {
            call.error(403, "forbidden", "profile " + profileId + " is not user " + userId + "'s");
            return;
        }
        JsonObject request = call.bodyJson();
        if (request == null) {
            call.error(422, "unprocessable_entity", "a JSON body is required");
            return;
        }
        JsonObject login = request.has("login_service") ? request.getAsJsonObject("login_service") : null;
        if (login != null) {
            String reference = text(login, "reference");
            String type = text(login, "login_service_type");
            if (reference == null || type == null) {
                unprocessable(call, "login_service", "needs a reference and a type");
                return;
            }
            JsonObject owner = userWithExternalService(reference);
            if (owner != null && owner != user) {
                unprocessable(call, "login_service", "is linked to another user");
                return;
            }
            if (owner == null) {
                JsonObject service = new JsonObject();
                service.addProperty("id", tribe.nextId.incrementAndGet());
                service.addProperty("login_service_type", type);
                service.addProperty("reference", reference);
                profile.getAsJsonArray("external_services").add(service);
            }
        }
        JsonObject fields = request.has("profile") ? request.getAsJsonObject("profile") : null;
        if (fields != null) {
            String name = fields.has("name") ? text(fields, "name") : text(fields, "full_name");
            if (name != null && !name.isEmpty()) profile.addProperty("name", name);
        }
        call.empty(204);
    }

    /** POST /api/v3/passcodes {"passcode": {"msisdn", "isp_id"}}: texts a passcode to a number of the carrier. */
    private void requestPasscode(HttpCall call) throws IOException {
        if (tribe.anyToken(call) == null) return;
        JsonObject request = call.bodyJson();
        JsonObject passcode = request == null || !request.has("passcode") ? null : request.getAsJsonObject("passcode");
        String msisdn = passcode == null ? null : text(passcode, "msisdn");
        if (msisdn == null || !msisdn.matches("\\d{8,15}") || !passcode.has("isp_id")) {
            unprocessable(call, "msisdn", "is invalid");
            return;
        }
        if (!onNetwork(msisdn, passcode.get("isp_id").getAsInt())) {
            call.error(404, "not_found", msisdn + " is not a number of this carrier");
            return;
        }
        JsonObject policy = settings.getAsJsonObject("passcode");
        int digits = policy.get("digits").getAsInt();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(random.nextInt(10));
        // No SMS goes out here, unlike a real passcode service, which texts the code to the
        // number. The code only replaces any earlier one for the number in memory, where
        // passcodeSentTo reads it back.
        passcodes.put(msisdn, new Passcode(code.toString(),
                System.currentTimeMillis() + policy.get("validSeconds").getAsLong() * 1000L));
        JsonObject sent = new JsonObject();
        sent.addProperty("msisdn", msisdn);
        sent.addProperty("expires_in", policy.get("validSeconds").getAsLong());
        JsonObject json = new JsonObject();
        json.add("passcode", sent);
        call.json(202, json);
    }

    /** HEAD /api/v3/passcode with the number and the passcode in headers: 204, 404 (wrong) or 410 (expired). */
    private void verifyPasscode(HttpCall call) throws IOException {
        if (tribe.anyToken(call) == null) return;
        String msisdn = call.header(MSISDN_HEADER);
        String code = call.header("X-Passcode");
        Passcode passcode = msisdn == null ? null : passcodes.get(msisdn);
        if (passcode == null || code == null || !passcode.code.equals(code)) {
            call.empty(404);
        } else if (System.currentTimeMillis() > passcode.expiresAt) {
            call.empty(410);
        } else {
            passcodes.remove(msisdn);
            call.empty(204);
        }
    }

    // Coupon engine

    /** claimcoupon: 01 claimed; 200 unknown code, 201 already claimed, 202 not yet, 203 over, 205 campaign withdrawn. */
    private void claimCoupon(HttpCall call) throws IOException {
        JsonObject body = ssoRequest(call, "cpn", "couponcode", "language", "partnerkey", "userid");
        if (body == null) return;
        String code = text(body, "couponcode");
        JsonObject coupon = null;
        synchronized (coupons) {
            for (JsonObject c : coupons) {
                if (code != null && c.get("code").getAsString().equalsIgnoreCase(code.trim())) coupon = c;
            }
        }
        JsonObject campaign = coupon == null ? null : campaign(coupon.get("campaign").getAsString());
        JsonObject user = text(body, "userid") == null ? null : tribe.findUser("id", text(body, "userid"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (coupon == null || campaign == null) {
            ssoReply(call, failure("200", "200", "Invalid coupon code"));
        } else if (coupon.has("claimedBy")) {
            ssoReply(call, failure("201", "201", "Coupon code already claimed"));
        } else if (!campaign.get("active").getAsBoolean()) {
            ssoReply(call, failure("205", "205", "Invalid campaign"));
        } else if (today.compareTo(campaign.get("redeemFrom").getAsString()) < 0) {
            ssoReply(call, failure("202", "202", "The coupon can't be redeemed yet"));
        } else if (today.compareTo(campaign.get("redeemTo").getAsString()) > 0) {
            ssoReply(call, failure("203", "203", "The redemption period is over"));
        } else if (user == null || !"user".equals(text(user, "role"))) {
            ssoReply(call, failure("204", "204", "Unknown user"));
        } else {
            synchronized (coupons) {
                if (coupon.has("claimedBy")) {
                    ssoReply(call, failure("201", "201", "Coupon code already claimed"));
                    return;
                }
                coupon.addProperty("claimedBy", user.get("id").getAsInt());
            }
            grant(user, campaign.getAsJsonObject("package").deepCopy(), "Coupon_Engine", "COUPON",
                    campaign.get("days").getAsInt());
            ssoReply(call, ok());
        }
    }

    // IAB partner

    /** isValidToPurchase {"userid", "partnerkey", "isp_id"}: signed isp_id + partnerkey + userid. */
    private void isValidToPurchase(HttpCall call) throws IOException {
        JsonObject request = call.bodyJson();
        JsonObject body = request == null ? null : request.getAsJsonObject("body");
        JsonObject partner = appGrid.metadataObject("iapab");
        if (body == null || !signed(request, partner, text(body, "isp_id"), text(body, "partnerkey"), text(body, "userid"))) {
            iabReply(call, iabAnswer(0, "101"));
            return;
        }
        JsonObject user = tribe.findUser("id", text(body, "userid"));
        if (user == null || !"user".equals(text(user, "role"))) {
            iabReply(call, iabAnswer(0, "203"));
            return;
        }
        for (JsonElement element : user.getAsJsonArray("subscriptions")) {
            String medium = text(element.getAsJsonObject(), "purchase_medium");
            if ("IAB".equalsIgnoreCase(medium) || "IAP".equalsIgnoreCase(medium)) {
                // Already bought in a store: only that store's own device may go on (to manage it).
                JsonObject answer = iabAnswer(0, "202");
                answer.addProperty("device", "IAB".equalsIgnoreCase(medium) ? "AND" : "IOS");
                iabReply(call, answer);
                return;
            }
        }
        iabReply(call, iabAnswer(1, "01"));
    }

    /**
     * android/verifyReceipts {"partnerkey", "userid", "accesstoken", "receipts": [{"productid",
     * "receiptdata", "payload"}]}, signed partnerkey + each receipt's "payload..productid..receiptdata.."
     * + accesstoken + userid. A receipt counts when its product is on sale, its payload names the
     * user and its purchase token is not another user's; it grants the product's package.
     */
    private void verifyReceipts(HttpCall call) throws IOException {
        JsonObject request = call.bodyJson();
        JsonObject body = request == null ? null : request.getAsJsonObject("body");
        JsonObject partner = appGrid.metadataObject("iapab");
        JsonArray list = body == null || !body.has("receipts") ? null : body.getAsJsonArray("receipts");
        StringBuilder receiptText = new StringBuilder();
        if (list != null) {
            for (JsonElement element : list) {
                JsonObject receipt = element.getAsJsonObject();
                receiptText.append("payload").append(text(receipt, "payload"))
                        .append("productid").append(text(receipt, "productid"))
                        .append("receiptdata").append(text(receipt, "receiptdata"));
            }
        }
        if (list == null || !signed(request, partner, text(body, "partnerkey"), receiptText.toString(),
                text(body, "accesstoken"), text(body, "userid"))) {
            iabReply(call, iabAnswer(0, "101"));
            return;
        }
        TribeApi.Token token = text(body, "accesstoken") == null ? null : tribe.byAccess.get(text(body, "accesstoken"));
        if (token == null || !token.valid() || token.user == null || !token.user.get("id").getAsString().equals(text(body, "userid"))) {
            iabReply(call, iabAnswer(0, "401"));
            return;
        }
        JsonArray results = new JsonArray();
        String firstFailure = null;
        for (JsonElement element : list) {
            JsonObject receipt = element.getAsJsonObject();
            String code = receiptCode(token.user, receipt);
            if (!"01".equals(code) && firstFailure == null) firstFailure = code;
            JsonObject result = new JsonObject();
            result.addProperty("code", code);
            result.addProperty("receiptdata", text(receipt, "receiptdata"));
            results.add(result);
        }
        JsonObject answer = firstFailure == null ? iabAnswer(1, "01") : iabAnswer(0, firstFailure);
        answer.add("receiptresult", results);
        iabReply(call, answer);
    }

    private String receiptCode(JsonObject user, JsonObject receipt) {
        String productId = text(receipt, "productid");
        String purchaseToken = text(receipt, "receiptdata");
        String payload = text(receipt, "payload");
        JsonObject product = productId == null ? null : products.get(productId);
        if (product == null || !product.get("enable").getAsBoolean() || product.has("link")) return "203";
        if (payload == null || !payload.contains(user.get("id").getAsString())) return "202";
        if (purchaseToken == null || purchaseToken.isEmpty()) return "204";
        int userId = user.get("id").getAsInt();
        Integer owner = receipts.putIfAbsent(purchaseToken, userId);
        if (owner != null && owner != userId) return "201";
        if (owner == null) {
            JsonObject tier = tiers.get(product.get("contentTier").getAsString());
            String[] key = tier.get("key").getAsString().split("_", 2);
            JsonObject pack = new JsonObject();
            pack.addProperty("id", 700 + new ArrayList<>(products.keySet()).indexOf(productId));
            pack.addProperty("name", product.get("name").getAsString());
            pack.addProperty("type", "subscription");
            pack.addProperty("soc_cd", productId);
            pack.addProperty("tier", key[1]);
            pack.addProperty("country_code", key[0]);
            String period = product.has("period") ? product.get("period").getAsString() : "monthly";
            int days = "weekly".equals(period) ? 7 : "yearly".equals(period) ? 365 : 30;
            grant(user, pack, "IAB", "GOOGLE", days);
        }
        return "01";
    }

    // Telkomsel's bundle middleware

    /**
     * validateBundlePurchase {"partnerkey", "userId", "msisdn"}, signed over the timestamp as sent,
     * msisdn, partnerkey and userId. A line with the VideoMax bundle gets a portal account and Tribe
     * user (made here when the number has none) with the bundle's plan, and their credentials:
     * result/resultcode/userStatus 1/200/1 new user, 1/201/0 plan added, 0/301/0 plan already
     * there; a line without the bundle gets 0/301/-1.
     */
    private void validateBundlePurchase(HttpCall call) throws IOException {
        JsonObject request = call.bodyJson();
        JsonObject body = request == null ? null : request.getAsJsonObject("body");
        JsonObject siginfo = request == null ? null : request.getAsJsonObject("siginfo");
        JsonObject partner = settings.getAsJsonObject("telkomsel");
        String msisdn = body == null ? null : text(body, "msisdn");
        String userId = body == null ? "" : (text(body, "userId") == null ? "" : text(body, "userId"));
        if (body == null || siginfo == null || msisdn == null
                || !partner.get("pk").getAsString().equals(text(body, "partnerkey"))
                || !md5(text(siginfo, "timestamp") + msisdn + text(body, "partnerkey") + userId
                        + partner.get("pp").getAsString()).equalsIgnoreCase(text(siginfo, "sig"))) {
            ssoReply(call, bundleAnswer("0", "101", -1, null, null));
            return;
        }
        boolean hasBundle = false;
        for (JsonElement line : partner.getAsJsonArray("videoMaxLines")) {
            if (line.getAsString().equals(msisdn)) hasBundle = true;
        }
        if (!hasBundle) {
            ssoReply(call, bundleAnswer("0", "301", -1, null, null));
            return;
        }
        JsonObject user = tribe.findUser("msisdn", msisdn);
        boolean created = user == null;
        String password = UUID.randomUUID().toString().substring(0, 12);
        JsonObject account;
        if (created) {
            String email = msisdn + "@" + partner.get("emailDomain").getAsString();
            user = newTribeUser("Telkomsel " + msisdn.substring(msisdn.length() - 4), email, "TSEL");
            user.addProperty("msisdn", Long.parseLong(msisdn));
            account = new JsonObject();
            account.addProperty("portaluserid", "P-" + nextPortalId.incrementAndGet());
            account.addProperty("username", "tsel" + msisdn);
            account.addProperty("email", email);
            account.addProperty("validated", true);
            account.addProperty("locked", false);
            account.add("hemisphereid", user.get("public_id"));
            synchronized (accounts) {
                accounts.add(account);
            }
            JsonObject service = new JsonObject();
            service.addProperty("id", tribe.nextId.incrementAndGet());
            service.addProperty("login_service_type", "sso");
            service.add("reference", account.get("portaluserid"));
            user.getAsJsonObject("profile").getAsJsonArray("external_services").add(service);
        } else {
            account = findAccount("email", text(user, "email"));
            if (account == null) {
                ssoReply(call, bundleAnswer("0", "302", -1, null, null));
                return;
            }
        }
        // The middleware hands out fresh credentials for the auto login.
        account.remove("passwordHash");
        account.addProperty("password", password);
        boolean hasPlan = false;
        for (JsonElement element : TribeApi.activeSubscriptions(user)) {
            if ("Telkomsel".equals(text(element.getAsJsonObject(), "purchase_medium"))) hasPlan = true;
        }
        if (!hasPlan) {
            grant(user, partner.getAsJsonObject("package").deepCopy(), "Telkomsel", "TSEL", partner.get("days").getAsInt());
        }
        if (created) {
            ssoReply(call, bundleAnswer("1", "200", 1, user, account));
        } else if (!hasPlan) {
            ssoReply(call, bundleAnswer("1", "201", 0, user, account));
        } else {
            ssoReply(call, bundleAnswer("0", "301", 0, user, account));
        }
    }

    private static JsonObject bundleAnswer(String result, String resultCode, int userStatus, JsonObject user, JsonObject account) {
        JsonObject body = new JsonObject();
        body.addProperty("result", result);
        body.addProperty("resultcode", resultCode);
        body.addProperty("userStatus", userStatus);
        if (user != null && account != null) {
            JsonObject credentials = new JsonObject();
            credentials.add("userId", user.get("id"));
            credentials.add("email", account.get("email"));
            credentials.add("password", account.get("password"));
            body.add("userCredentials", credentials);
        }
        return body;
    }

    // Helpers

    /** A registered Tribe user with an empty profile, added to TribeApi's store. */
    private JsonObject newTribeUser(String name, String email, String isp) {
        int id = tribe.nextId.incrementAndGet();
        JsonObject profile = new JsonObject();
        profile.addProperty("id", tribe.nextId.incrementAndGet());
        profile.addProperty("name", name);
        profile.addProperty("username", name);
        profile.addProperty("public_id", UUID.randomUUID().toString());
        profile.add("external_services", new JsonArray());
        profile.addProperty("follower_count", "0");
        profile.addProperty("followee_count", "0");
        JsonObject created = new JsonObject();
        created.addProperty("id", id);
        created.addProperty("name", name);
        if (email != null) created.addProperty("email", email.toLowerCase());
        created.addProperty("public_id", UUID.randomUUID().toString());
        created.addProperty("registered", true);
        created.addProperty("role", "user");
        created.addProperty("status", "active");
        if (isp != null) created.addProperty("isp", isp);
        created.add("profile", profile);
        created.add("subscriptions", new JsonArray());
        synchronized (tribe.users) {
            tribe.users.add(created);
        }
        return created;
    }

    private void grant(JsonObject user, JsonObject pack, String medium, String partner, int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        long now = System.currentTimeMillis();
        JsonObject subscription = new JsonObject();
        subscription.addProperty("id", String.valueOf(tribe.nextId.incrementAndGet()));
        subscription.add("package", pack);
        subscription.addProperty("partner", partner);
        subscription.addProperty("status", "active");
        subscription.addProperty("start_datetime", format.format(new Date(now)));
        subscription.addProperty("end_datetime", format.format(new Date(now + days * DAY_MILLIS)));
        subscription.addProperty("purchase_medium", medium);
        synchronized (tribe.users) {
            user.getAsJsonArray("subscriptions").add(subscription);
        }
    }

    private JsonObject campaign(String id) {
        for (JsonObject campaign : campaigns) {
            if (campaign.get("id").getAsString().equals(id)) return campaign;
        }
        return null;
    }

    private boolean onNetwork(String msisdn, int ispId) {
        for (JsonElement element : settings.getAsJsonArray("networks")) {
            JsonObject network = element.getAsJsonObject();
            if (network.get("isp_id").getAsInt() != ispId) continue;
            for (JsonElement prefix : network.getAsJsonArray("prefixes")) {
                if (msisdn.startsWith(prefix.getAsString())) return true;
            }
        }
        return false;
    }

    private String ispName(int ispId) {
        for (JsonElement element : settings.getAsJsonArray("networks")) {
            JsonObject network = element.getAsJsonObject();
            if (network.get("isp_id").getAsInt() == ispId) return network.get("name").getAsString();
        }
        return null;
    }

    private JsonObject userWithExternalService(String externalId) {
        synchronized (tribe.users) {
            for (JsonObject user : tribe.users) {
                JsonObject profile = user.getAsJsonObject("profile");
                if (profile == null || !profile.has("external_services")) continue;
                for (JsonElement service : profile.getAsJsonArray("external_services")) {
                    if (externalId.equals(service.getAsJsonObject().get("reference").getAsString())) return user;
                }
            }
        }
        return null;
    }

    JsonObject findAccount(String field, String value) {
        if (value == null) return null;
        synchronized (accounts) {
            for (JsonObject account : accounts) {
                if (account.has(field) && account.get(field).getAsString().equalsIgnoreCase(value)) return account;
            }
        }
        return null;
    }

    private String passwordHash(JsonObject account) {
        return account.has("passwordHash") ? account.get("passwordHash").getAsString()
                : partnerHash("sso", account.get("password").getAsString());
    }

    /** What the app sends for a password: MD5 of the text followed by the partner password. */
    private String partnerHash(String partner, String text) {
        return md5(text + appGrid.metadataObject(partner).get("pp").getAsString());
    }

    private void mail(String address, String text) {
        // Nothing is mailed here, unlike a real SSO service, which delivers its validation and
        // reset mails. The text is only appended to an in-memory list under the lower-cased
        // address; the list is made on the first mail, and mailsTo hands back a copy of it.
        mailbox.computeIfAbsent(address.toLowerCase(), a -> java.util.Collections.synchronizedList(new ArrayList<>())).add(text);
    }

    /**
     * The request's "body" after the partner and signature checks, or null once an SSO error is
     * answered: 101 malformed, 102 unknown partner, 103 bad signature.
     */
    JsonObject ssoRequest(HttpCall call, String partnerName, String... signedKeys) throws IOException {
        JsonObject request = call.bodyJson();
        JsonObject body = request == null || !request.has("body") || !request.get("body").isJsonObject()
                ? null : request.getAsJsonObject("body");
        JsonObject partner = appGrid.metadataObject(partnerName);
        if (body == null || !request.has("siginfo")) {
            ssoReply(call, failure("101", "101", "Invalid request"));
            return null;
        }
        if (!partner.get("pk").getAsString().equals(text(body, "partnerkey"))) {
            ssoReply(call, failure("102", "102", "Unknown partner"));
            return null;
        }
        String[] values = new String[signedKeys.length];
        for (int i = 0; i < signedKeys.length; i++) values[i] = signedValue(body.get(signedKeys[i]));
        if (!signed(request, partner, values)) {
            ssoReply(call, failure("103", "103", "Invalid signature"));
            return null;
        }
        return body;
    }

    /** siginfo.sig is MD5 of the timestamp's digits, the values (nulls left out) and the partner password. */
    private static boolean signed(JsonObject request, JsonObject partner, String... values) {
        JsonObject siginfo = request.has("siginfo") && request.get("siginfo").isJsonObject()
                ? request.getAsJsonObject("siginfo") : null;
        String timestamp = siginfo == null ? null : text(siginfo, "timestamp");
        String sig = siginfo == null ? null : text(siginfo, "sig");
        if (timestamp == null || sig == null) return false;
        String digits = timestamp.replaceAll("\\D", "");
        if (digits.length() != 14) return false;
        StringBuilder text = new StringBuilder(digits);
        for (String value : values) {
            if (value != null) text.append(value);
        }
        text.append(partner.get("pp").getAsString());
        return md5(text.toString()).equalsIgnoreCase(sig);
    }

    /** A signed field's text: a value as is, an array as its objects' values in key order. */
    private static String signedValue(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonPrimitive()) return element.getAsString();
        StringBuilder text = new StringBuilder();
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                String value = signedValue(item);
                if (value != null) text.append(value);
            }
        } else {
            Map<String, JsonElement> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) sorted.put(e.getKey(), e.getValue());
            for (JsonElement value : sorted.values()) {
                String part = signedValue(value);
                if (part != null) text.append(part);
            }
        }
        return text.toString();
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static JsonObject ok() {
        JsonObject body = new JsonObject();
        body.addProperty("result", "1");
        body.addProperty("resultcode", "01");
        return body;
    }

    static JsonObject failure(String resultCode, String errorCode, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("errorcode", errorCode);
        error.addProperty("errordescription", description);
        error.addProperty("erroruimessage", description);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.addProperty("result", "0");
        body.addProperty("resultcode", resultCode);
        body.add("resulterrorarray", errors);
        return body;
    }

    private static JsonObject iabAnswer(int result, String resultCode) {
        JsonObject body = new JsonObject();
        body.addProperty("result", result);
        body.addProperty("resultcode", resultCode);
        return body;
    }

    void ssoReply(HttpCall call, JsonObject body) throws IOException {
        call.json(200, envelope(body, "resultcode"));
    }

    private void iabReply(HttpCall call, JsonObject body) throws IOException {
        JsonObject json = envelope(body, "resultcode");
        json.getAsJsonObject("siginfo").addProperty("resultdescription", text(body, "resultcode"));
        call.json(200, json);
    }

    private static JsonObject envelope(JsonObject body, String signedKey) {
        String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
        JsonObject siginfo = new JsonObject();
        siginfo.addProperty("timestamp", timestamp);
        siginfo.addProperty("sig", md5(timestamp.replaceAll("\\D", "") + text(body, signedKey)));
        JsonObject json = new JsonObject();
        json.add("siginfo", siginfo);
        json.add("body", body);
        return json;
    }

    private static void unprocessable(HttpCall call, String field, String message) throws IOException {
        JsonObject errors = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(new JsonPrimitive(message));
        errors.add(field, messages);
        JsonObject json = new JsonObject();
        json.addProperty("error", "unprocessable_entity");
        json.addProperty("error_description", field + " " + message);
        json.add("errors", errors);
        call.json(422, json);
    }

    private static byte[] page(String message) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>MyTribe</title></head><body><p>"
                + message + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
