/*
 * Opens an installed APK as a zip archive and parses its parts on demand: the binary manifest, the
 * resource table, the DEX files and the signing certificate. Each getter parses only when its
 * cached field is still null, so repeated calls reuse one result. Manifest parsing needs the
 * resource table first, so parseEntry and entrySize trigger parseResources when the table is
 * missing. The constructor also stores the file in the static apkFile, which ApkSignatureVerifier
 * reads back through getApkFile, so it always points at the most recently opened APK. close()
 * releases the zip, after which uncached getters can no longer read entries.
 */
package com.zalvara.exafe.apk;

import android.content.pm.PackageInfo;

import com.zalvara.exafe.apk.bean.CertificateInfo;
import com.zalvara.exafe.apk.bean.DexData;
import com.zalvara.exafe.apk.bean.ManifestInfo;
import com.zalvara.exafe.apk.parser.CertificateParser;
import com.zalvara.exafe.apk.parser.CompositeVisitor;
import com.zalvara.exafe.apk.parser.DexParser;
import com.zalvara.exafe.apk.parser.ElementVisitor;
import com.zalvara.exafe.apk.parser.ManifestInfoVisitor;
import com.zalvara.exafe.apk.parser.ManifestParser;
import com.zalvara.exafe.apk.parser.ResourceTableParser;
import com.zalvara.exafe.apk.parser.StreamReader;
import com.zalvara.exafe.apk.parser.XmlTextBuilder;
import com.zalvara.exafe.apk.struct.resource.ResourceTable;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.enc.common.crypto.CipherHelper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.security.cert.CertificateException;

/**
 * Parses APK file for resources.
 */
public final class ApkParser implements Closeable {
    /**
     * Lazily filled caches; a null value means the matching parse has not run yet, or it ran and
     * produced nothing.
     */
    private DexData primaryDex;
    private String resourceHash;
    private ResourceTable resourceTable;
    private Set resourceSet;
    private ManifestInfo manifestInfo;
    private String manifestXml;
    private List dexFiles;
    private CertificateInfo certificateInfo;
    private final ZipFile zipFile;
    private Locale locale;
    /**
     * Fixed US locale, so number text such as the resource hash input is the same whatever the
     * device language is.
     */
    private static final Locale usLocale;

    static {
        usLocale = Locale.US;
    }

    public static ApkParser open(PackageInfo packageInfo) {
        return new ApkParser(new File(packageInfo.applicationInfo.sourceDir));
    }

    /**
     * Decodes one binary XML entry through ManifestParser, which receives the resource table and
     * pushes elements to the visitor; a missing entry returns without calling the visitor at all.
     */
    private void parseEntry(String entryPath, ElementVisitor visitor) throws IOException {
        ZipEntry zipEntry = zipFile.getEntry(entryPath);
        if(zipEntry == null) {
            return;
        }
        if(resourceTable == null) {
            parseResources();
        }
        // The whole entry is read into memory before parsing; a parse error is logged and the
        // visitor keeps whatever it had received before the error.
        ByteBuffer data = ByteBuffer.wrap(StreamReader.readBytes(zipFile.getInputStream(zipEntry)));
        ManifestParser parser = new ManifestParser(data, resourceTable);
        parser.setLocale(locale);
        parser.setVisitor(visitor);
        try {
            parser.parse();
        } catch (ExafeException e) {
            LogManager.printStackTrace(e);
        }
    }

    /**
     * Returns the uncompressed byte count of an entry by reading its stream to the end, or 0 when
     * the entry is absent or reading fails.
     */
    private int entrySize(String entryName) throws IOException {
        ZipEntry zipEntry = zipFile.getEntry(entryName);
        if(zipEntry == null) {
            return 0;
        }
        if(resourceTable == null) {
            parseResources();
        }
        try {
            InputStream is = zipFile.getInputStream(zipEntry);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
            byte[] buffer = new byte[8192];
            while(true) {
                int j = is.read(buffer);
                if(j == -1) {
                    break;
                }
                bos.write(buffer, 0, j);
            }
            is.close();
            return bos.size();
        } catch (IOException e) {
            LogManager.printStackTrace(e);
        }
        return 0;
    }


    /**
     * Static, so every open() overwrites it for all callers.
     */
    private static File apkFile;

    public static File getApkFile() {
        return apkFile;
    }

    public final String getResourceHash() throws IOException {
        if(resourceHash == null) {
            parseResources();
        }
        return resourceHash;
    }

