/*
 * Supplies an Apache HttpClient SSL socket factory whose sockets come from its own TLS SSLContext.
 * Certificate trust is decided by PermissiveTrustManager and host names are checked by the
 * browser-compatible verifier. One lazily created instance is shared, and the superclass receives
 * a key store loaded once in the static block.
 */
package com.welvaren.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class LenientSslSocketFactory extends SSLSocketFactory {
    private static LenientSslSocketFactory instance = null;
    /**
     * Loading with a null stream yields an empty store; if loading throws, the field may hold an
     * unloaded store or stay null.
     */
    private static KeyStore keyStore = null;


    static {
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
        } catch (Throwable t) {

        }
    }

    /**
     * This initializer runs before the constructor body, so the context exists when init is
     * called. A missing TLS provider makes construction throw.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    private LenientSslSocketFactory()
            throws NoSuchAlgorithmException,
            KeyManagementException,
            KeyStoreException,
            UnrecoverableKeyException {
        super(keyStore);

        // The platform's default key managers, and trust decided by PermissiveTrustManager.
        sslContext.init(null, new TrustManager[]{new PermissiveTrustManager(this)}, null);
        setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }

    /**
     * Returns null if construction threw, and construction is attempted again on the next call.
     */
    public static LenientSslSocketFactory getInstance() {
        if (instance == null) {
            try {
                instance = new LenientSslSocketFactory();
            } catch (Throwable t) {
            }
        }

        return instance;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket from this factory's own context rather than from the
        // superclass's.
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Layers TLS over an existing socket and checks the host name against the peer before
     * returning. A mismatch makes verify throw an IOException, so the caller gets no socket.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }
}
