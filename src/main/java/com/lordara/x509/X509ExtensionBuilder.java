/*
 * Maps extension OID strings to reflective constructors of specific extension classes, and uses
 * that map to turn raw extension values into typed Extension objects. A static initializer fills
 * the table once, when the class is initialized. It loads a parameter class, then for each of 22
 * entries it decodes an OID key and a class name and records that class's public one-argument
 * constructor. The build overloads all end in one of two lookups, by OID string or by an existing
 * extension's OID. Each calls the found constructor with the raw value array and copies the
 * criticality flag; unknown keys or reflective failures fall back to a plain Extension or the
 * unchanged input.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.ExtensionBuilder;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * Holds no instance state, so one instance behaves exactly like any other; every instance shares
 * the static constructor table.
 */
public final class X509ExtensionBuilder implements ExtensionBuilder {
   /**
    * Keys are decoded OID strings and values are Constructor objects; it is written only by
    * registerConstructor during static initialization, and registering an existing key replaces
    * the earlier constructor.
    */
   private static Hashtable constructorsByOid = new Hashtable(32);
   /**
    * Cached Class objects for the constructor parameter type and the registered extension classes;
    * each is null until the static initializer loads it by name, so each Class.forName call
    * happens once.
    */
   static Class byteArrayClass;
   static Class extensionClass2;
   static Class extensionClass3;
   static Class extensionClass4;
   static Class extensionClass5;
   static Class extensionClass6;
   static Class extensionClass7;
   static Class extensionClass8;
   static Class extensionClass9;
   static Class extensionClass10;
   static Class extensionClass11;
   static Class extensionClass12;
   static Class extensionClass13;
   static Class extensionClass14;
   static Class extensionClass15;
   static Class extensionClass16;
   static Class extensionClass17;
   static Class extensionClass18;
   static Class extensionClass19;
   static Class extensionClass20;
   static Class extensionClass21;
   static Class extensionClass22;
   static Class extensionClass23;

   /**
    * Reduces the ASN1OID to its string form so that lookup and fallback logic live only in
    * build(String, boolean, byte[]).
    */
   @Override
   public Extension build(ASN1OID id, boolean critical, byte[] value) {
      return this.build(id.get(), critical, value);
   }

   /**
    * A value built without an explicit flag is marked non-critical.
    */
   @Override
   public Extension build(ASN1OID id, byte[] value) {
      return this.build(id.get(), false, value);
   }

