/*
 * Models the certificate policy mappings extension as an ordered list of issuer-to-subject policy
 * OID pairs held in a Vector. The list can be filled four ways: by the add methods, by decoding a
 * DER SEQUENCE OF pairs from the extension value bytes, by reading numbered properties in
 * loadExtension, or left empty. encodeExtValue turns the list back into extVal bytes. add, clear
 * and the inner pair's setters set the modified flag. shouldOmitted reports an empty list, and
 * toString renders a header plus one indented line per pair, using label strings that are unmasked
 * when the class is initialised.
 */
package com.lordara.x509.extensions;

/**
 * Implements the X.509 v3 standard certificate extension, <b>certificate policy mappings</b>.
 */
public class PolicyMappings
	extends com.lordara.asn1.useful.Extension
	implements com.lordara.x509.extensions.MultiValueExtension
{
	/**
	 * Label strings used by toString: index 1 is the header, 0 is appended when the extension is
	 * critical, and 2 is printed for an empty list.
	 */
	private final static String[] labels5;
	public static final String OID;

	// the strings are stored XOR-masked with a five-value key
	static {
		char[] OIDChar = "".toCharArray();

		// Each character is XORed with one of five key values chosen by its index mod 5, so index
		// 7 uses the third key value; applying the same XOR again would restore the stored form.
		int len = OIDChar.length;
		int i = 0;
		do {
			OIDChar[i] = (char)(((int)(OIDChar[i]))^(i%5==0? 70
				: i%5==1? 9
				: i%5==2? 63
				: i%5==3? 18 : 111));
			i++;
		} while (len > i);

		// OID is fixed at class initialisation and is passed to setExtensionID by every
		// constructor, because the byte-array constructor chains to the no-argument one.
		OID = new String(OIDChar).intern();

		labels5 = new String[] {
			"".intern(),
			"".intern(),
			"".intern()
		};


		// The labels go through the same five-value XOR as OID, one string at a time, and each
		// result replaces its array slot as an interned string.
		for (int j = 0; j < labels5.length; j++) {
			char[] paramChars = labels5[j].toCharArray();
			int paramLen = paramChars.length;

			int ix = 0;
			do {
				int hum = ix % 5;
				char matched =
					(hum==0? (char)70
					:hum==1? (char)9
					:hum==2? (char)63
					:hum==3? (char)18
					: (char)111);

				paramChars[ix] = (char)(paramChars[ix]^matched);
				ix++;
			} while (paramLen > ix);

			labels5[j] = new String(paramChars).intern();
		}

	}


    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *	Instance Data Members
     */
    private java.util.Vector mappings;


    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *	Constructors
     */
    /**
     * Instantiates and initializes an empty <b>certificate policy mappings</b>.
     */
    public PolicyMappings()
    {
        // New instances start non-critical with no mappings; loadExtension can later change
        // criticality through setCritical.
        this.setExtensionID( OID );
        this.setCritical( false );
        this.mappings = new java.util.Vector( 4 );
    }


    /**
     * Instantiates and initializes a <b>certificate policy mappings</b>
     * from the given byte array.
     *
     * @param value representing the mapping policy.
     */
    public PolicyMappings( byte[] value )
        throws java.lang.CloneNotSupportedException
    {
        // Chaining to this() sets the OID, the non-critical flag and the empty Vector before
        // decodeExtValue0 fills the list.
        this();


        // The input is cloned, so later changes to the caller's array do not alter extVal.
        this.extVal = (byte[])value.clone();
        decodeExtValue0();
    }


    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *	Instance Methods
     */
    /**
     * Adds the given mapping.
     *
     * @param mapping to add.
     */
    public void add( PolicyMapping mapping )
    {
        // Marking the object modified tells the base class that extVal no longer matches the list.
        this.modified = true;
        mappings.addElement( mapping );
    }


    /**
     * Adds the given set of policies mapping.
     *
     * @param issuer DomainPolicy
     * @param subject DomainPolicy
     */
    public void add( com.lordara.asn1.ASN1OID issuer,
                     com.lordara.asn1.ASN1OID subject )
    {
        this.modified = true;
        mappings.addElement( new PolicyMapping( issuer, subject ) );
    }


    /**
     * Removes all of the elements in this vector.
     */
    public void clear()
    {
        this.modified = true;
        mappings.removeAllElements();
    }


    /**
     * Returns and enumeration of all the PolicyMapping objects in this vector.
     */
    public java.util.Enumeration elements()
    {
        return this.mappings.elements();
    }


    /**
     * Decoder method for the policy mappings extension.
     */
    @Override
    protected void decodeExtValue()
    {
        com.lordara.asn1.BERDecoder decoder;
        int seqLen;

        // The list is emptied first, so decoding twice replaces entries instead of appending them.
        mappings.removeAllElements();

        decoder = new com.lordara.asn1.DERDecoder( this.extVal );

        // Each loop pass decodes one two-OID PolicyMapping until the SEQUENCE OF length is used
        // up; an empty sequence gives an empty list.
        seqLen = decoder.decodeSequenceOf();
        while ( !decoder.endOf( seqLen ) )
        {
            PolicyMapping p = new PolicyMapping();
            p.decode( decoder );
            mappings.addElement( p );
        }
    }


    /**
     * Encoder method for the policy mappings extension.
     */
    @Override
    protected void encodeExtValue()
    {
        com.lordara.asn1.DEREncoder encoder;
        int seqLen;

        encoder = new com.lordara.asn1.DEREncoder();

        // Pairs are written in list order inside one SEQUENCE OF, and endOf closes it before the
        // bytes are taken into extVal.
        seqLen = encoder.encodeSequenceOf();
        for ( int cursor = 0; cursor < this.mappings.size(); cursor++ )
        {
            PolicyMapping p = (PolicyMapping)mappings.elementAt( cursor );
            p.encode( encoder );
        }

        encoder.endOf( seqLen );

        this.extVal = encoder.toByteArray();
    }


    /**
     * Loads the given extension.
     */
    @Override
    public boolean loadExtension(
        boolean critical,
        String extOID,
        java.security.cert.X509Certificate issuerCert,
        String basePropertyName,
        java.util.Properties prop )
    {
        int i = 1;
        String tokens;
        int starti;
        int endi;
        String firstSglName;
        String secondSglName;

        // Properties named basePropertyName+1, +2 and so on are read until the first missing
        // number, so a gap ends the scan; for example, prefix1 = "1.2.3, 4.5.6" adds issuer 1.2.3
        // mapped to subject 4.5.6.
        mappings.removeAllElements();
        setCritical( critical );

        while ( true )
        {
            tokens = prop.getProperty( basePropertyName + i );
            if ( tokens == null )       break;          // exit the loop.

            starti = 0;
            // The text is split at the first comma, and both halves are trimmed before they are
            // turned into OIDs.
            endi = tokens.indexOf( ',' );
            firstSglName = tokens.substring( starti, endi ).trim();
            starti = endi + 1;
            secondSglName = tokens.substring( starti ).trim();

            add( new com.lordara.asn1.ASN1OID( firstSglName ),
                 new com.lordara.asn1.ASN1OID( secondSglName ) );

            i++;
        }

        // True only if at least one numbered property was found, that is, if i advanced past 1.
        return i > 1;
    }


    /**
     * Returns false if the extension should be written.
     */
    @Override
    protected boolean shouldOmitted()
    {
        // An empty list makes the extension one that is left out of the output.
        return mappings.size() == 0;
    }


    /**
     * Returns the current size of this vector.
     */
    public int size()
    {
        return this.mappings.size();
    }


    /**
     * Creates a string representation of this Extension.
     *
     * @param buf	the StringBuffer to which the text will be appended.
     * @param ind	the number of indent spaces before text.
     */
    @Override
    public void toString( StringBuffer buf, int ind )
    {
        buf.append( labels5[1] );
        if ( critical )
            buf.append( labels5[0] );
        buf.append( '\n' );

        // An empty list prints a single indented placeholder label instead of mapping lines.
        if ( mappings.size() == 0 )
        {
            indent( buf, ind + 1 );
            buf.append( labels5[2] );
            return;
        }

        int cursor = 0;
        while ( cursor < mappings.size() )
        {
            indent( buf, ind + 1 );
            // Each pair is appended through PolicyMapping.toString on its own line, indented one
            // level deeper than ind.
            PolicyMapping m = (PolicyMapping)mappings.elementAt( cursor );
            buf.append( m );
            buf.append( '\n' );

            cursor++;
        }
    }


    /**
     * One issuerDomainPolicy to subjectDomainPolicy pair, encoded as a SEQUENCE of two OBJECT
     * IDENTIFIERs.
     */
    public static class PolicyMapping extends com.lordara.asn1.useful.ASN1Object {
        /**
         * Index 0 is written before the issuer OID and index 1 before the subject OID, with " - "
         * between them; the strings are unmasked with this class's own five-value XOR key.
         */
        private final static String[] labels;
		static {
			labels = new String[] {
				"".intern(),
				"".intern()
			};


			for (int j = 0; j < labels.length; j++) {
				char[] paramChars = labels[j].toCharArray();
				int paramLen = paramChars.length;

				int ix = 0;
				do {
					int hum = ix % 5;
					char matched =
						(hum==0? (char)104
						:hum==1? (char)6
						:hum==2? (char)58
						:hum==3? (char)28
						: (char)116);

					paramChars[ix] = (char)(paramChars[ix]^matched);
					ix++;
				} while (paramLen > ix);

				labels[j] = new String(paramChars).intern();
			}

		}


        protected com.lordara.asn1.ASN1OID issuer = new com.lordara.asn1.ASN1OID();
        protected com.lordara.asn1.ASN1OID subject = new com.lordara.asn1.ASN1OID();

        public PolicyMapping()
        {
        }


        public PolicyMapping( com.lordara.asn1.ASN1OID issuerPolicy,
                              com.lordara.asn1.ASN1OID subjectPolicy )
        {
            // The values are copied into this object's own OID fields through set(), not stored by
            // reference.
            issuer.set( issuerPolicy );
            subject.set( subjectPolicy );
            this.modified = true;
        }


        @Override
        public void decode( com.lordara.asn1.ASN1Decoder decoder )
        {
            int seqLen = decoder.decodeSequence();
            // decode swaps in the OID objects returned by the decoder, so an OID obtained from a
            // getter before decoding is no longer the one held.
            issuer = decoder.decodeObjectIdentifier();
            subject = decoder.decodeObjectIdentifier();
            decoder.endOf( seqLen );
        }


        @Override
        public void encode( com.lordara.asn1.ASN1Encoder encoder )
        {
            int seqLen = encoder.encodeSequence();
            encoder.encodeObjectIdentifier( this.issuer );
            encoder.encodeObjectIdentifier( this.subject );
            encoder.endOf( seqLen );
        }


        /**
         * The live field is returned, so changing the result changes this mapping without setting
         * modified.
         */
        public com.lordara.asn1.ASN1OID getIssuerPolicy()
        {
            return this.issuer;
        }


        public com.lordara.asn1.ASN1OID getSubjectPolicy()
        {
            return this.subject;
        }


        public void setIssuerPolicy( com.lordara.asn1.ASN1OID issuerPolicy )
        {
            this.modified = true;
            this.issuer.set( issuerPolicy );
        }


        public void setSubjectPolicy( com.lordara.asn1.ASN1OID subjectPolicy )
        {
            this.modified = true;
            this.subject.set( subjectPolicy );
        }


        @Override
        public String toString()
        {
			java.lang.StringBuffer sb = new StringBuffer(40).append(
				labels[0])
				.append(this.issuer.get())
				.append(' ')
				.append('-')
				.append(' ')
				.append(labels[1])
				.append(this.subject.get());

            return new String(sb);
        }
    }
}