    /**
     * Takes the first non-directory entry, in zip order, whose upper-cased name ends in .RSA or
     * .DSA. When none exists it logs and returns null without caching, so a later call scans the
     * archive again.
     */
    public final CertificateInfo getCertificate() throws IOException, CertificateException {
        if(certificateInfo == null) {
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            ZipEntry zipEntry = null;
            do {
                if(!enumeration.hasMoreElements()) {
                    break;
                }
                ZipEntry entry = enumeration.nextElement();
                if(!entry.isDirectory() && (entry.getName().toUpperCase().endsWith(".RSA") || entry.getName().toUpperCase().endsWith(".DSA"))) {
                    zipEntry = entry;
                    break;
                }
            } while(true);
            if(zipEntry == null) {
                try {
                    throw new ExafeException("ApkParser certificate not found");
                } catch (ExafeException e) {
                    LogManager.printStackTrace(e);
                }
                return null;
            }
            InputStream is = zipFile.getInputStream(zipEntry);
            certificateInfo = (new CertificateParser(is)).parse();
            is.close();
        }
        return certificateInfo;
    }

    /**
     * The result is the Base64 encoding of the SHA-1 digest, not hex, and it is empty when SHA1 is
     * unavailable. The bytes come from the platform default charset.
     */
    public static String sha1Hex(String s) {
        String hash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(s.getBytes());
            byte[] digest = md.digest();
            hash = CipherHelper.encodeBase64(digest);
        } catch (NoSuchAlgorithmException e) {
            LogManager.printStackTrace(e);
        }
        return hash;
    }

    /**
     * The locale is set before the zip is opened; an unreadable file becomes an unchecked
     * ApkParseException that carries the absolute path.
     */
    private ApkParser(File file) {
        locale = usLocale;
        try {
            apkFile = file;
            zipFile = new ZipFile(file);
        } catch (IOException e) {
            throw new ApkParseException(String.format("Invalid APK: %s", file.getAbsolutePath()), e);
        }
    }

    private void parseManifest() throws IOException {
        XmlTextBuilder builder = new XmlTextBuilder();
        ManifestInfoVisitor visitor = new ManifestInfoVisitor();
        // One pass feeds both visitors, building the XML text and the ManifestInfo at the same
        // time.
        parseEntry("AndroidManifest.xml", new CompositeVisitor(builder, visitor));
        manifestXml = builder.getXml();
        if(manifestXml == null) {
            try {
                throw new ExafeException("manifest xml not exists");
            } catch (ExafeException e) {
                LogManager.printStackTrace(e);
            }
        }
        // manifestInfo is still assigned when the XML is null, so getManifestInfo can return a
        // partly filled object.
        manifestInfo = visitor.getManifestInfo();
    }

    /**
     * Parses only classes.dex and returns null when it is missing or fails to parse.
     */
    private DexData parseDexFile() throws IOException {
        ZipEntry zipEntry = zipFile.getEntry("classes.dex");
        if(zipEntry == null) {
            try {
                throw new ExafeException("classes.dex not found");
            } catch (ExafeException e) {
                LogManager.printStackTrace(e);
            }
            return null;
        }
        ByteBuffer data = ByteBuffer.wrap(StreamReader.readBytes(zipFile.getInputStream(zipEntry)));
        DexParser dexParser = new DexParser(data);
        try {
            return dexParser.parse();
        } catch (ExafeException e) {
            LogManager.printStackTrace(e);
        }
        return null;
    }

    /**
     * Both branches install an empty table before anything else, so the entrySize calls below see
     * a non-null resourceTable and do not re-enter this method.
     */
    private String parseResources() throws IOException {
        ZipEntry zipEntry = zipFile.getEntry("resources.arsc");
        if(zipEntry == null) {
            resourceTable = new ResourceTable();
            resourceSet = Collections.emptySet();
            return null;
        }
        resourceTable = new ResourceTable();
        resourceSet = Collections.emptySet();

        ByteBuffer data = ByteBuffer.wrap(StreamReader.readBytes(zipFile.getInputStream(zipEntry)));
        ResourceTableParser parser = new ResourceTableParser(data);
        try {
            parser.parse();
        } catch (ExafeException e) {
            LogManager.printStackTrace(e);
        }
        // The parser's table replaces the empty one even when parsing was logged as failed.
        resourceTable = parser.getResourceTable();
        // sum the sizes of xml and png resources, skipping library and launcher files
        int j = 0;
        int l = 0;
        // Walks the first 1000 string-pool entries and adds the uncompressed size of each path
        // that passes the filters; XML sizes go to j and PNG sizes to l.
        for(int i = 0; i < 1000; i++) {
            String assetPath = resourceTable.getStringPool().get(i);
            if(assetPath.contains("res") && assetPath.contains("xml") && !assetPath.contains("notification") && !assetPath.contains("support_simple") && !assetPath.contains("color") && !assetPath.contains("select_dialog") && !assetPath.contains("abc")) {
                j += entrySize(assetPath);
            } else if(assetPath.contains("res") && assetPath.contains("png") && !assetPath.contains("ic_launcher") && !assetPath.contains("abc")) {
                l += entrySize(assetPath);
            }
        }

        resourceSet = parser.getResourceSet();
        // Worked example: j = 3000 and l = 45000 give 48000, formatted in the US locale as
        // "48,000" and then hashed with sha1Hex.
        resourceHash = sha1Hex(NumberFormat.getNumberInstance(locale).format(j + l));
        return resourceHash;
    }

    public final String getManifestXml() throws IOException {
        if(manifestXml == null) {
            parseManifest();
        }
        return manifestXml;
    }

    @Override
    public final void close() {
        resourceTable = null;
        certificateInfo = null;
        try {
            zipFile.close();
        } catch(Exception ignored) {}
    }

    public final ManifestInfo getManifestInfo() throws IOException {
        // Parses only when both caches are empty, so a manifest that produced XML but no info is
        // not parsed again.
        if(manifestInfo == null && manifestXml == null) {
            parseManifest();
        }
        return manifestInfo;
    }

    /**
     * Builds the list once: classes.dex sits at index 0, even when it is null, followed by
     * classes2.dex, classes3.dex and so on until the first missing name. A secondary file that
     * fails to parse is logged and left out, so later indexes shift down.
     */
    public final List getDexFiles() throws IOException {
        if(dexFiles == null) {
            dexFiles = new ArrayList();

            if(primaryDex == null)
                primaryDex = parseDexFile();

            dexFiles.add(primaryDex);
            for(int i = 2; i < 1000; i++) {
                String entryName = String.format("classes%d.dex", i);

                ZipEntry zipEntry = zipFile.getEntry(entryName);

                if(zipEntry == null) {
                    break;
                }
                ByteBuffer data = ByteBuffer.wrap(StreamReader.readBytes(zipFile.getInputStream(zipEntry)));
                DexParser dexParser = new DexParser(data);
                try {
                    dexFiles.add(dexParser.parse());
                } catch (ExafeException e) {
                    LogManager.printStackTrace(e);
                }
            }

        }
        return dexFiles;
    }

    /**
     * Returns 0 when META-INF/MANIFEST.MF is absent, 1 when any entry outside META-INF has no code
     * signers or reading it raises a SecurityException, and 2 when every entry passes.
     */
    public final int checkJarSignature() throws IOException {
        if(zipFile.getEntry("META-INF/MANIFEST.MF") == null) {
            return 0;
        }

        JarFile jfile = new JarFile(zipFile.getName());
        Enumeration enume = jfile.entries();
        byte[] buffer = new byte[8192];
        while(enume.hasMoreElements()) {
            JarEntry entry = (JarEntry)enume.nextElement();

            InputStream jis = null;
            try {
                jis = jfile.getInputStream(entry);
                int n;
                while((n = jis.read(buffer, 0, 8192)) != -1);
                jis.close();
                if(!entry.isDirectory() && !entry.getName().startsWith("META-INF/") && entry.getCodeSigners() == null) {
                    jfile.close();
                    return 1;
                }
            } catch (SecurityException e) {
                if(jis != null) jis.close();
                jfile.close();
                return 1;
            }
        }
        jfile.close();

        return 2;
    }

    /**
     * Joins the bytes of every entry in archive order and decodes them as UTF-8. A fixed message
     * is returned instead when the manifest is missing or an entry fails verification.
     */
    public final String readJarText() throws IOException {
        if(zipFile.getEntry("META-INF/MANIFEST.MF") == null) {
            return "Wrong APK file format.";
        }

        JarFile jfile = new JarFile(zipFile.getName());
        Enumeration enume = jfile.entries();
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
        while(enume.hasMoreElements()) {
            JarEntry entry = (JarEntry)enume.nextElement();

            InputStream jis = null;
            try {
                jis = jfile.getInputStream(entry);
                while(true) {
                    int n = jis.read(buffer, 0, 8192);

                    if(n == -1)
                        break;

                    bos.write(buffer, 0, n);
                }
                jis.close();
            } catch (SecurityException e) {
                if(jis != null) jis.close();
                jfile.close();
                return "APK file read failed.";
            }
        }

        jfile.close();
        return bos.toString("UTF-8");
    }
}
