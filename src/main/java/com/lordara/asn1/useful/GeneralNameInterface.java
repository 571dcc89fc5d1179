package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Type;

/**
 * One form of the GeneralName CHOICE.
 * getType() is the CHOICE index: otherName 0, rfc822Name 1, dNSName 2,
 * x400Address 3, directoryName 4, ediPartyName 5, uniformResourceIdentifier 6,
 * iPAddress 7.
 * constrains(name) returns -1 if the name is of another type, 0 if both are
 * the same, 1 if this name lies within the given one, 2 if the given name lies
 * within this one and 3 if both are of the same type but unrelated.
 */
public interface GeneralNameInterface extends ASN1Type {

    int getType();

    int constrains(GeneralNameInterface name);

    int subtreeDepth();

    String toString(boolean canonical);

    String toString(boolean canonical, boolean prefix);
}
