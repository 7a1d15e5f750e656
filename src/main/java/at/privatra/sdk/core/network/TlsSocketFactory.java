/*
 * Wraps the socket factory of a newly initialised TLS SSLContext and limits every socket it
 * creates to TLSv1.2 only. The host-name overloads and the layered overload call the delegate and
 * then narrow the protocol list. Cipher suites come straight from the delegate. Both InetAddress
 * overloads refuse with IOException.
 */
package at.privatra.sdk.core.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

class TlsSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    public TlsSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        // trustManagers and random are passed on. Where either is null, the context uses the
        // platform default trust managers or default SecureRandom.
        sslcontext.init(keyManagers, trustManagers, random);
        delegate = sslcontext.getSocketFactory();
    }

    /**
     * setEnabledProtocols replaces the whole list, so both older and newer protocol versions are
     * disabled on the socket. Non-SSL sockets pass through unchanged.
     */
    private Socket enableTls12(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s, as when tunnelling through a proxy.
        // autoClose decides whether closing the TLS socket also closes s.
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // Callers that hold only an InetAddress cannot use this factory and must pass a host name
        // instead.
        throw new IOException("NOT SUPPORTED");
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        throw new IOException("NOT SUPPORTED");
    }
}
