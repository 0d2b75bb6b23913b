/*
 * Checks mutual TLS for the socket factory that AWSIotSslUtility builds from PEM files. A TLS 1.2
 * server, built from test resources, trusts the same CA and demands a client certificate. It
 * accepts one connection on a background thread and reports the client's subject. The client side
 * checks the server's subject, which shows that the factory both trusts the CA and presents its
 * own certificate.
 */
package com.zaldabex.user.awsutils;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

public class AWSIotSslUtilityTest {
  /**
   * Reads files from /tls on the test classpath; getResourceAsStream yields null for a missing
   * file.
   */
  private static InputStream tls(String name) {
    return AWSIotSslUtilityTest.class.getResourceAsStream("/tls/" + name);
  }

  /** A broker that trusts the same CA and demands a client certificate sees the client's certificate. */
  @Test
  public void socketFactoryPresentsTheClientCertificateAndTrustsTheCa() throws Exception {
    KeyStore serverKeys = KeyStore.getInstance("PKCS12");
    serverKeys.load(tls("server.p12"), "secret".toCharArray());
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(serverKeys, "secret".toCharArray());
    KeyStore serverTrust = KeyStore.getInstance("PKCS12");
    // Loading with null creates an empty key store, which must happen before setCertificateEntry
    // can add the CA.
    serverTrust.load(null, null);
    serverTrust.setCertificateEntry("ca", java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(tls("ca.pem")));
    TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trustManagers.init(serverTrust);
    SSLContext server = SSLContext.getInstance("TLSv1.2");
    server.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

    // Port 0 takes any free port, with a backlog of 1 on loopback only.
    try (SSLServerSocket listener = (SSLServerSocket) server.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // Without a client certificate, the server's handshake fails, and the future returns the
      // exception text instead of a name.
      listener.setNeedClientAuth(true);
      // accept blocks, so it runs on the common pool while this thread connects as the client.
      CompletableFuture<String> clientName = CompletableFuture.supplyAsync(() -> {
        try (SSLSocket peer = (SSLSocket) listener.accept()) {
          peer.startHandshake();
          return peer.getSession().getPeerPrincipal().getName();
        } catch (Exception e) {
          return e.toString();
        }
      });
      try (SSLSocket client = (SSLSocket) AWSIotSslUtility.getSocketFactory(tls("ca.pem"), tls("client.pem"),
          new InputStreamReader(tls("client-key.pem")), "secret").createSocket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
        // The client handshake completes only because the server thread is handshaking at the same
        // time.
        client.startHandshake();
        assertEquals("CN=localhost", client.getSession().getPeerPrincipal().getName());
        // get() waits for the server thread, so the server's view of the client is read only after
        // its handshake ends.
        assertEquals("CN=client", clientName.get());
      }
    }
  }
}
