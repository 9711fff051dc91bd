// Stand-in for the v7 media router's MediaRouteSelector (not served): the route control categories
// a screen is interested in.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouteSelector {

    public static final MediaRouteSelector EMPTY = new MediaRouteSelector(new ArrayList<String>());

    private final List<String> controlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = Collections.unmodifiableList(controlCategories);
    }

    public List<String> getControlCategories() {
        return controlCategories;
    }

    public boolean hasControlCategory(String category) {
        return controlCategories.contains(category);
    }

    public boolean isEmpty() {
        return controlCategories.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaRouteSelector && controlCategories.equals(((MediaRouteSelector) o).controlCategories);
    }

    @Override
    public int hashCode() {
        return controlCategories.hashCode();
    }

    public static final class Builder {
        private final List<String> controlCategories = new ArrayList<>();

        public Builder() {
        }

        public Builder(MediaRouteSelector selector) {
            // A null selector throws NullPointerException in this stub, where the library's
            // builder rejects it with IllegalArgumentException.
            controlCategories.addAll(selector.controlCategories);
        }

        public Builder addControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }
            if (!controlCategories.contains(category)) {
                controlCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(controlCategories));
        }
    }
}
