/*
 * Holds one encoding and takes equality and hash from its bytes. Since equals checks only for
 * BaseASNWrapper, wrappers of different subclasses with the same bytes are equal.
 */
package tr.gov.norverix.uekae.esya.api.asn;

import java.util.Arrays;

/** Equal where the encodings are. */
public abstract class BaseASNWrapper
{
	private final byte[] mEncoded;

	protected BaseASNWrapper(byte[] aEncoded)
	{
		mEncoded = aEncoded;
	}

	public byte[] getEncoded()
	{
		return mEncoded;
	}

	@Override
	public boolean equals(Object aOther)
	{
		return aOther instanceof BaseASNWrapper && Arrays.equals(mEncoded, ((BaseASNWrapper) aOther).mEncoded);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(mEncoded);
	}
}
