/*
 * Opens the Android KeyStore and, once as recorded by a flag in AccountPrefs, creates the RSA key
 * pair under alias KEYSTORE_TP that CryptoUtils uses to wrap its AES key.
 */
package app.security;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.account.prefs.AccountPrefs;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper {
    public KeyStore keyStore;

    public KeyStoreHelper(Context context){
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) is required before the AndroidKeyStore can be queried.
            keyStore.load(null);
            AccountPrefs prefs = AccountPrefs.getInstance(context);
            // Creation is gated by the prefs flag, not by checking the keystore for the alias. The
            // flag is set only after createKeyPair returns without throwing.
            if(!prefs.isKeyStoreInit()){
                createKeyPair(context);
                prefs.setKeyStoreInit(true);
                prefs.commit();
            }
        } catch (Exception e) {
            // Errors are only printed. If key creation threw, the flag stays unset, so the next
            // construction tries again.
            e.printStackTrace();
        }
    }

    public void createKeyPair(Context context)throws Exception {
        // On API 23 and later, the encrypt/decrypt purposes and PKCS1 padding are declared here,
        // and the keystore permits only what is declared, matching CryptoUtils' cipher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            keyPairGenerator.initialize(
                new KeyGenParameterSpec.Builder("KEYSTORE_TP", KeyProperties.PURPOSE_ENCRYPT|KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build());
            keyPairGenerator.generateKeyPair();
        }else {
            // Android版本小于6.0
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR,30);
            // On older APIs, a self-signed certificate valid from now for 30 years, with serial
            // 10, backs the key pair.
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    // 证书的别名, 以后要从keyStore中取出相应的公钥
                    .setAlias("KEYSTORE_TP")
                    .setSubject(new X500Principal("CN=KEYSTORE_TP"))
                    .setSerialNumber(BigInteger.TEN)
                    // 证书有效期
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            kpg.initialize(spec);
            kpg.generateKeyPair();
        }
    }
}
