/*
 * Flattens the certificates, CRLs or OCSP responses held in the stores of several CMS signed data
 * objects, such as timestamp tokens, into one list of byte wrappers. The list follows token order,
 * and within each token the store's order.
 */
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.io.IOException;
import java.util.*;
import java.util.function.Function;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.util.*;

import tr.gov.norverix.uekae.esya.api.asn.ocsp.*;
import tr.gov.norverix.uekae.esya.api.asn.x509.*;

public class AttributeUtil
{
	public static List<ECertificate> getCertificates(List<CMSSignedData> aTokens) throws IOException
	{
		return collect(aTokens, t -> t.getCertificates(), ECertificate::new);
	}

	public static List<ECRL> getCRLs(List<CMSSignedData> aTokens) throws IOException
	{
		return collect(aTokens, t -> t.getCRLs(), ECRL::new);
	}

	public static List<EOCSPResponse> getOCSPResponses(List<CMSSignedData> aTokens) throws IOException
	{
		// Reads other revocation info of the OCSP response format; each item is wrapped as a full
		// OCSP response, not as a basic one.
		return collect(aTokens, t -> t.getOtherRevocationInfo(CMSObjectIdentifiers.id_ri_ocsp_response), EOCSPResponse::new);
	}

	private static <T> List<T> collect(List<CMSSignedData> aTokens, Function<CMSSignedData, Store<?>> aStore, Function<byte[], T> aWrap) throws IOException
	{
		List<T> list = new ArrayList<>();
		for (CMSSignedData token : aTokens)
			for (Object o : aStore.apply(token).getMatches(null))
				list.add(aWrap.apply(((Encodable) o).getEncoded()));
		return list;
	}
}
