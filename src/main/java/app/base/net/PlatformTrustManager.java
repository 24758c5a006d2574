/*
 * An X509TrustManager that forwards client checks, server checks and the issuer list to the first
 * X509TrustManager that the default TrustManagerFactory yields. The delegate is looked up once per
 * instance, when the field is initialised. A lookup failure therefore surfaces as an
 * IllegalStateException from the constructor.
 */
package app.base.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PlatformTrustManager implements X509TrustManager {

    // Certificate checks are handed to the platform's default trust manager
    private final X509TrustManager platformTrustManager = loadPlatformTrustManager();

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }

    private static X509TrustManager loadPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // A factory may return managers of several kinds; the first X509 one is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when the factory returned no X509TrustManager at all.
        throw new IllegalStateException("No X509TrustManager available");
    }
}
