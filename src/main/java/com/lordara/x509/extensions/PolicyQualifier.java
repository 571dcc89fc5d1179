/*
 * Holds one certificate policy qualifier, either a CPS URI or a user notice made of an optional
 * organization with notice numbers and optional explicit text. qualifierType selects the kind: -1
 * means not set, CPS means 0 and UserNotice means 1, and it also indexes qualifierIds to pick the
 * OID that is written. The setters, decode, encode and toString all branch on this type. The user
 * notice text's ASN.1 string tag is kept in stringTag, which decode fills and encode reuses or
 * chooses. The getters return copies of the strings or of the notice numbers.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;

public class PolicyQualifier
    implements com.lordara.asn1.ASN1Type
{
	/**
	 * Indexes 7 and 6 supply the CPS and user notice OIDs, while the rest are toString captions
	 * and the separator placed between notice numbers.
	 */
	private static final String[] labels;
	// the strings are stored XOR-masked with a five-value key
	static {
		labels = new String[]
		{
			"".intern(),
			"".intern(),
			"".intern(),
			"".intern(),
			"".intern(),
			"".intern(),
			"".intern(),
			"".intern()
		};

		// Each character is XORed with one of five key values chosen by its index mod 5.
		for (int j = 0; j < labels.length; j++) {
			char[] paramChars = labels[j].toCharArray();
			int paramLen = paramChars.length;

			int ix = 0;
			do {
				int hum = ix % 5;
				char matched =
					(hum==0? (char)82
					:hum==1? (char)53
					:hum==2? (char)96
					:hum==3? (char)114
					: (char)74);

				paramChars[ix] = (char)(paramChars[ix]^matched);
				ix++;
			} while (paramLen > ix);

			labels[j] = new String(paramChars).intern();
		}

	}

    // qualifier types of PolicyQualifierInfo.
    public final static int CPS = 0;
    public final static int UserNotice = 1;


    // qualifier object identifiers, indexed by qualifier type.
    private static final ASN1OID[] qualifierIds = {
        new ASN1OID(labels[7]),
        new ASN1OID(labels[6])
    };


    private int qualifierType = -1;
    private String cpsUri = null;

    private String explicitText = null;
    private String organization = null;
    private java.util.Vector noticeReferences = new java.util.Vector();

    /**
     * A one-element array, so the same holder can be handed to ASN1Any's string decode and encode
     * calls; -1 means no tag has been chosen yet.
     */
    private int[] stringTag = new int[] { -1 };


    public PolicyQualifier()
    {
        this.qualifierType = -1;
        this.stringTag = new int[] { -1 };
    }


    public void setCPSURI( java.net.URL uri )
    {
        this.qualifierType = CPS;
        // A null URL throws NullPointerException here, and the type is set before that call.
        this.cpsUri = uri.toString();
    }


    public void setCPSURI( String uri )
    {
        this.qualifierType = CPS;
        this.cpsUri = uri;
    }


    public void setUserNotice(
        String explicitText,
        String organization,
        java.util.Vector noticeReferences )
    {
        this.qualifierType = UserNotice;
        this.explicitText = explicitText == null ?
            null : new String( explicitText );
        // Resetting the tag makes encode choose a fresh string type for the new text, not reuse
        // one from an earlier decode.
        this.stringTag = new int[] { -1 };
        this.organization = organization == null ?
            null : new String( organization );

        // The caller's Vector is copied element by element, so later changes to it do not reach
        // this object.
        this.noticeReferences.removeAllElements();
        if ( noticeReferences != null )
        {
            for ( int i = 0; i < noticeReferences.size(); i++ )
                this.noticeReferences.addElement( noticeReferences.elementAt( i ) );
        }
    }


    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer( 80 );
        toString( buf, 0 );
        return new String( buf );
    }


    public void toString( StringBuffer buf, int ind )
    {
        // Only CPS prints one line; any other type, including -1, takes the user notice layout.
        if ( this.qualifierType == CPS )
        {
            com.lordara.cryptox.util.StringUtil.indent( buf, ind );
            buf.append( labels[5] );
            buf.append( this.cpsUri );
            buf.append( '\n' );
            return;
        }


        com.lordara.cryptox.util.StringUtil.indent( buf, ind );
        buf.append( labels[2] );

        if ( this.organization != null )
        {
            com.lordara.cryptox.util.StringUtil.indent( buf, ind + 1 );
            buf.append( labels[4] );
            buf.append( this.organization );
            buf.append( '\n' );
            // Notice numbers are printed only when an organization exists, with the separator
            // between items and none after the last, so [1, 2, 3] prints 1, separator, 2,
            // separator, 3.
            if ( this.noticeReferences.size() > 0 )
            {
                com.lordara.cryptox.util.StringUtil.indent( buf, ind + 1 );
                buf.append( labels[3] );
                for ( int i = 0; i < this.noticeReferences.size(); i++ )
                {
                    Integer is = (Integer)this.noticeReferences.elementAt( i );
                    buf.append( String.valueOf( is ) );
                    buf.append( i < this.noticeReferences.size() - 1 ? labels[0] : "" );
                }
                buf.append( '\n' );
            }
        }

        if ( this.explicitText != null )
        {
            com.lordara.cryptox.util.StringUtil.indent( buf, ind + 1 );
            buf.append( labels[1] );
            buf.append( this.explicitText );
            buf.append( '\n' );
        }
    }


    @Override
    public void decode( com.lordara.asn1.ASN1Decoder decoder )
    {
        int seqLen = 0;
        cpsUri = null;
        explicitText = null;
        organization = null;
        // Earlier content is cleared first, so a qualifier of one kind leaves no fields from a
        // previous decode.
        noticeReferences.removeAllElements();

        seqLen = decoder.decodeSequence();
        ASN1OID oid = decoder.decodeObjectIdentifier();

        if ( oid.equals( qualifierIds[CPS] ) )
        {
            this.qualifierType = CPS;
            cpsUri = decoder.decodeIA5String();
        }
 	else if ( oid.equals( qualifierIds[UserNotice] ) )
        {
            this.qualifierType = UserNotice;
            int soseq = decoder.decodeSequence();
            // 16 is the universal SEQUENCE tag number; the noticeRef block (organization, then a
            // SEQUENCE OF integers) is read only when this check returns false.
            if ( !decoder.nextIsOptional( 16 ) )
            {
                int sequence = decoder.decodeSequence();
                this.organization = decoder.decodeUTF8String();
                int importants = decoder.decodeSequenceOf();
                while ( !decoder.endOf( importants ) )
                {
                    int int0 = decoder.decodeIntegerAsInt();
                    noticeReferences.addElement( new Integer( int0 ) );
                }
                decoder.endOf( sequence );
            }
            // Explicit text is read only when the user notice sequence still has content after the
            // optional noticeRef.
            if ( !decoder.endOf( soseq ) )
            {
                this.explicitText = ASN1Any.decodeAsString(
                    decoder, this.stringTag );
                decoder.endOf( soseq );
            }
        }
        else
        {
            // skip unknown qualifier
            this.qualifierType = -1;
            // An unrecognised qualifier OID is kept as type -1, and its value is skipped so the
            // outer sequence can still be closed.
            decoder.skipNextTag();
        }

        decoder.endOf( seqLen );
    }


    @Override
    public void encode( com.lordara.asn1.ASN1Encoder encoder ) throws com.lordara.asn1.ASN1Exception
    {
        int seqLen = 0;

        // An unset qualifier writes nothing at all, not even an empty sequence.
        if ( this.qualifierType < 0/*NOT SET*/ )
        {
            return;
        }

        seqLen = encoder.encodeSequence();

        encoder.encodeObjectIdentifier( qualifierIds[ this.qualifierType ] );

        if ( this.qualifierType == CPS )
        {
            encoder.encodeIA5String( cpsUri );
        }
 	else
        {
            int noticeSeq = encoder.encodeSequence();

            // noticeRef is written only when there is both an organization and at least one
            // number; an organization with no numbers is dropped from the encoding.
            if ( this.organization != null
                 && this.noticeReferences.size() > 0 )
            {
                int sequence = encoder.encodeSequence();
                encoder.encodeUTF8String(organization);

                int importants = encoder.encodeSequenceOf();
                for ( int i = 0; i < this.noticeReferences.size(); i++ )
                {
                    Integer is = (Integer)this.noticeReferences.elementAt( i );
                    encoder.encodeInteger( is.intValue() );
                }
                encoder.endOf( importants );
                encoder.endOf( sequence );
            }


            if ( this.explicitText != null )
            {
                // When no tag is known, text that would be a PrintableString (19) or NumericString
                // (18) is sent as VisibleString (26); otherwise the -1 is passed on to
                // encodeAsString.
                if ( stringTag[0] < 0 )
                {
                    int identifiedTag = ASN1StringFactory.identifyStringTag(
                        this.explicitText );
                    if ( identifiedTag == 19 || identifiedTag == 18 )
                        stringTag[0] = 26;
                }
                ASN1Any.encodeAsString( encoder,
                                        this.explicitText,
                                        stringTag[0] );
            }
            encoder.endOf( noticeSeq );
        }
        encoder.endOf( seqLen );
    }


    /**
     * Returns the string contents of CPS field.
     */
    public String getCPSURI()
    {
        if ( this.cpsUri == null )
        {
            return null;
        }
        return new String( this.cpsUri );
    }


    /**
     * Returns the string contents of CPS field as URL.
     */
    public java.net.URL getCPSURIAsURL()
        throws java.net.MalformedURLException
    {
        if ( this.cpsUri == null )
        {
            return null;
        }
        return new java.net.URL( cpsUri );
    }


    /**
     * Returns the explicit text field of user notice qualifier.
     */
    public String getExplicitText()
    {
        if ( explicitText == null )
        {
            return null;
        }
        return new String( this.explicitText );
    }


    /**
     * Returns the array of integer that contains the notice reference numbers.
     */
    public int[] getNoticeReferences()
    {
        // No numbers returns null, not an empty array.
        if ( noticeReferences.size() == 0 )
        {
            return null;
        }
        // Vector Integers are unboxed into a new array, so changing the result does not affect
        // this qualifier.
        int[] result = new int[ noticeReferences.size() ];
        for ( int i = 0; i < noticeReferences.size(); i++ )
        {
            Integer is = (Integer)noticeReferences.elementAt( i );
            result[ i ] = is.intValue();
        }
        return result;
    }


    /**
     * Returns the organization field of user notice qualifier.
     */
    public String getOrganization()
    {
        if ( organization == null )
        {
            return null;
        }
        return new String( this.organization );
    }


    /**
     * Returns the qualifier type: <code>CPS</code>, <code>UserNotice</code>, or -1 if not set.
     */
    public int getQulifierInfoType()
    {
        return qualifierType;
    }
}
