/*
 * Builds an SSLContext for HTTPS sockets and caches it in one shared instance.
 * getSSLSocketFactory(String) picks a raw resource by URL. getSSLSocketFactory(int) and
 * getSSLContext(int) map that resource id to the cached context and rebuild it only when the id
 * changes. The five-argument getSSLContext does the actual KeyStore, key manager and trust manager
 * setup. An id of -1 means no resource: the store loads empty and the platform's default trust
 * applies.
 */
package com.fenrevex.zerodiners.utils.network;

import android.content.Context;

import com.fenrevex.zerodiners.ZeroDinersApplication;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpsHelper {

    /**
     * Raw resource id behind mSSLContext; -1 stands for no key store file.
     */
    private int                mRawId            = -1;
    private final String       KEY_STORE_PASSWORD;
    private final String       PROTOCOL;
    private final String       KEY_MANAGER;
    private final String       TRUST_MANAGER;

    private static HttpsHelper mInstance         = null;

    /**
     * Reused while callers ask for the same id as mRawId; guarded by the synchronized
     * getSSLContext(int).
     */
    private SSLContext         mSSLContext;

    private HttpsHelper() {

        // 这个是证书的密码
        KEY_STORE_PASSWORD = null;
        // These names go unchanged to SSLContext.getInstance and to the key and trust manager
        // factories.
        PROTOCOL = "TLS";
        KEY_MANAGER = "X509";
        TRUST_MANAGER = "X509";
    }

    public static synchronized HttpsHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HttpsHelper();
        }
        return mInstance;
    }

    /**
     * Builds an SSLContext from the given key store stream; returns null on failure.
     */
    public SSLContext getSSLContext(String trustManagerAlgorithm, String kmfAlgorithm, String protocol, InputStream is, String password) {
        // Stays null if any step throws, so null is the failure result.
        SSLContext sslContext = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A null stream makes KeyStore.load create an empty store, and the trust managers then
            // use the platform's trusted certificates. A null password loads the store without an
            // integrity check.
            trustStore.load(is, (null == password ? null : password.toCharArray()));
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(trustManagerAlgorithm);
            trustManagerFactory.init(null == is ? null : trustStore);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(kmfAlgorithm);
            // The same store supplies client keys; an empty store offers none.
            keyManagerFactory.init(trustStore, null == password ? null : password.toCharArray());
            sslContext = SSLContext.getInstance(protocol);
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    public synchronized SSLContext getSSLContext(int resourceId) {
        // Rebuilds when nothing is cached or the id changed: ids 5, 5, -1 build on the first and
        // third calls only. A failed build leaves null, so the next call retries.
        if (null == mSSLContext || mRawId != resourceId) {
            mRawId = resourceId;
            mSSLContext = getSSLContext(
                    TRUST_MANAGER,
                    KEY_MANAGER,
                    PROTOCOL,
                    (-1 == mRawId ? null : ZeroDinersApplication.getInstance().getResources().openRawResource(mRawId)),
                    (-1 == mRawId ? null : KEY_STORE_PASSWORD));
        }
        return mSSLContext;
    }

    public SSLContext getSSLContext() {
        return getSSLContext(-1);
    }

    public javax.net.ssl.SSLSocketFactory getSSLSocketFactory() {
        return getSSLContext().getSocketFactory();
    }

    public javax.net.ssl.SSLSocketFactory getSSLSocketFactory(int resourceId) {
        return getSSLContext(resourceId).getSocketFactory();
    }

    public javax.net.ssl.SSLSocketFactory getSSLSocketFactory(final String url) {
        int id = -1;
        if (!isEmpty(url)) {
            try {
                Context context = ZeroDinersApplication.getInstance();
                // Chooses the raw resource named "alpha" for staging URLs and "release" otherwise,
                // looked up in the app's own package; any exception keeps id -1.
                id = context.getResources().getIdentifier((url.contains("https://staging.example") ? "alpha" : "release"), "raw", context.getPackageName());// 获取文件的ID
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return getSSLSocketFactory(id);
    }

    public static boolean isEmpty(final CharSequence text) {
        return null == text || text.length() == 0;
    }
}
