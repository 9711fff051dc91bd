/*
 * A filter as a parameter key plus its possible values, each with an enabled flag, title id, query
 * and key. Only getters exist.
 */
package tv.accedo.astro.common.model.appgrid;

import java.util.List;

public class Filter {


    private String paramKey;
    private List<FilterValue> values;

    public String getParamKey() {
        return paramKey;
    }

    public List<FilterValue> getValues() {
        return values;
    }

    /**
     * Declared as a non-static inner class, so every FilterValue holds a reference to its
     * enclosing Filter.
     */
    public class FilterValue {
        private boolean enable;
        private String titleId;
        private String query;
        private String key;

        public boolean isEnable() {
            return enable;
        }

        public String getTitleId() {
            return titleId;
        }

        public String getQuery() {
            return query;
        }

        public String getKey() {
            return key;
        }


    }
}
