/*
 * Views one signer of a CMS signed data object. It exposes the signer as a BES, its certificate
 * looked up by signer identifier, and a generation time that exists only when the whole signed
 * data is a timestamp token.
 */
package tr.gov.norverix.uekae.esya.api.cmssignature.provider;

import java.io.IOException;
import java.util.Calendar;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.*;
import org.bouncycastle.tsp.TimeStampToken;

import tr.gov.norverix.uekae.esya.api.asn.x509.*;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.*;
import tr.gov.norverix.uekae.esya.api.signature.*;

public class CMSSignatureImpl implements Signature
{
	private final CMSSignedData mSignedData;
	private final SignerInformation mSignerInfo;

	public CMSSignatureImpl(CMSSignedData aSignedData, SignerInformation aSignerInfo)
	{
		mSignedData = aSignedData;
		mSignerInfo = aSignerInfo;
	}

	public Signer getSigner()
	{
		return new BES(mSignerInfo);
	}

	public ECertificate getSignerCertificate() throws IOException
	{
		// Takes the first certificate whose identifier matches; with no match, next() throws
		// NoSuchElementException.
		return new ECertificate(((X509CertificateHolder) mSignedData.getCertificates().getMatches(mSignerInfo.getSID()).iterator().next()).getEncoded());
	}

	public Calendar getTimeStampTime() throws Exception
	{
		// Builds a TimeStampToken from the whole signed data, so this works only when that data is
		// itself a timestamp token, as for a document timestamp; otherwise the constructor throws.
		return new Calendar.Builder().setInstant(new TimeStampToken(mSignedData).getTimeStampInfo().getGenTime()).build();
	}
}
