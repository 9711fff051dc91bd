// Local stand-in for the app's servers, used only by tests and the start command:
// one HTTP server on 127.0.0.1 that answers for AppGrid, the Tribe API and its gateways, and the
// thePlatform feeds. Every backend domain in the served AppGrid metadata points back at it.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    interface Handler {
        void handle(HttpCall call, Matcher path) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String origin;
    private final AppGridApi appGrid;
    private final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    private final AccountApi accounts;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        Data data = new Data(origin);
        appGrid = new AppGridApi(data);
        TribeApi tribe = new TribeApi(data, appGrid);
        FeedApi feeds = new FeedApi(data, appGrid.metadataObject("tP").get("pid").getAsString());
        appGrid.register(this);
        tribe.register(this);
        feeds.register(this);
        accounts = new AccountApi(data, origin, appGrid, tribe);
        accounts.register(this);
        tribe.simOnCarrier = accounts::simOnCarrier;
        new SocialApi(data, origin, tribe, appGrid).register(this);
        new LogApi().register(this);
        new FacebookLinkApi(tribe).register(this);
        new FacebookApi(data).register(this);
        new YouTubeApi(data).register(this);
        new AppLinkApi(origin).register(this);
        new PlaybackApi(data, origin, tribe, appGrid).register(this);
        route("GET", "/assets/([^/]+)", (call, m) -> sendAsset(call, m.group(1)));
        route("GET", "/images/resize", this::resizeImage);
        route("GET", "/pages/([a-z0-9-]+)", (call, m) -> call.send(200, "text/html; charset=utf-8",
                data.text("/pages/page.html").replace("{{title}}", m.group(1).replace('-', ' '))
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        server.createContext("/", exchange -> {
            HttpCall call = new HttpCall(exchange);
            call.onReply = this::log;
            dispatch(call);
        });
        server.setExecutor(executor);
    }

    /** Starts on a free port. */
    public static StubServer start() {
        return start(0);
    }

    /** Starts on the given port, or a free one for 0. */
    public static StubServer start(int port) {
        try {
            StubServer stub = new StubServer(port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not bind 127.0.0.1:" + port, e);
        }
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return origin + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** While on, the AppGrid status answers MAINTENANCE. */
    public void setMaintenance(boolean maintenance) {
        appGrid.setMaintenance(maintenance);
    }

    /** Changes a setting of the AppGrid config's customConfigs, as its editor would; apps read it at their next start. */
    public void setCustomConfig(String key, com.google.gson.JsonElement value) {
        appGrid.setCustomConfig(key, value);
    }

    /** The AppGrid event log bodies received so far (START, QUIT ...), oldest first. */
    public List<String> appGridEvents() {
        return appGrid.events();
    }

    /** The SSO, passcode, coupon and IAB stand-in: the SMS and mails it sent. */
    public AccountApi accounts() {
        return accounts;
    }

    /** "METHOD path" of every request answered so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, pathRegex, handler));
    }

    private void dispatch(HttpCall call) {
        try {
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.path.matcher(call.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (route.method.equals(call.method)) {
                    route.handler.handle(call, m);
                    return;
                }
            }
            JsonObject error = new JsonObject();
            error.addProperty("error", pathKnown ? "method_not_allowed" : "not_found");
            error.addProperty("error_description", call.method + " " + call.path);
            call.json(pathKnown ? 405 : 404, error);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (call.status == 0) call.error(500, "server_error", String.valueOf(e));
            } catch (IOException ignored) {
                // the client went away
            }
        }
    }

    private void log(HttpCall call) {
        requests.add(call.method + " " + call.path);
        String target = call.rawPath;
        if (call.rawQuery != null) target += "?" + call.rawQuery;
        System.out.println("[stub] " + call.method + " " + target + " -> " + call.status);
    }

    /** Image files under /assets/; any other name gets the placeholder image. */
    private void sendAsset(HttpCall call, String name) throws IOException {
        byte[] bytes = name.matches("[A-Za-z0-9_.-]+") ? Data.bytesOrNull("/assets/" + name) : null;
        call.send(200, "image/png", bytes != null ? bytes : Data.bytes("/assets/placeholder.png"));
    }

    /**
     * The image resizer named in the metadata ("imageResizer"): checks the token, then serves the
     * source image when it is one of this server's assets, else the placeholder.
     */
    private void resizeImage(HttpCall call, Matcher m) throws IOException {
        String token = appGrid.metadataObject("imageResizer").get("token").getAsString();
        if (!token.equals(call.param("token"))) {
            call.error(403, "invalid_token", "unknown image token");
            return;
        }
        String src = call.param("src");
        String prefix = origin + "/assets/";
        if (src != null && src.startsWith(prefix)) {
            sendAsset(call, src.substring(prefix.length()));
        } else {
            sendAsset(call, "placeholder.png");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer stub = start(port);
        System.out.println(stub.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        Thread.currentThread().join();
    }
}
