/*
 * Parses CMS signed data from a stream and exposes one signature object per signer info, in the
 * order the signed data lists them. write outputs the parsed structure's encoding rather than the
 * stream that was read.
 */
package tr.gov.norverix.uekae.esya.api.cmssignature.provider;

import java.io.*;
import java.util.*;

import org.bouncycastle.cms.*;

import tr.gov.norverix.uekae.esya.api.signature.*;

public class CAdESContainer implements SignatureContainer
{
	private final CMSSignedData mSignedData;
	private final Context mContext;
	private final List<Signature> mSignatures = new ArrayList<>();

	public CAdESContainer(InputStream aIn, Context aContext) throws CMSException
	{
		mSignedData = new CMSSignedData(aIn);
		mContext = aContext;
		// All signatures share one CMSSignedData, so each looks up certificates in the whole set.
		for (SignerInformation signer : mSignedData.getSignerInfos())
			mSignatures.add(new CMSSignatureImpl(mSignedData, signer));
	}

	public List<Signature> getSignatures()
	{
		return mSignatures;
	}

	public Context getContext()
	{
		return mContext;
	}

	public void write(OutputStream aOut) throws IOException
	{
		aOut.write(mSignedData.getEncoded());
	}
}
