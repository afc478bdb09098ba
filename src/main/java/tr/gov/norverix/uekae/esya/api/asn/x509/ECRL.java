/*
 * Wraps an encoded CRL; all its behaviour is inherited from the base class.
 */
package tr.gov.norverix.uekae.esya.api.asn.x509;

import tr.gov.norverix.uekae.esya.api.asn.*;

public class ECRL extends BaseASNWrapper
{
	public ECRL(byte[] aEncoded)
	{
		super(aEncoded);
	}
}
