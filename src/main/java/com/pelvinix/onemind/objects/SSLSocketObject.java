package com.pelvinix.onemind.objects;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SSLSocketObject {

    public static SSLSocketFactory createSslSocketFactory() throws Exception {
        // Certificates are checked by the platform's default trust managers (the system's CAs).
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);


        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        return sslSocketFactory; // This gives the ssl socket factory for urls whose certificate is
        //  signed by a Trusted Authority.
    }

}
