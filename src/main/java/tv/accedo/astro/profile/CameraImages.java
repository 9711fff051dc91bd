/*
 * Lists every image that the MediaStore reports on external storage and wraps each file path in an
 * ImageItem with no thumbnail. It also offers a lower-cased hash of a path, and the camera
 * directory and its hash are computed once when the class loads.
 */
package tv.accedo.astro.profile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.ArrayList;

public class CameraImages {

    public static final String cameraDirectory = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/Camera";
    public static final String cameraDirectoryHash = CameraImages.hashPath(cameraDirectory);
    public static ArrayList<ImageItem> queryImages(Context context) {


        ArrayList<ImageItem> items = new ArrayList<>();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] details = new String[] {
                MediaStore.Images.ImageColumns.DATA,
        };

        // Only the DATA column is requested, with no filter or sort order, so images from every
        // folder come back, not just the camera directory.
        Cursor cursor = context.getContentResolver().query(contentUri,
                details, null, null, null);

        int columnImagePath = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);


        while (cursor.moveToNext()) {

            Uri imageUri = Uri.parse(cursor.getString(columnImagePath));


                ImageItem item = new ImageItem(imageUri, null);
                items.add(item);


        }

        cursor.close();


        return items;

    }

    public static String hashPath(String path) {

        // Lower-casing first makes paths that differ only in case hash alike; the result is the
        // decimal text of String.hashCode, which may be negative.
        return String.valueOf(path.toLowerCase().hashCode());

    }
}