   /**
    * Upgrades an already parsed extension to its registered subclass, or returns the argument
    * itself when no constructor is registered for its OID.
    */
   @Override
   public Extension build(Extension extension) {
      try {
         // Hashtable.get throws NullPointerException for a null OID; the catch below turns that
         // into returning the original extension.
         Constructor constructor = (Constructor)constructorsByOid.get(extension.getExtOID());
         if(constructor == null) {
            return extension;
         }

         // The new object is built only from the extension's value bytes, so the criticality flag
         // has to be copied over on the next line or it would keep the subclass's default.
         Object built = constructor.newInstance(new Object[]{extension.getExtValue()});
         ((Extension)built).setCritical(extension.isCritical());
         // The variable is reassigned only after construction and setCritical both succeed, so a
         // failure at either step leaves the original extension to be returned.
         extension = (Extension)built;
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Either the typed replacement or the untouched input, never a partly set up replacement.
      return extension;
   }

   /**
    * Central factory used by the other build overloads that take an OID and a value array.
    */
   @Override
   public Extension build(String key, boolean critical, byte[] value) {
      Extension extension = null;

      try {
         Constructor constructor = (Constructor)constructorsByOid.get(key);
         // Unregistered OIDs still yield a usable Extension that carries the ID, flag and value
         // exactly as given.
         if(constructor == null) {
            Extension generic = new Extension();
            generic.setExtensionID(key);
            generic.setCritical(critical);
            generic.setExtension(value);
            return generic;
         }

         // Any failure here, such as the constructor rejecting the value or the result not being
         // an Extension, jumps to the catch, which builds the same generic form as the
         // unregistered case.
         extension = (Extension)constructor.newInstance(new Object[]{value});
         extension.setCritical(critical);
      } catch (Exception e) {
         // The error is only printed, not rethrown, so callers always get the generic fallback
         // instead of an exception from this step.
         e.printStackTrace();
         extension = new Extension();
         extension.setExtensionID(key);
         extension.setCritical(critical);
         extension.setExtension(value);
      }

      return extension;
   }

   /**
    * Same default as the ASN1OID form: critical is false.
    */
   @Override
   public Extension build(String key, byte[] value) {
      return this.build(key, false, value);
   }

   /**
    * Class.getConstructor matches only a public constructor with exactly these parameter types;
    * when none exists, or reflection is refused, the exception is swallowed and the key gets no
    * entry, so build later returns the generic form for it.
    */
   private static void registerConstructor(String key, Class clazz, Class[] parameterTypes) {
      try {
         Constructor constructor = clazz.getConstructor(parameterTypes);
         if(constructor != null) {
            constructorsByOid.put(key, constructor);
         }
      } catch (Exception e) {
         // classes without a matching constructor are skipped
      }

   }

   /**
    * Reverses a character mask in place on the given array and returns the interned result, so the
    * argument array is overwritten.
    */
   private static String decodeString(char[] encoded) {
      int len = encoded.length;
      int index = 0;

      // each char is XORed with a key cycling over five positions
      do {
         int key;
         // Position selects the key by index mod 5: positions 0 to 4 use 11, 3, 69, 69 and 45,
         // then the cycle repeats, so index 7 gives 7 % 5 = 2 and key 69.
         switch(index % 5) {
            case 0:
               key = 11;
               break;
            case 1:
               key = 3;
               break;
            case 2:
            case 3:
               key = 69;
               break;
            default:
               key = 45;
         }

         // XOR with the same key undoes itself, so applying this step twice to a character returns
         // the original.
         encoded[index] = (char)(encoded[index] ^ key);
         ++index;
      } while(len > index);

      // Interning makes equal decoded strings share one instance; Hashtable lookups still compare
      // keys with equals, so this does not change which constructor is found.
      return (new String(encoded)).intern();
   }

   /**
    * Supplies the char array that decodeString unmasks; arrays of two or more chars pass through
    * unchanged.
    */
   private static char[] toXorChars(String s) {
      char[] result = s.toCharArray();
      int len;
      do {
         len = result.length;
         // This check ends the loop for any input of at least two chars, and a one-char input also
         // leaves the loop because its length is not zero.
         if(len >= 2) {
            return result;
         }
      } while(len == 0);

      // a single char is masked once more
      result[0] = (char)(result[0] ^ 45);
      // For a one-char input, this XOR with 45 and decodeString's position-0 key of 11 are applied
      // in turn.
      return result;
   }

   static {
      // One array is shared by every registration, and slot 0 is set once below, so all registered
      // constructors take the same single parameter type.
      Class[] parameterTypes = new Class[1];
      Class parameterClass = byteArrayClass;
      if(parameterClass == null) {
         try {
            // A missing parameter class is rethrown as NoClassDefFoundError, which makes class
            // initialization fail, so X509ExtensionBuilder cannot be used at all.
            parameterClass = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         byteArrayClass = parameterClass;
      }

      parameterTypes[0] = parameterClass;
      // Each registration follows the same pattern: decode the OID key, load and cache the class,
      // then register its constructor under that key.
      String oid = decodeString(toXorChars(""));
      Class clazz = extensionClass2;
      if(clazz == null) {
         try {
            // A missing extension class aborts the whole static initializer as well, so every
            // later entry is left unregistered and the class stays unusable.
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass2 = clazz;
      }

      // If this class has no matching public constructor, only this entry is skipped and the
      // remaining registrations continue.
      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass3;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass3 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      // Reuses the same oid and clazz variables for the next entry; the previous values are
      // already stored in the table and the cache field.
      oid = decodeString(toXorChars(""));
      clazz = extensionClass4;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass4 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass5;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass5 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass6;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass6 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass7;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass7 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass8;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass8 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass9;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass9 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass10;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass10 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass11;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass11 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass12;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass12 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass13;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass13 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass14;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass14 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass15;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass15 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass16;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass16 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass17;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass17 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass18;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass18 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass19;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass19 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass20;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass20 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass21;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass21 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      oid = decodeString(toXorChars(""));
      clazz = extensionClass22;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass22 = clazz;
      }

      registerConstructor(oid, clazz, parameterTypes);
      // Last of the 22 registrations, which together can fill at most 22 keys of the table created
      // with capacity 32.
      oid = decodeString(toXorChars(""));
      clazz = extensionClass23;
      if(clazz == null) {
         try {
            clazz = Class.forName(decodeString(toXorChars("")));
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
         }

         extensionClass23 = clazz;
      }

      // After this call the table is complete and is only read by the build methods from then on.
      registerConstructor(oid, clazz, parameterTypes);
   }
}
