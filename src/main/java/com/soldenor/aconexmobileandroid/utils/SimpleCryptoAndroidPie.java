package com.soldenor.aconexmobileandroid.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.soldenor.aconexmobileandroid.SoldenorApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption / decryption with a password derived key.
 * Salt and IV are kept in files in the app's private storage.
 */
public class SimpleCryptoAndroidPie {

    private static final String TAG = SimpleCryptoAndroidPie.class.getSimpleName();
    /**
     * This constant is used for encryption / decryption key.
     */
    public static final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    /**
     * 32 bytes gives a 256-bit AES key. The same size is used for the salt.
     */
    private static final int KEY_SIZE = 32;
    /**
     * 16 bytes is the AES block size, which is the IV length CBC requires.
     */
    private static final int IV_SIZE = 16;

    /**
     * Encrypts the plain text and returns it Base64 encoded.
     *
     * @param password  password the key is derived from
     * @param plainText text to encrypt
     * @return Base64 encoded cipher text
     * @throws Exception if encryption fails
     */
    public String encrypt(String password, String plainText) throws Exception {
        // The key is derived again on every call. The same password and the same salt file always
        // give the same key.
        SecretKey key = deriveKeySecurely(password, KEY_SIZE);

        // getBytes and new String use the platform default charset, so encrypt and decrypt must
        // run with the same default.
        byte[] encryptedText = encryptData(plainText.getBytes(), retrieveIv(), key);

        // NO_WRAP produces one line with no newlines. decrypt decodes with the same flag.
        return Base64.encodeToString(encryptedText, Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 encoded cipher text.
     *
     * @param password   password the key is derived from
     * @param cipherText Base64 encoded cipher text
     * @return decrypted text
     * @throws Exception if decryption fails
     */
    public String decrypt(String password, String cipherText) throws Exception {
        SecretKey key = deriveKeySecurely(password, KEY_SIZE);

        byte[] encryptedText = Base64.decode(cipherText, Base64.NO_WRAP);

        // This reads the same iv file encrypt used. If the iv or salt file is removed, new random
        // values are stored and earlier cipher text no longer decrypts.
        byte[] bytes = decryptData(encryptedText, retrieveIv(), key);

        return new String(bytes);
    }

    /**
     * Derives an AES key from the password with PBKDF2.
     *
     * @param password     password the key is derived from
     * @param keySizeBytes key length in bytes
     * @return AES key
     */
    private SecretKey deriveKeySecurely(String password, int keySizeBytes){
        // Uses 100 iterations. The key length is given in bits: 32 * 8 = 256.
        PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), retrieveSalt(), 100, keySizeBytes * 8);
        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] secretKey = secretKeyFactory.generateSecret(pbeKeySpec).getEncoded();
            return new SecretKeySpec(secretKey, "AES");
        } catch (Exception e) {
            // Checked exceptions from the key factory reach the caller unchecked.
            throw new RuntimeException("Deal with exceptions properly!", e);
        }
    }

    private static byte[] encryptData(byte[] bytes, byte[] iv, SecretKey secretKey) throws Exception {
        Cipher cipher;
        // PKCS7 padding rounds the output up to the next multiple of 16 bytes. For example, 20
        // bytes of plain text become 32.
        cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return cipher.doFinal(bytes);
    }

    private static byte[] decryptData(byte[] bytes, byte[] iv, SecretKey secretKey) throws Exception {
        Cipher cipher;
        cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return cipher.doFinal(bytes);
    }

    private byte[] retrieveIv() {
        byte[] iv = new byte[IV_SIZE];
        readFromFileOrCreateRandom("iv", iv) ;
        return iv;
    }

    private byte[] retrieveSalt() {
        byte[] salt = new byte[KEY_SIZE];
        readFromFileOrCreateRandom("salt", salt) ;
        return salt;
    }

    //Read bytes from file or create new sequence of bytes and write them to a file
    private void readFromFileOrCreateRandom(String filename, byte[] bytes) {
        // The first call creates and stores the value, and later calls reuse it. This keeps the
        // key and IV stable across calls and app restarts.
        if(fileExists(filename)) {
            readBytesFromFile(filename, bytes);
        } else {
            new SecureRandom().nextBytes(bytes);
            writeToFile(filename, bytes);
        }
    }

    private boolean fileExists(String filename) {
        boolean result = false;
        try {
            File file = new File(SoldenorApp.getContext().getFilesDir(), filename);
            result = file.exists();
        } catch (NullPointerException e) {
            Log.e(TAG, "Unable open file: NullPointerException");
        }
        return result;
    }

    private void removeFile(String filename) {
        try {
            File file = new File(SoldenorApp.getContext().getFilesDir(), filename);
            file.delete();
        } catch (NullPointerException e) {
            Log.e(TAG, "Unable open file: NullPointerException");
        }
    }

    private void writeToFile(String filename, byte[] bytes) {
        try (FileOutputStream fos = SoldenorApp.getContext().openFileOutput(filename, Context.MODE_PRIVATE)) {
            fos.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "Unable open file: IOException");
        } catch (NullPointerException e) {
            Log.e(TAG, "Unable open file: NullPointerException");
        }
    }

    private void readBytesFromFile(String filename, byte[] bytes) {
        FileInputStream fis = null;
        try {
            fis = SoldenorApp.getContext().openFileInput(filename);
            int bytesRead = 0;
            // read may return fewer bytes than asked for, so the loop repeats until the buffer is
            // full or the stream ends. A short file leaves the rest of the buffer unchanged.
            while (bytesRead < bytes.length) {
                int ret = fis.read(bytes, bytesRead, bytes.length - bytesRead);
                if (ret <= 0) {
                    Log.e(TAG, "Couldn't read from " + filename);
                    break;
                }
                bytesRead += ret;
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable open file: IOException");
        } catch (NullPointerException e) {
            Log.e(TAG, "Unable open file: NullPointerException");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(TAG, "Unable close file: IOException");
                }
            }
        }
    }

}
