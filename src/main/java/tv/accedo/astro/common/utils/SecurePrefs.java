/*
 * Stores values in the private "astro_prefs" SharedPreferences as Base64 text encrypted with
 * PBEWithMD5AndDES. The key comes from a fixed character array and the salt from
 * AppUtils.getAndroidId, so reading back depends on the same device id. Strings, Gson-serialized
 * objects, booleans and longs all go through encrypt on write and decrypt on read. The preferences
 * handle, context and key chars are static and shared by every instance.
 */
package tv.accedo.astro.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class SecurePrefs {
    private static SharedPreferences prefs;
    private static SecurePrefs instance;
    private boolean enabled = true;

    private static Context appContext;
    private static char[] secretChars;

    /**
     * The constructor is public and overwrites the static fields, so creating another instance
     * redirects every instance to the new context.
     */
    public SecurePrefs(Context ctx) {
        prefs = ctx.getSharedPreferences("astro_prefs", Context.MODE_PRIVATE);
        secretChars = "android_id".toCharArray();
        appContext = ctx;
    }


    /**
     * Only the first call's context is used, and later contexts are ignored. There is no
     * synchronization, so the first call should come from one thread.
     */
    public static SecurePrefs getInstance(Context ctx) {
        if (instance == null) {
            // first init
            instance = new SecurePrefs(ctx);
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key gives null, which decrypt passes straight through.
        return decrypt( prefs.getString( key , null ) );
    }

    public void putString(String key, String val) {
        SharedPreferences.Editor edit = prefs.edit();
        if ( val != null ) {
            edit.putString(key, encrypt(val));
        } else {
            edit.remove(key);
        }
        // apply() writes asynchronously. putStringCommit below writes synchronously and reports
        // whether the write succeeded.
        edit.apply();
    }

    public boolean putStringCommit(String key, String val) {
        SharedPreferences.Editor edit = prefs.edit();
        if ( val != null ) {
            edit.putString(key,encrypt(val));
        } else {
            edit.remove(key);
        }
        return edit.commit();
    }

    private Gson createGson() {
        return new GsonBuilder().setLenient().create();
    }

    public void putObject(String key, Object object) {
        final Gson gson = createGson();
        final String s = gson.toJson(object);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, encrypt(s));
        edit.apply();
    }

    public <T> T getObject(String key, Class<T> clazz) {
        final Gson gson = createGson();
        final String s = decrypt( prefs.getString(key, null ));

        // An empty or missing value and JSON that Gson cannot parse both give null.
        if (!TextUtils.isEmpty(s)) {
            try {
                final T t = gson.fromJson(s, clazz);
                return t;
            } catch (final JsonSyntaxException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public long getLong(String key, long defValue) {
        try {
            String defVal = String.valueOf( defValue );
            String value = prefs.getString(key, defVal );

            // A missing key sends defValue through decrypt; a default of 0 comes back as "0"
            // unchanged and parses to 0. Any failure, including text that decrypt returned
            // undecrypted, is logged to Crashlytics and gives 0, not defValue.
            return Long.valueOf( decrypt( value ) );
        }catch ( Exception ex ){
            Crashlytics.logException( ex );
            return 0;
        }
    }

    public void putBoolean(String key, boolean val) {
        // The value is stored as the JSON string "1" or "0", quotes included, and only then
        // encrypted. The two boolean readers undo both steps.
        String boolStr = val==true?"1":"0";
        final Gson gson = createGson();
        String valString = gson.toJson( boolStr );
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, encrypt( valString ));
        edit.apply();
    }

    public boolean getBoolean(String key) {
        final Gson gson = createGson();

        // A missing key gives "0", which decrypt returns untouched because it is the integer zero.
        // Gson then reads "0" and the result is false.
        String defVal = "0";

        String val = String.valueOf( prefs.getString(key, defVal ) );
        val = decrypt( val );

        try {
            final String b = gson.fromJson(val, String.class);
            return b.equals("1");
        } catch (final JsonSyntaxException e) {
            return false;
        }
    }

    public boolean getBooleanDefaultTrue(String key) {
        final Gson gson = createGson();

        // The "1" default is not a zero integer, so decrypt attempts decryption on it. If that
        // throws, decrypt hands "1" back and the result is true.
        String defVal = "1";
        String val = String.valueOf( prefs.getString(key, defVal ) );

        val = decrypt( val );

        try {
            final String b = gson.fromJson(val, String.class);
            return b.equals("1")?true:false;
        } catch (final JsonSyntaxException e) {
            return false;
        }

    }

    private String encrypt(String input) {
        try {
            byte[] inputBytes = {};

            if ( null != input )
                inputBytes = input.getBytes("UTF-8");

            KeySpec keySpec = new PBEKeySpec(secretChars);
            // Key and cipher objects are rebuilt on every call. decrypt must use the same
            // algorithm, salt and 20-iteration count for the round trip to work.
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            String salt = AppUtils.getAndroidId(appContext);
            byte[] saltBytes = salt.getBytes("UTF-8");
            PBEParameterSpec paramSpec = new PBEParameterSpec(saltBytes, 20);

            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            byte[] cipherText = pbeCipher.doFinal(inputBytes);
            byte[] encoded = Base64.encode(cipherText, Base64.NO_WRAP);

            return new String(encoded, "UTF-8");
        } catch (Exception e) {
            // Encryption failures surface as unchecked exceptions from every put method.
            throw new RuntimeException(e);
        }
    }

    public String decrypt(String input) {
        if ( input == null ) return input;
        // The integer-zero string is returned as is, which is how the "0" defaults in getBoolean
        // and getLong skip decryption.
        if ( StringUtils.isInteger( input ) && Integer.valueOf( input ) == 0 ) return input;

        try {
            byte[] encoded = Base64.decode(input, Base64.DEFAULT);

            KeySpec keySpec = new PBEKeySpec(secretChars);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            String salt = AppUtils.getAndroidId(appContext);
            byte[] saltBytes = salt.getBytes("UTF-8");
            PBEParameterSpec paramSpec = new PBEParameterSpec(saltBytes, 20);

            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            byte[] plainText = pbeCipher.doFinal(encoded);

            return new String(plainText, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the raw input comes back, so callers can receive ciphertext, or a value
            // that was never encrypted, as if it were plaintext.
            return input;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
