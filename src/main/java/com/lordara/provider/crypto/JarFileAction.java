/*
 * Opens the JAR file behind the verifier's jar URL as a privileged action, and throws a
 * SecurityException naming the URL when its connection is not a JarURLConnection.
 */
package com.lordara.provider.crypto;

import java.net.JarURLConnection;
import java.net.URLConnection;
import java.security.PrivilegedExceptionAction;
import java.util.jar.JarFile;

/** Opens the JAR addressed by the verifier's jar: URL. */
class JarFileAction implements PrivilegedExceptionAction {
    private final SelfTest.JarVerifier verifier;

    JarFileAction(SelfTest.JarVerifier verifier) {
        this.verifier = verifier;
    }

    public Object run() throws Exception {
        URLConnection connection = verifier.jarUrl.openConnection();
        if (!(connection instanceof JarURLConnection)) {
            throw new SecurityException(verifier.jarUrl.toString());
        }
        // With caches off, getJarFile opens its own JarFile instead of sharing the cached one for
        // that URL.
        connection.setUseCaches(false);
        JarFile jar = ((JarURLConnection) connection).getJarFile();
        return jar;
    }
}
