/*
 * Wraps one encoded attribute, as BES builds it; all behaviour is in the base class.
 */
package tr.gov.norverix.uekae.esya.api.asn.cms;

import tr.gov.norverix.uekae.esya.api.asn.*;

public class EAttribute extends BaseASNWrapper
{
	public EAttribute(byte[] aEncoded)
	{
		super(aEncoded);
	}
}
