package com.lordara.asn1;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Object identifier dictionary associates human-readable names
 * with the object identifiers and provides some functionality
 * classifying the object identifiers. Although it uses a dictionary
 * for a data-store, this class provides only static methods.
 *
 * <p>This class provides methods that enable searching a name of a specific
 * object identifier with the object identifier, searching the object
 * id of a specific name with the name and classifying any object
 * identifier into one of the categories defined in the interface
 * {@link OIDCategory}.</p>
 *
 * <p>At class load time, this class loads the default dictionary
 * entries automatically.</p>
 *
 * <p>The dictionary source file is a Java properties file(See {@link java.util.Properties}.
 * The key is a object identifier in dotted-string notation.
 * The value is a string of tokens containing names and category
 * information. A category token is one of
 * "&lt;A" | "&lt;C" | "&lt;E" | "&lt;H" | "&lt;K" | "&lt;M" | "&lt;S"</p>
 *
 * @see OIDCategory
 * @see java.util.Properties
 */
public class OIDDictionary implements OIDCategory {

    static Class loaderClass = null;

    /**INTERNAL USE ONLY.*/
    private final static String dictionaryClassName =
        decodeString(toXorChars(""));

    private static Hashtable oidsByName = new Hashtable();
    private static Hashtable namesByOID = new Hashtable();
    private static Hashtable categoriesByOID = new Hashtable();

    static {
        String defaultDictionary = 
            decodeString(toXorChars(""));
        try {
            loadDictionary(defaultDictionary);
        } catch (Exception e) {
            System.err.println(decodeString(toXorChars("")));
        }
    }

    /**
     * Loads the given dictionary source file. The location
     * of dictionary file is given by the given <tt>classix</tt> by calling
     * {@link Class#getResourceAsStream(java.lang.String)}.
     *
     * @param classix Class to set the class resource
     * @param res  Dictionary source file
     */
    public static synchronized void loadDictionary(Class classix, String res)
    {
        InputStream is = classix.getResourceAsStream(res);
        Properties dict = new Properties();

        int phase = 0;
        String oid;
        String value;
        String category;
        int idx;

        if (is != null) {
            try {
                dict.load(is);
                is.close();
            } catch (Exception e) {
            }
        }

        Enumeration oids = dict.propertyNames();
        while (oids.hasMoreElements()) {
            oid = (String)oids.nextElement();
            value = dict.getProperty(oid);
            StringTokenizer tokens = new StringTokenizer(value,"");

            // set name
            Hashtable ns_table = null;
            String ns = null;
            phase = 1;
            if (tokens.hasMoreTokens()) {
                ns = tokens.nextToken();
                namesByOID.put(oid,ns);
                ns_table = oidsByName;
                phase = 0;
            }

            while (true) {
                if (phase == 0) {
                    // register the current token as a name of the OID
                    ns_table.put(ns, oid);
                    phase = 1;
                }
                else {
                    if (tokens.hasMoreTokens()) {
                        category = tokens.nextToken();
                        if (category.charAt(0) == '<') {
                            switch (category.charAt(1)) {
                            case 'A': idx = 0;break;
                            case 'C': idx = 1;break;
                            case 'E': idx = 2;break;
                            case 'H': idx = 3;break;
                            case 'K': idx = 4;break;
                            case 'M': idx = 5;break;
                            case 'S': idx = 6;break;
                            default:
                                idx = -1;break;
                            }
                            phase = 1;
                            categoriesByOID.put(oid,new Integer(idx));
                        }
                        else {
                            ns = category;
                            ns_table = oidsByName;
                            phase = 0;
                        }
                    } else
                        break;
                }
            }
        }
    }

    /**
     * Load the dictionary using the
     * {@link #loadDictionary(Class,String)} method with
     * the resource name <i>res</i>.
     *
     * @param res  Dictionary source file.
    */
    public static void loadDictionary(String res)
    {
        Class setupClassObject = loaderClass;
        if ( setupClassObject == null ){
            try {
                setupClassObject = Class.forName(dictionaryClassName);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
            }
            loaderClass = setupClassObject;
	    }    
        loadDictionary(setupClassObject, res);
    }

    private static  String decodeString(char str[])
    {
        int curIndex = 0;
        int len = 0;
        char val = 0;
        int keyIndex = 0;
        char key[] = { 78, 108, 29, 115, 98 };
 
        len = str.length;
        if (len <=1 || len > curIndex) {
            do {
                keyIndex = curIndex % key.length;
                val = str[curIndex];
                str[curIndex] = (char)(val ^ key[keyIndex]);
                curIndex++;
            } while (len > curIndex);
        }

        return new String(str).intern();
    }

    private static  char[] toXorChars(String val)
    {
        char arr[] = null;
        arr = val.toCharArray();

        int len;
        byte ch = (byte) 0x62;
        do {
            len = arr.length;
            if (len >= 2) {
                return arr;
            }
        } while (len == 0);
        arr[0] = (char) (arr[0] ^ ch);

	    return arr;
    }

    /**
     * Return a category bits of an OID. If any OID is not
     * exists in the dictionary, the method returns -1.
     *
     * @param OID  Object identifier in dotted-string notation.
     * @return A category bits ; -1 if OID is not found in
     * the dictionary.
     */
    public static int getCategorybyOID(String OID)
    {
        Integer i = (Integer)categoriesByOID.get(OID);
        if (i == null)
            // category unknown;
            return -1;
        else
            return i.intValue();
    }

    /**
     * Return a human-readable name of an OID. If any OID is
     * not found in the dictionary, the method returns null.
     *
     * @param OID  Object identifier in dotted-string notation.
     * @return Human-readable name ; null if OID is not found
     * in the dictionary.
     */
    public static String getNamebyOID(String OID)
    {
        return (String)namesByOID.get(OID);
    }

    /**
     * Return an object identifier for a human-readable name. If
     * the name is not found in the dictionary, the method returns
     * null.
     *
     * @param name Human-readable name.
     * @return Object identifier ; null if the name is not found
     * in the dictionary.
     */
    public static String getOIDbyName(String name)
    {
        return (String)oidsByName.get(name);
    }

}
