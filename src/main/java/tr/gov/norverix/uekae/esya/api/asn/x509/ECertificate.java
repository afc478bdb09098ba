/*
 * Wraps an encoded X.509 certificate; equality and hash come from its bytes.
 */
package tr.gov.norverix.uekae.esya.api.asn.x509;

import tr.gov.norverix.uekae.esya.api.asn.*;

public class ECertificate extends BaseASNWrapper
{
	public ECertificate(byte[] aEncoded)
	{
		super(aEncoded);
	}
}
