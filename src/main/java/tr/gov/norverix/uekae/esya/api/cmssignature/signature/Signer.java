/*
 * Lets callers read a signer's unsigned attributes of one type, each wrapped with its encoding;
 * BES implements it.
 */
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import java.io.IOException;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.cms.*;

public interface Signer
{
	List<EAttribute> getUnsignedAttribute(ASN1ObjectIdentifier aOid) throws IOException;
}
