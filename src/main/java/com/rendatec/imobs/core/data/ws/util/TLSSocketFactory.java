/*
 * Wraps the socket factory of a given SSLContext so that each SSL socket it creates has only
 * TLSv1.1 and TLSv1.2 enabled. The constructor initialises the context and keeps its factory as
 * the delegate. Every createSocket overload forwards to the delegate and passes the result through
 * enableTLSOnSocket. Cipher-suite queries are forwarded unchanged.
 */
package com.rendatec.imobs.core.data.ws.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory {

    private javax.net.ssl.SSLSocketFactory delegate;

    /**
     * Calling init with three nulls makes the context use the installed default key managers,
     * trust managers and SecureRandom; the caller's context is changed in place, and a failure
     * surfaces as KeyManagementException.
     */
    public TLSSocketFactory(SSLContext context) throws KeyManagementException {
        context.init(null, null, null);

        // use default SSLSocketFactory in your application
        delegate = context.getSocketFactory();
    }

    private Socket enableTLSOnSocket(Socket socket) {
        // Null and non-SSL sockets pass through untouched; for SSL sockets the whole enabled list
        // is replaced, so any other protocol the delegate had enabled is switched off.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket)socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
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
    public Socket createSocket() throws IOException {
        return enableTLSOnSocket(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(host, port, localHost, localPort ));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an already connected socket s; autoClose decides whether closing the
            // SSL socket also closes s.
            return enableTLSOnSocket(delegate.createSocket(s, host, port, autoClose));
    }
}
