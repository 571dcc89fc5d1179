package com.zalvara.exafe.apk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

/**
 * Test helper (not a test): builds a small APK - binary AndroidManifest.xml with versionName,
 * a header-only classes.dex, a resources.arsc with a small string pool and three resource files - and signs it (v1 JAR signature) with a key
 * made by the JDK's keytool.
 */
final class TestApk {
    static final String VERSION = "1.2.3";
    static final int DEX_SIZE = 0x70;
    static final int LAYOUT_SIZE = 40;
    static final int ICON_SIZE = 300;

    X509Certificate certificate;

    /** Builds the signed APK as dir/app.apk. */
    File build(File dir) throws Exception {
        File unsigned = new File(dir, "unsigned.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned))) {
            put(zip, "AndroidManifest.xml", manifest());
            put(zip, "classes.dex", dex());
            put(zip, "res/raw/note.txt", "note".getBytes(StandardCharsets.UTF_8));
            put(zip, "resources.arsc", resources());
            put(zip, "res/layout/main.xml", new byte[LAYOUT_SIZE]);
            put(zip, "res/drawable/icon.png", new byte[ICON_SIZE]);
        }
        File ks = new File(dir, "key.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "k",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Test", "-validity", "2")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) store.getEntry("k",
                new KeyStore.PasswordProtection("secret".toCharArray()));
        certificate = (X509Certificate) entry.getCertificate();
        File apk = new File(dir, "app.apk");
        try (ZipFile in = new ZipFile(unsigned); OutputStream out = new FileOutputStream(apk)) {
            new JarSigner.Builder(entry).signerName("CERT").build().sign(in, out);
        }
        return apk;
    }

    /** Copies the signed APK, replacing the content of one entry (its signature no longer matches). */
    static File tamper(File apk, String name, byte[] content) throws Exception {
        File out = new File(apk.getParentFile(), "tampered.apk");
        try (ZipFile in = new ZipFile(apk); ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (ZipEntry e : java.util.Collections.list(in.entries())) {
                put(zip, e.getName(), e.getName().equals(name) ? content : in.getInputStream(e).readAllBytes());
            }
        }
        return out;
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** Dex header only: magic, file_size and header_size 0x70, no strings or classes. */
    static byte[] dex() {
        ByteBuffer b = ByteBuffer.allocate(DEX_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.put("dex\n035\0".getBytes(StandardCharsets.US_ASCII));
        b.putInt(0x20, DEX_SIZE).putInt(0x24, DEX_SIZE).putInt(0x28, 0x12345678);
        return b.array();
    }

    /** Binary XML: <manifest xmlns:android=... package="com.example.apk" android:versionName=VERSION/>. */
    static byte[] manifest() {
        ByteBuffer sp = stringPool("android", "http://schemas.android.com/apk/res/android", "manifest",
                "package", "versionName", "com.example.apk", VERSION);
        int poolSize = sp.capacity();

        ByteBuffer nsStart = node(0x100, 24).putInt(0).putInt(1);
        ByteBuffer start = node(0x102, 36 + 2 * 20).putInt(-1).putInt(2).putInt(0x00140014).putInt(2).putInt(0);
        attr(start, -1, 3, 5);
        attr(start, 1, 4, 6);
        ByteBuffer end = node(0x103, 24).putInt(-1).putInt(2);
        ByteBuffer nsEnd = node(0x101, 24).putInt(0).putInt(1);

        int total = 8 + poolSize + 24 + start.capacity() + 24 + 24;
        ByteBuffer xml = le(total).putShort((short) 3).putShort((short) 8).putInt(total);
        xml.put(sp.array()).put(nsStart.array()).put(start.array()).put(end.array()).put(nsEnd.array());
        return xml.array();
    }

    /** A resource table with a two-string pool (the two resource files' paths) and no packages. */
    static byte[] resources() {
        ByteBuffer sp = stringPool("res/layout/main.xml", "res/drawable/icon.png");
        int total = 12 + sp.capacity();
        return le(total).putShort((short) 2).putShort((short) 12).putInt(total).putInt(0).put(sp.array()).array();
    }

    /** A UTF-16 string pool chunk. */
    private static ByteBuffer stringPool(String... strings) {
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        ByteBuffer offsets = le(4 * strings.length);
        for (String s : strings) {
            offsets.putInt(pool.size());
            ByteBuffer e = le(2 + 2 * s.length() + 2).putShort((short) s.length());
            for (char c : s.toCharArray()) e.putChar(c);
            pool.writeBytes(e.putShort((short) 0).array());
        }
        while (pool.size() % 4 != 0) pool.write(0);
        int poolSize = 28 + offsets.capacity() + pool.size();
        ByteBuffer sp = le(poolSize).putShort((short) 1).putShort((short) 28).putInt(poolSize)
                .putInt(strings.length).putInt(0).putInt(0).putInt(28 + offsets.capacity()).putInt(0);
        return sp.put(offsets.array()).put(pool.toByteArray());
    }

    private static ByteBuffer node(int type, int size) {
        return le(size).putShort((short) type).putShort((short) 16).putInt(size).putInt(1).putInt(-1);
    }

    /** Attribute whose value is the string at index value (type 0x03). */
    private static void attr(ByteBuffer b, int ns, int name, int value) {
        b.putInt(ns).putInt(name).putInt(value).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(value);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
