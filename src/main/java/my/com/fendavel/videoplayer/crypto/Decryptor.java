/*
 * Decrypts byte data, either directly or from a raw response tied to a key id.
 */
package my.com.fendavel.videoplayer.crypto;

public interface Decryptor {

    byte[] decryptWithKey(String kid, byte[] rawResponse) throws Exception;

    byte[] decrypt(byte[] encryptedData) throws Exception;

}
