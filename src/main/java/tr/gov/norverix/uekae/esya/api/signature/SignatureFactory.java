/*
 * Picks the container by format: PAdES gives a PAdESContainer, and any other value, null included,
 * gives a CAdESContainer.
 */
package tr.gov.norverix.uekae.esya.api.signature;

import java.io.InputStream;

import tr.gov.norverix.uekae.esya.api.cmssignature.provider.*;
import tr.gov.norverix.uekae.esya.api.pades.*;

public class SignatureFactory
{
	public static SignatureContainer readContainer(SignatureFormat aFormat, InputStream aIn, Context aContext) throws SignatureException
	{
		try {
			return aFormat == SignatureFormat.PAdES ? new PAdESContainer(aIn, aContext) : new CAdESContainer(aIn, aContext);
		} catch (Exception e) {
			// Any failure during parsing, checked or not, comes out wrapped in a
			// SignatureException.
			throw new SignatureException(e);
		}
	}
}
