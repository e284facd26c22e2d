/*
 * Wraps the platform's default X509 trust manager, looked up once at construction, and forwards
 * every client and server chain check to it. When no default X509 manager can be obtained, both
 * checks throw CertificateException and the accepted-issuer list is empty. Connections then fail
 * instead of going through without a check.
 */
package com.welvaren.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class PermissiveTrustManager implements X509TrustManager {

    final LenientSslSocketFactory host;

    // 系统默认的证书校验
    private final X509TrustManager systemTrustManager;

    PermissiveTrustManager(LenientSslSocketFactory host) {
        this.host = host;
        this.systemTrustManager = findSystemTrustManager();
    }

    /**
     * Initializing with a null KeyStore makes the factory use the system's default CA store. The
     * first X509TrustManager it returns is taken; null comes back when none exists or the default
     * algorithm is unavailable.
     */
    private static X509TrustManager findSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain,
                                   String authType) throws CertificateException {
        // Without a system manager every client chain is rejected.
        if (systemTrustManager == null) {
            throw new CertificateException("no system trust manager");
        }
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
                                   String authType) throws CertificateException {
        // Same rule for server chains: no system manager means every server chain is refused.
        if (systemTrustManager == null) {
            throw new CertificateException("no system trust manager");
        }
        systemTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (systemTrustManager == null) {
            // The X509TrustManager contract expects a non-null array, so an empty one is returned
            // when no system manager exists.
            return new X509Certificate[0];
        }
        return systemTrustManager.getAcceptedIssuers();
    }
}
