// Local stand-in for the app's servers, used only by tests and the start command:
// reads the stored data files from the classpath, with "{{stub}}" replaced by this server's address.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class Data {

    /** Written in the data files wherever a URL must point back at the stub server. */
    static final String PLACEHOLDER = "{{stub}}";

    private final String origin;

    /** @param origin scheme, host and port without a trailing slash, e.g. http://127.0.0.1:4242 */
    Data(String origin) {
        this.origin = origin;
    }

    /** A JSON data file; a top-level "_comment" (the files' heading) is left out. */
    JsonElement json(String resource) {
        JsonElement json = new JsonParser().parse(text(resource));
        if (json.isJsonObject()) json.getAsJsonObject().remove("_comment");
        return json;
    }

    String text(String resource) {
        return new String(bytes(resource), StandardCharsets.UTF_8).replace(PLACEHOLDER, origin);
    }

    /** Raw bytes of a resource, or null when there is none. */
    static byte[] bytesOrNull(String resource) {
        try (InputStream in = Data.class.getResourceAsStream(resource)) {
            return in == null ? null : HttpCall.readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] bytes(String resource) {
        byte[] bytes = bytesOrNull(resource);
        if (bytes == null) {
            throw new IllegalStateException("stub data missing from classpath: " + resource);
        }
        return bytes;
    }
}
