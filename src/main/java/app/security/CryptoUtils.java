/*
 * Keeps an AES-128 key at rest, wrapped by an RSA key pair in the Android KeyStore, and uses it
 * for AES-CBC encryption. loadAesKey creates and stores the wrapped key on first use, then unwraps
 * it with the private key. aesEncrypt takes the 16 raw bytes that loadAesKey returns. The wrapped
 * form lives in AccountPrefs under aesKeyKey.
 */
package app.security;

import android.content.Context;
import android.util.Base64;

import app.account.prefs.AccountPrefs;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * 随机生成密钥<b></b>
     * AES密钥："AES",128/192/256
     *
     * @param bit 长度
     */
    public static String generateAesKeyBase64(int bit) {
        try {
            // bit must be a size the AES generator accepts; otherwise the failure is rethrown
            // unchecked.
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            SecureRandom random = new SecureRandom();
            keygen.init(bit, random);
            SecretKey randomKey = keygen.generateKey();
            byte[] encoded = randomKey.getEncoded();
            return Base64.encodeToString(encoded, Base64.DEFAULT);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void storeEncryptedKey(Context context){
        try {
            KeyStoreHelper keyStoreHelper = new KeyStoreHelper(context);
            // 生成AES密钥
            String aesKeyBase64 = CryptoUtils.generateAesKeyBase64(128);
            // The RSA layer wraps the Base64 text, not the raw key bytes, so loadAesKey must
            // decode Base64 a second time after decrypting.
            byte[] aesKey = aesKeyBase64.getBytes("UTF-8");
            // 获取keystore中的公钥
            Certificate certificate = keyStoreHelper.keyStore.getCertificate("KEYSTORE_TP");
            PublicKey publicKey = certificate.getPublicKey();
            // 公钥加密AES Key，得到密钥密文
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedKey = cipher.doFinal(aesKey);
            String encryptedKeyString = Base64.encodeToString(encryptedKey, Base64.DEFAULT);
            // 保存到本地SharedPreferences中
            AccountPrefs prefs = AccountPrefs.getInstance(context);
            prefs.saveString(prefs.aesKeyKey, encryptedKeyString);
            prefs.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] loadAesKey(Context context){
        try {
            //读取aes密文
            AccountPrefs prefs = AccountPrefs.getInstance(context);
            String aesKeyCiphertext = prefs.prefs.getString(prefs.aesKeyKey, "");
            // Generates and saves a wrapped key only when none is stored, then re-reads the value
            // just written.
            if(aesKeyCiphertext.isEmpty()){
                CryptoUtils.storeEncryptedKey(context);
            }
            aesKeyCiphertext = prefs.prefs.getString(prefs.aesKeyKey, "");

            KeyStoreHelper keyStoreHelper = new KeyStoreHelper(context);
            //keyStore取出私钥
            PrivateKey privateKey = (PrivateKey) keyStoreHelper.keyStore.getKey("KEYSTORE_TP", null);
            //RSA解密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Undoes both layers: Base64 of the stored text, then RSA decryption back to the
            // Base64 key text, which is decoded again to raw bytes.
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(aesKeyCiphertext, Base64.DEFAULT));
            String aesKeyBase64 = new String(decryptedBytes, "UTF-8");
            return Base64.decode(aesKeyBase64, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null signals any failure, and aesEncrypt returns null for a null key.
        return null;
    }

    /**
     * AES加密字符串: a random IV for each call, returned as "iv:ciphertext", both in Base64.
     */
    public static String aesEncrypt(String content, byte[] key) throws Exception {

        if(key == null){
            return null;
        }
        // Only 16-byte keys, the AES-128 size storeEncryptedKey generates, are accepted; other
        // lengths return null instead of throwing.
        if (key.length != 16) {
            return null;
        }
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        // getBytes() uses the platform default charset. PKCS5 pads to the next 16-byte block: 5
        // bytes give 16, and 16 bytes give 32.
        byte[] encrypted = cipher.doFinal(content.getBytes());

        // Without padding, the 16-byte IV encodes to 22 characters; a 16-byte ciphertext also
        // gives 22, and a 32-byte one gives 43.
        return Base64.encodeToString(iv, Base64.NO_WRAP|Base64.NO_PADDING) + ":"
                + Base64.encodeToString(encrypted, Base64.NO_WRAP|Base64.NO_PADDING);
    }
}
