/*
 * Static helpers for a token SDK that turn JSON arrays into notification handler objects, write
 * handler lists or key-value maps back out as JSON text, and handle the hybrid crypto for
 * payloads. deriveAesKey RSA-decrypts a wrapped AES key with the key store's private key and can
 * hash it with a seed. The resulting SecretKeySpec then feeds encryptAes and decryptAes, which
 * exchange Base64 text. The caller's security mode picks the cipher transformations and whether an
 * IV is used, so both directions need the same mode, key and IV. No state is kept between calls.
 */
package at.privatra.sdk.token;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

class BCTokenJsonUtil {

    /**
     * Each element gets a fresh handler from the no-arg constructor of handlerClass, filled
     * through handleNotification. Any failure is wrapped in TokenSdkException: invalid JSON, an
     * inaccessible constructor, or an exception thrown by a handler. The caller then gets no
     * partial list.
     */
    protected static <T extends NotificationHandler> LinkedList<T> parseJsonArray(Class<T> handlerClass, String json)
        throws TokenSdkException {
        try {
            LinkedList<T> notificationHandlers = new LinkedList<T>();

            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Elements are re-parsed from their string form, so a non-object element such as a
                // number throws and aborts the whole parse.
                JSONObject hJson = new JSONObject(array.get(i).toString());
                T handler = handlerClass.newInstance();

                handler.handleNotification(hJson);
                notificationHandlers.add(handler);
            }
            return notificationHandlers;
        } catch (Exception e) {
            throw new TokenSdkException("Failed to parse json array.", e);
        }
    }

    /**
     * With a null seed the key is exactly the RSA-decrypted bytes, so its length follows the
     * wrapped key. With a seed it is always a 32-byte SHA-256 digest.
     */
    protected static SecretKeySpec deriveAesKey(BCTokenSecureKeyStore secureKeyStorage, byte[] encAesKey, byte[] seed,
        BCSecurityMode securityMode)
        throws NoSuchPaddingException, NoSuchAlgorithmException, BCTokenSdkException, InvalidKeyException, IOException {
        Cipher pkcsCipher = Cipher.getInstance(securityMode.getRSATransformation());
        pkcsCipher.init(Cipher.DECRYPT_MODE, secureKeyStorage.getPrivateKey());

        // The stream is drained one byte at a time into boxed Bytes, then copied into a primitive
        // array of the same length.
        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encAesKey), pkcsCipher);
        ArrayList<Byte> values = new ArrayList<Byte>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }

        byte[] byteArray = new byte[values.size()];
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = values.get(i);
        }

        // derive aes-key
        if (seed != null) {
            MessageDigest digest;
            digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            digest.update(byteArray);
            // digest(seed) feeds the seed after the decrypted key bytes, so the key is SHA-256
            // over the key bytes followed by the seed.
            byteArray = digest.digest(seed);
        }
        return new SecretKeySpec(byteArray, "AES");
    }

    /**
     * Topics are appended as they are, without quotes or escaping, so topics a and b give [a,b].
     * An empty list gives [].
     */
    protected static <T extends NotificationHandler> String toJsonArray(LinkedList<T> data) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        boolean first = true;
        for (T item : data) {
            if (!first) {
                builder.append(",");
            } else {
                first = false;
            }
            builder.append(item.getTopic());
        }
        builder.append("]");
        return builder.toString();
    }

    /*
     * data will be automatically parsed to JSONObject
     * */
    protected static String toJsonObject(LinkedHashMap<String, BCJsonEntry> data) {
        // Keys are always escaped and quoted, and entries keep the insertion order of the
        // LinkedHashMap.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        boolean first = true;
        for (Map.Entry<String, BCJsonEntry> item : data.entrySet()) {
            if (!first) {
                builder.append(",");
            } else {
                first = false;
            }
            builder.append("\"");
            builder.append(escapeJson(item.getKey()));
            builder.append("\"");
            builder.append(":");
            BCJsonEntry json = item.getValue();
            // String entries are quoted and escaped, while object entries go in verbatim as raw
            // JSON. A null value gets no quotes, and StringBuilder writes null, so key k gives
            // {"k":null}.
            if (!json.isObject() && json.getValue() != null) {
                builder.append("\"");
            }
            builder.append(json.isObject() ? json.getValue() : escapeJson(json.getValue()));
            if (!json.isObject() && json.getValue() != null) {
                builder.append("\"");
            }
        }
        builder.append("}");
        return builder.toString();
    }

    private static String escapeJson(String s) {
        if (s == null) {
            return null;
        }
        // quote adds surrounding double quotes and escapes the content, and substring strips those
        // quotes again: a"b becomes "a\"b", which becomes a\"b.
        String quoted = JSONObject.quote(s);
        return quoted.substring(1, quoted.length() - 1);
    }

    protected static String encryptAes(SecretKeySpec secretKeySpec, byte[] input, BCSecurityMode securityMode, byte[] iv)
        throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException,
        BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance(securityMode.getAESTransformation());
        // Only the CBC mode reads iv; every other mode ignores the argument.
        if (securityMode == BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING) {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        }
        byte[] result = cipher.doFinal(input);
        // NO_WRAP yields single-line Base64, matching the flags decryptAes decodes with.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    protected static byte[] decryptAes(SecretKeySpec secretKeySpec, String data, BCSecurityMode securityMode, byte[] iv)
        throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException,
        BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        // data must be Base64 as produced by encryptAes, and in CBC mode iv must equal the one
        // used for encryption.
        byte[] decodedData = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(securityMode.getAESTransformation());
        if (securityMode == BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING) {
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        } else {
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        }
        return cipher.doFinal(decodedData);
    }

    /**
     * Holds a value plus a flag telling toJsonObject whether to embed it as raw JSON or as an
     * escaped string. The one-argument constructor means string.
     */
    protected static class BCJsonEntry {

        private boolean object;
        private String value;

        protected BCJsonEntry(String value) {
            this.value = value;
            object = false;
        }

        protected BCJsonEntry(String value, boolean object) {
            this.value = value;
            this.object = object;
        }

        public String getValue() {
            return value;
        }

        public boolean isObject() {
            return object;
        }
    }
}
