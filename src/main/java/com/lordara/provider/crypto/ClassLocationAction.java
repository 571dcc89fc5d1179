package com.lordara.provider.crypto;

import java.net.URL;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;

/** Returns the location (code source URL) a class was loaded from, or null if it has none. */
class ClassLocationAction implements PrivilegedAction {
    private final Class cls;

    ClassLocationAction(Class cls) {
        this.cls = cls;
    }

    public Object run() {
        ProtectionDomain domain = cls.getProtectionDomain();
        CodeSource source = domain == null ? null : domain.getCodeSource();
        URL location = source == null ? null : source.getLocation();
        return location;
    }
}
