/*
 * Socket factory that opens plain java.net sockets. In the four address-taking methods it first
 * sets a fixed TrafficStats tag on the calling thread, so the traffic of those sockets is counted
 * under that tag.
 */
package com.bralefen.network;

import android.net.TrafficStats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * A socket factory that tags the calling thread with
 * {@link TrafficStats#setThreadStatsTag(int)} before opening a connected {@link Socket}.
 */
public class DelegateSocketFactory extends SocketFactory {
    /**
     * String.hashCode is defined by the language, so the tag is the same on every run.
     */
    private static final int statsTag = "DelegateSocketFactory".hashCode();

    /**
     * Creates an unconnected socket and sets no tag.
     */
    public Socket createSocket() {
        return new Socket();
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // The tag stays on the thread after this returns, until something else sets or clears it.
        TrafficStats.setThreadStatsTag(statsTag);
        return new Socket(host,
                port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        TrafficStats.setThreadStatsTag(statsTag);
        return new Socket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress,
                               int localPort) throws IOException, UnknownHostException {
        TrafficStats.setThreadStatsTag(statsTag);
        return new Socket(host, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        TrafficStats.setThreadStatsTag(statsTag);
        return new Socket(address, port, localAddress, localPort);
    }
}
