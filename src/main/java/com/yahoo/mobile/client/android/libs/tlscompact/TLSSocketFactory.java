/*
 * Wraps another SSLSocketFactory so that each socket it creates has its enabled protocols replaced
 * by whichever of TLS 1.1, 1.2 and 1.3 the socket supports. All five createSocket overloads pass
 * their arguments straight to the delegate and then run the result through enableTlsVersions.
 * Cipher-suite queries go to the delegate unchanged. Because the enabled list is replaced rather
 * than extended, older protocols such as TLS 1.0 stop being offered whenever at least one of the
 * three newer versions is supported.
 */
package com.yahoo.mobile.client.android.libs.tlscompact;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.TlsVersion;

/**
 * A SSLSocketFactory that enables TLS 1.1, 1.2 and 1.3 where the socket supports them.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TLSSocketFactory extends SSLSocketFactory {

    @NonNull
    private final SSLSocketFactory delegate;

    public TLSSocketFactory(@NonNull final SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Sockets that are not SSLSockets come back untouched. Example: supported protocols {SSLv3,
     * TLSv1, TLSv1.1, TLSv1.2} give an enabled list of {TLSv1.1, TLSv1.2}, kept in the order the
     * socket reports them.
     */
    private Socket enableTlsVersions(final Socket socket) {
        if (socket instanceof SSLSocket) {
            final SSLSocket sslSocket = (SSLSocket) socket;
            final ArrayList<String> enabledProtocols = new ArrayList<>();
            for (final String supportedProtocol : sslSocket.getSupportedProtocols()) {
                if (TlsVersion.TLS_1_1.javaName().equals(supportedProtocol)) {
                    enabledProtocols.add(TlsVersion.TLS_1_1.javaName());
                }
                if (TlsVersion.TLS_1_2.javaName().equals(supportedProtocol)) {
                    enabledProtocols.add(TlsVersion.TLS_1_2.javaName());
                }
                if (TlsVersion.TLS_1_3.javaName().equals(supportedProtocol)) {
                    enabledProtocols.add(TlsVersion.TLS_1_3.javaName());
                }
            }
            // If none of the three versions is supported, the socket keeps the protocols it
            // already had enabled instead of being given an empty list.
            if (enabledProtocols.size() > 0) {
                sslSocket.setEnabledProtocols(enabledProtocols.toArray(new String[enabledProtocols.size()]));
            }
        }
        return socket;
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose)
                                                                                                  throws IOException {
        // This overload layers TLS over an already connected socket; autoClose decides whether
        // closing the TLS socket also closes that underlying one.
        Socket createdSocket = delegate.createSocket(socket, host, port, autoClose);
        createdSocket = enableTlsVersions(createdSocket);
        return createdSocket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are neither filtered nor reordered; only the protocol versions change.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        // Each overload returns the same socket object the delegate made, with only its enabled
        // protocols changed.
        Socket createdSocket = delegate.createSocket(host, port);
        createdSocket = enableTlsVersions(createdSocket);
        return createdSocket;
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort)
                                                                                                                      throws IOException {
        Socket createdSocket = delegate.createSocket(host, port, localAddress, localPort);
        createdSocket = enableTlsVersions(createdSocket);
        return createdSocket;
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        Socket createdSocket = delegate.createSocket(host, port);
        createdSocket = enableTlsVersions(createdSocket);
        return createdSocket;
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress,
            final int localPort) throws IOException {
        Socket createdSocket = delegate.createSocket(address, port, localAddress, localPort);
        createdSocket = enableTlsVersions(createdSocket);
        return createdSocket;
    }
}
