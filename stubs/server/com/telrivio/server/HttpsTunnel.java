/*
 * The https part of the backend stand-in. The JVM's https.proxyHost/https.proxyPort point at a small CONNECT proxy
 * on 127.0.0.1, which leads each tunnel to an HttpsServer of the stand-in's own on 127.0.0.1 with the backend's
 * handler, so the app's https URLs (truth.chatapp.example, member.chatapp.example) stay as they are. The server's
 * certificate is the one in stubs/server/https.p12 (made with keytool for those hosts); the host JVM trusts it.
 */
package com.telrivio.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpsTunnel {

    public static final String KEYSTORE = "stubs/server/https.p12";
    private static final char[] PASSWORD = "telrivio".toCharArray();

    private final HttpsServer https;
    private final ServerSocket proxy;

    /** Starts the https server and the proxy, points the JVM's https proxy at it and trusts its certificate. */
    static HttpsTunnel start(HttpHandler handler) throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(KEYSTORE);
            try {
                keys.load(in, PASSWORD);
            } finally {
                in.close();
            }
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("backend", keys.getCertificate("backend"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            return new HttpsTunnel(handler, ssl);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private HttpsTunnel(HttpHandler handler, SSLContext ssl) throws IOException {
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        connect(proxy.accept());
                    }
                } catch (IOException closed) {
                    // stop() closed the proxy
                }
            }
        }, "https-proxy");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    public void stop() {
        https.stop(0);
        close(proxy);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Takes the client's CONNECT, whatever host it names, and joins it to the https server. */
    private void connect(final Socket client) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = client.getInputStream();
                    StringBuilder head = new StringBuilder();
                    for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) {
                        head.append((char) c);
                    }
                    OutputStream out = client.getOutputStream();
                    if (!head.toString().startsWith("CONNECT ")) {
                        out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        close(client);
                        return;
                    }
                    // The host and port named in the CONNECT line are ignored, so every tunnel
                    // leads to the local https server, whereas a standard HTTP CONNECT proxy opens
                    // its tunnel to the host and port that the request names.
                    Socket server = new Socket("127.0.0.1", https.getAddress().getPort());
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    pipe(server, client);
                    pipe(client, server);
                } catch (IOException e) {
                    close(client);
                }
            }
        }, "https-tunnel");
        t.setDaemon(true);
        t.start();
    }

    private static void pipe(final Socket from, final Socket to) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) >= 0; ) {
                        out.write(b, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                    // the other side went away
                } finally {
                    close(from);
                    close(to);
                }
            }
        }, "https-pipe");
        t.setDaemon(true);
        t.start();
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
