/*
 * Wraps another SSLSocketFactory so that the sockets it creates have TLSv1.1 and TLSv1.2 enabled.
 * Each createSocket overload forwards its arguments to the delegate and passes the result through
 * enableTls, while the cipher-suite queries return the delegate's answers unchanged.
 * HttpClientFactory installs it only on API 19 builders.
 */
package tv.accedo.astro.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS v1.2 Support
 */
public class Tls12SocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory delegate)
        throws KeyManagementException, NoSuchAlgorithmException {
        this.delegate = delegate;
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
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
        throws IOException {
        // OkHttp creates its TLS sockets through this overload, wrapping a plain socket it has
        // already connected.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
        throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
        int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTls(Socket socket) {
        // The enabled list is replaced, not extended, so older protocols such as TLSv1 are
        // switched off on these sockets; plain sockets and null pass through unchanged.
        if (socket != null && (socket instanceof SSLSocket) && supportsTls((SSLSocket) socket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
        }

        return socket;
    }

    private static boolean supportsTls(SSLSocket socket) {
        // Returns true if either protocol appears; for a supported list of SSLv3, TLSv1, TLSv1.1
        // and TLSv1.2 the loop returns true at TLSv1.1.
        String[] supportedProtocols = socket.getSupportedProtocols();
        for (String protocol : supportedProtocols) {
            if (protocol.equals("TLSv1.1") || protocol.equals("TLSv1.2")) {
                return true;
            }
        }

        return false;
    }
}
