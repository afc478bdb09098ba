/*
 * Reads a signer's unsigned attributes of one type and turns each value of an attribute into a CMS
 * signed data object, as signature timestamp tokens need.
 */
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import java.io.IOException;
import java.util.*;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.cms.*;
import org.bouncycastle.cms.*;

import tr.gov.norverix.uekae.esya.api.asn.cms.*;

public class BES implements Signer
{
	private final SignerInformation mSignerInfo;

	public BES(SignerInformation aSignerInfo)
	{
		mSignerInfo = aSignerInfo;
	}

	public List<EAttribute> getUnsignedAttribute(ASN1ObjectIdentifier aOid) throws IOException
	{
		List<EAttribute> attributes = new ArrayList<>();
		AttributeTable table = mSignerInfo.getUnsignedAttributes();
		// A signer with no unsigned attributes gives an empty list instead of failing.
		ASN1EncodableVector all = table == null ? new ASN1EncodableVector() : table.getAll(aOid);
		for (int i = 0; i < all.size(); i++)
			attributes.add(new EAttribute(all.get(i).toASN1Primitive().getEncoded()));
		return attributes;
	}

	public List<CMSSignedData> getTSData(EAttribute aAttribute, Map<String, Object> aParams) throws CMSException
	{
		List<CMSSignedData> tokens = new ArrayList<>();
		for (ASN1Encodable value : Attribute.getInstance(aAttribute.getEncoded()).getAttributeValues())
			tokens.add(new CMSSignedData(ContentInfo.getInstance(value)));
		return tokens;
	}
}
