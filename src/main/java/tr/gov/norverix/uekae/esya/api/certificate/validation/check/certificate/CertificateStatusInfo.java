/*
 * Result of one certificate check: a status, a message and the encoded objects gathered for it,
 * with each stored and returned as given.
 */
package tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.*;
import tr.gov.norverix.uekae.esya.api.certificate.validation.*;

public class CertificateStatusInfo
{
	private final CertificateStatus mStatus;
	private final String mMessage;
	/**
	 * A mixed list of certificates, CRLs and basic OCSP responses; CertRevocationInfoFinder picks
	 * them out by their runtime type.
	 */
	private final List<BaseASNWrapper> mFound;

	/** @param aFound the chain, signer first, CRLs and OCSP responses */
	public CertificateStatusInfo(CertificateStatus aStatus, String aMessage, List<BaseASNWrapper> aFound)
	{
		mStatus = aStatus;
		mMessage = aMessage;
		mFound = aFound;
	}

	public CertificateStatus getCertificateStatus()
	{
		return mStatus;
	}

	public String getDetailedMessage()
	{
		return mMessage;
	}

	public List<BaseASNWrapper> getFound()
	{
		return mFound;
	}
}
