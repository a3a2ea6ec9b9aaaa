/*
 * Builds one shared Apache HTTP client for HTTPS. Its TLS sockets check the server's certificate
 * chain against the platform's default trust store and then check the host name. getInstance hands
 * out a lazily created builder, and getBelieverHttpsClient creates the client on its first call
 * and returns the same one afterwards. The client registers a plain scheme on port 80 and an https
 * scheme on port 443 backed by Naive_SSLSocketFactory, which wraps a TLS context set up with
 * SystemTrustManager.
 */
package com.evtanix.plat.android.net.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpsClientBuilder {
    private static HttpsClientBuilder instance;
    /**
     * Created once under the builder's lock and then reused by every caller.
     */
    private DefaultHttpClient httpsClient = null;

    /** Checks certificates against the platform's default trust store. */
    static class SystemTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;

        /**
         * Initialising the factory with a null KeyStore loads the platform's default trusted
         * certificates. The first X509TrustManager found is kept, and construction fails with
         * KeyStoreException if there is none.
         */
        private SystemTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new KeyStoreException("No X509TrustManager available");
            }
            this.delegate = found;
        }

        @Override // javax.net.ssl.X509TrustManager
        public X509Certificate[] getAcceptedIssuers() {
            return this.delegate.getAcceptedIssuers();
        }

        @Override // javax.net.ssl.X509TrustManager
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The delegate throws CertificateException when the chain does not lead to a trusted
            // issuer, which fails the TLS handshake.
            this.delegate.checkServerTrusted(chain, authType);
        }

        @Override // javax.net.ssl.X509TrustManager
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            this.delegate.checkClientTrusted(chain, authType);
        }
    }

    public static HttpsClientBuilder getInstance() {
        // Created on the first call and returned on every later one.
        if (instance == null) {
            instance = new HttpsClientBuilder();
        }
        return instance;
    }

    public synchronized DefaultHttpClient getBelieverHttpsClient() {
        if (this.httpsClient == null) {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // If the TLS factory cannot be built, the exception is only printed, and the client is
            // still built and cached without an https scheme.
            try {
                schemeRegistry.register(new Scheme("https", new Naive_SSLSocketFactory(), 443));
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e2) {
                e2.printStackTrace();
            } catch (NoSuchAlgorithmException e3) {
                e3.printStackTrace();
            } catch (KeyStoreException e4) {
                e4.printStackTrace();
            }
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);
            // A thread-safe connection manager lets the pool's threads share this single client at
            // the same time. Connect and read timeouts are 20 s each.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
            this.httpsClient = new DefaultHttpClient(ccm, params);
        }
        return this.httpsClient;
    }

    public static class Naive_SSLSocketFactory extends SSLSocketFactory {
        protected SSLContext Cur_SSL_Context;

        public Naive_SSLSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
            // The superclass is built with a null trust store, but sockets come from
            // Cur_SSL_Context, whose only trust manager is SystemTrustManager.
            super((KeyStore) null);
            this.Cur_SSL_Context = SSLContext.getInstance("TLS");
            this.Cur_SSL_Context.init(null, new TrustManager[]{new SystemTrustManager()}, null);
        }

        @Override // org.apache.http.conn.ssl.SSLSocketFactory
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an already connected socket, then checks the certificate against
            // host with the inherited verifier. The verifier throws on a mismatch, so the socket
            // is not returned.
            SSLSocket sslSocket = (SSLSocket) this.Cur_SSL_Context.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override // org.apache.http.conn.ssl.SSLSocketFactory
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same TLS context for the HTTP library to
            // connect.
            return this.Cur_SSL_Context.getSocketFactory().createSocket();
        }
    }
}
