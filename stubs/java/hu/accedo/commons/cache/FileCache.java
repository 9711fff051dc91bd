// Stand-in for hu.accedo.commons (the maker's library, not served): serializes objects to named files in an app folder of its own and reads them back
// (not the cache dir, whose files the player's SimpleCache deletes when it opens).
package hu.accedo.commons.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import hu.accedo.commons.logging.Logger;

public class FileCache {

    private static File file(Context context, String name) {
        return new File(context.getDir("filecache", Context.MODE_PRIVATE), name);
    }

    /**
     * Writes the object (it must be Serializable) under the given name; returns false on failure.
     */
    public static synchronized boolean write(Context context, String name, Object object) {
        File target = file(context, name);
        File temp = new File(target.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(object);
        } catch (Exception e) {
            Logger.log(e);
            temp.delete();
            return false;
        }
        return temp.renameTo(target);
    }

    /**
     * Returns the object stored under the given name, or null when there is none or it can't be read.
     */
    public static synchronized Object read(Context context, String name) {
        File source = file(context, name);
        if (!source.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(source))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }
}
