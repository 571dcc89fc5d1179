package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;
import com.lordara.cryptox.util.StringUtil;

/**
 * This class represents a DistributionPoint item.  It
 * consists of three optional parts:  a "distributionPoint"
 * name (either a list of full names or a name relative to
 * the CRL issuer), a set of reasons covered by the CRL,
 * and the names (GeneralName type) of the CRL issuer.
 */

public class DistPoint extends ASN1Object {
	private DistPointName distPointName;
  private ReasonFlags reasons;
  private GeneralNames issuer;

  {
		distPointName = null;
		reasons = null;
		issuer = new GeneralNames();
  }

  /**
   * Adds the indicated URL to this object's list of
   * distribution point URIs.
   */

  public void addDistPointURI(String name) {
    modified = true;
    GeneralName g = new GeneralName();
    g.set(6, name); // uniformResourceIdentifier
    if (distPointName == null)
      distPointName = new DistPointName();
		distPointName.fullName.add(g);
		distPointName.kind = 0; // full name
  }

  /**
   * Adds the list of URIs to this object's list of
   * distribution point URIs.
   */

  public void addDistPointURI(String [] list) {
    for (int i = 0; i < list.length; i++)
      addDistPointURI(list[i]);
  }

  /**
   * Adds the indicated directory name to this object's list 
   * of distribution point names.
   */

  public void addDistPointName(String name) {
    modified = true;
    GeneralName g = new GeneralName();
    g.set(4, name); // directoryName
    if (distPointName == null)
      distPointName = new DistPointName();
		distPointName.fullName.add(g);
		distPointName.kind = 0; // full name
  }

  /**
   * Sets this distribution point's name as an RDN relative
   * to the CRL issuer.
   */

  public void setDistPointRDN(String name) {
		modified = true;
		if (distPointName == null)
			distPointName = new DistPointName();
		distPointName.rdn.set(name);
		distPointName.kind = 1; // relative to CRL issuer
  }

  /**
   * Sets the indicated revocation reason in this object's
   * list of reasons covered by the CRL.
   */

  public void setReason(int reasonType) {
    modified = true;
    if (reasons == null)
      reasons = new ReasonFlags();
    reasons.set(reasonType);
  }

  /**
   * Sets the indicated revocation reason as OFF in this
   * object's list of reasons covered by the CRL.
   */

  public void unsetReason(int which) {
    modified = true;
    if (reasons == null)
      reasons = new ReasonFlags();
    reasons.unset(which);
  }

  /**
   * Add the indicated reasons to this object's
   * distribution point reasons.  See ReasonFlags for
   * more on the format of this string.
   */

  public void setReasons(String reasons) {
    modified = true;
    if (this.reasons == null)
      this.reasons = new ReasonFlags();
    this.reasons.setReasons(reasons);
  }

  /**
   * Adds the indicated X.500 name to this object's list of
   * issuer names.
   */

  public void addIssuer(Name name) {
    modified = true;
    GeneralName g = new GeneralName(name);
    issuer.add(g);
  }

  /**
   * Adds the indicated name as a GeneralName to this
   * object's list of issuer names.
   */

  public void addIssuer(String uri) {
    modified = true;
    GeneralName g = new GeneralName();
    g.setFromString(uri);
    issuer.add(g);
  }

  /**
   * Returns the list of full names associated with this
   * distribution point.  Returns null if there is no
   * distribution point name or it is a relative name.
   */
  
  public GeneralNames getFullName() {
		if (distPointName == null || distPointName.kind == 1)
			return null;
    return distPointName.fullName;
  }

  /**
   * Returns the RDN associated with this distribution
   * point's name, if any.  Returns null if there is no
   * distribution point name or it is a list of full names.
   */

  public RDN getRDN() {
		if (distPointName == null || distPointName.kind == 0)
			return null;
    return distPointName.rdn;
  }

  /**
   * Returns the list of issuer names associated with this
   * distribution point.
   */

  public GeneralNames getIssuer() {
    return issuer;
  }

  /**
   * Returns true if the indicated reason is covered.  If no
   * reasons are set, all reasons are assumed to be covered.
   */

  public boolean isAReason(int which) {
    if (reasons == null)
      return true;
    return reasons.isAReason(which);
  }

  /**
   * Returns TRUE if the DistributionPointName has the field
   * "fullName".
   */

  public boolean containsFullName() {
		return (distPointName != null && distPointName.kind == 0);
  }

  // Implements ASN1Object

  public void encode(ASN1Encoder encoder)
    throws ASN1Exception
  {
    int len = encoder.encodeSequence();
    if (distPointName != null) {
      int sublen = encoder.encodeExplicit(160); // [0] EXPLICIT
      distPointName.encode(encoder);
      encoder.endOf(sublen);
    }
    if (reasons != null) {
      encoder.nextIsImplicit(129); // [1] IMPLICIT
      reasons.encode(encoder);
    }
    if (issuer.size() > 0) {
      encoder.nextIsImplicit(162); // [2] IMPLICIT
      issuer.encode(encoder);
    }
    encoder.endOf(len);
  }

  public void decode(ASN1Decoder decoder)
  {
    int len = decoder.decodeSequence();
			
    if (decoder.nextIsOptional(160)) { // [0] EXPLICIT
			distPointName = null;
		} else {
			distPointName = new DistPointName();
			int sublen = decoder.decodeExplicit(160);
			distPointName.decode(decoder);
			decoder.endOf(sublen);
		}
			
    if (decoder.nextIsOptional(129)) // [1] IMPLICIT
      reasons = null;
    else {
      reasons = new ReasonFlags();
      decoder.nextIsImplicit(129);
      reasons.decode(decoder);
    }
    if (decoder.nextIsOptional(162)) // [2] IMPLICIT
      issuer.clear();
    else {
      decoder.nextIsImplicit(162);
      issuer.decode(decoder);
    }
    decoder.endOf(len);
  }

	public void toString(StringBuffer sb, int ls) {
		if (distPointName != null) {
			StringUtil.indent(sb, ls);
			sb.append(labels[1]);
			distPointName.toString(sb, ls + 1);
    }
    if (reasons != null && !reasons.isClean()) {
      StringUtil.indent(sb, ls);
      sb.append(labels[2]);
      StringUtil.indent(sb, ls + 1);
      sb.append(reasons.toString());
      sb.append('\n');
    }
    if (issuer.size() > 0) {
      StringUtil.indent(sb, ls);
      sb.append(labels[0]);
      issuer.toString(sb, ls + 1, true);
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(40);
    toString(sb, 0);
    return new String(sb);
  }

	private static final String [] labels;

	static {
		labels = new String [3];
		labels[0] = "".intern();
		labels[1] = "".intern();
		labels[2] = "".intern();
  }
}
