/*
 * The checked exception of this API, built from a message or wrapping a cause.
 */
package tr.gov.norverix.uekae.esya.api.signature;

public class SignatureException extends Exception
{
	public SignatureException(String aMessage)
	{
		super(aMessage);
	}

	public SignatureException(Throwable aCause)
	{
		super(aCause);
	}
}
