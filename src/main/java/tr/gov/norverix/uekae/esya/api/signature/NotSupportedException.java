/*
 * A SignatureException subtype; the tests expect it for refused upgrade levels.
 */
package tr.gov.norverix.uekae.esya.api.signature;

public class NotSupportedException extends SignatureException
{
	public NotSupportedException(String aMessage)
	{
		super(aMessage);
	}
}
