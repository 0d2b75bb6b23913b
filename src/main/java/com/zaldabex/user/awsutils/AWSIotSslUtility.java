/*
 * Builds a TLS socket factory for mutual authentication. One call reads the CA and client
 * certificates, opens the PEM private key, and loads them into two in-memory key stores. The trust
 * store checks the server against the CA alone, and the key store presents the client certificate
 * with its key.
 */
package com.zaldabex.user.awsutils;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

import java.io.InputStream;
import java.io.Reader;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** TLS for the MQTT broker: trusts the given CA and presents the client certificate and its PEM private key. */
public class AWSIotSslUtility {
  /**
   * Each stream is read once, and the reader is closed here. The password must not be null even
   * for an unencrypted key, because it also protects the key entry and the key manager.
   */
  public static SSLSocketFactory getSocketFactory(InputStream caCrtFile, InputStream crtFile, Reader keyFile, String password) throws Exception {
    // A fresh BouncyCastle provider is passed to each decryptor and converter. It is not
    // registered globally.
    Provider bouncyCastle = new BouncyCastleProvider();
    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
    Certificate caCert = certificateFactory.generateCertificate(caCrtFile);
    Certificate cert = certificateFactory.generateCertificate(crtFile);

    // An encrypted key (traditional or PKCS#8) opens with the password.
    Object pem;
    // Only the first PEM object is read, so the key must come first in the file.
    try (PEMParser parser = new PEMParser(keyFile)) {
      pem = parser.readObject();
    }
    if (pem instanceof PEMEncryptedKeyPair) {
      pem = ((PEMEncryptedKeyPair) pem).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(bouncyCastle).build(password.toCharArray()));
    } else if (pem instanceof PKCS8EncryptedPrivateKeyInfo) {
      pem = ((PKCS8EncryptedPrivateKeyInfo) pem).decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(bouncyCastle).build(password.toCharArray()));
    }
    // A traditional key pair, whether it was decrypted above or came in plain, is reduced to its
    // PrivateKeyInfo. An unencrypted PKCS#8 key is already in that form and passes straight
    // through.
    if (pem instanceof PEMKeyPair) {
      pem = ((PEMKeyPair) pem).getPrivateKeyInfo();
    }
    // Any other PEM object, such as a certificate, fails this cast with ClassCastException.
    PrivateKey key = new JcaPEMKeyConverter().setProvider(bouncyCastle).getPrivateKey((PrivateKeyInfo) pem);

    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
    // load(null, null) creates an empty key store. Without it, setting an entry throws
    // KeyStoreException.
    trustStore.load(null, null);
    trustStore.setCertificateEntry("ca-certificate", caCert);
    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trustManagerFactory.init(trustStore);

    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
    keyStore.load(null, null);
    keyStore.setKeyEntry("private-key", key, password.toCharArray(), new Certificate[]{cert});
    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagerFactory.init(keyStore, password.toCharArray());

    SSLContext context = SSLContext.getInstance("TLSv1.2");
    context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
    return context.getSocketFactory();
  }
}
