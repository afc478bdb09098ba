/*
 * Wraps the encoding of a full OCSP response and can unwrap the basic response held in its
 * response bytes.
 */
package tr.gov.norverix.uekae.esya.api.asn.ocsp;

import org.bouncycastle.asn1.ocsp.OCSPResponse;

import tr.gov.norverix.uekae.esya.api.asn.*;

public class EOCSPResponse extends BaseASNWrapper
{
	public EOCSPResponse(byte[] aEncoded)
	{
		super(aEncoded);
	}

	public EBasicOCSPResponse getBasicOCSPResponse()
	{
		// Takes the octets of the response bytes without checking the response status or the
		// response type.
		return new EBasicOCSPResponse(OCSPResponse.getInstance(getEncoded()).getResponseBytes().getResponse().getOctets());
	}
}
