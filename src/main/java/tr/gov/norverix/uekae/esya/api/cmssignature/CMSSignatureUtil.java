/*
 * Turns a basic OCSP response back into a full OCSP response marked successful, which is the
 * reverse of EOCSPResponse.getBasicOCSPResponse.
 */
package tr.gov.norverix.uekae.esya.api.cmssignature;

import java.io.IOException;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.*;

import tr.gov.norverix.uekae.esya.api.asn.ocsp.*;

public class CMSSignatureUtil
{
	public static EOCSPResponse convertBasicOCSPRespToOCSPResp(EBasicOCSPResponse aBasic)
	{
		try {
			// The basic response's encoding goes into an OCTET STRING typed as id-pkix-ocsp-basic;
			// an encoding failure becomes an unchecked IllegalArgumentException.
			return new EOCSPResponse(new OCSPResponse(new OCSPResponseStatus(OCSPResponseStatus.SUCCESSFUL), new ResponseBytes(OCSPObjectIdentifiers.id_pkix_ocsp_basic, new DEROctetString(aBasic.getEncoded()))).getEncoded());
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
