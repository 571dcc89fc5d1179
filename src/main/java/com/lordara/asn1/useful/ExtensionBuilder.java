package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1OID;

/**
 * Builds typed Extension objects from an extension OID and value.
 */
public interface ExtensionBuilder {

    Extension build(Extension extension);

    Extension build(ASN1OID id, boolean critical, byte[] value);

    Extension build(ASN1OID id, byte[] value);

    Extension build(String id, boolean critical, byte[] value);

    Extension build(String id, byte[] value);
}
