/*
 * Wraps the bytes of a basic OCSP response; equality comes from the base class.
 */
package tr.gov.norverix.uekae.esya.api.asn.ocsp;

import tr.gov.norverix.uekae.esya.api.asn.*;

public class EBasicOCSPResponse extends BaseASNWrapper
{
	public EBasicOCSPResponse(byte[] aEncoded)
	{
		super(aEncoded);
	}
}
