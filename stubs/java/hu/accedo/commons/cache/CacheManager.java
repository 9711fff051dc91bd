// Stand-in for hu.accedo.commons (the maker's library, not served): saves and loads cached objects by file name through FileCache.
package hu.accedo.commons.cache;

import android.content.Context;

public class CacheManager {

    public static void save(Context context, Object object, String fileName) {
        FileCache.write(context, fileName, object);
    }

    public static Object load(Context context, String fileName) {
        return FileCache.read(context, fileName);
    }
}
