/*
 * Checks one certificate against trusted certificates read from a file named in the parameters.
 * For a certificate that is not itself trusted, it verifies the certificate against its issuer and
 * checks revocation by OCSP or by a downloaded CRL, collecting the evidence in a
 * CertificateStatusInfo. validateCertificate does not store that result: the getters work only on
 * an instance built from a CertificateStatusInfo, and they serve its certificates, CRLs and basic
 * OCSP responses by type.
 */
package tr.gov.norverix.uekae.esya.api.cmssignature;

import static tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus.*;

import com.itextpdf.text.pdf.security.*;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.file.*;
import java.security.cert.*;
import java.util.*;

import org.bouncycastle.cert.ocsp.*;

import tr.gov.norverix.uekae.esya.api.asn.*;
import tr.gov.norverix.uekae.esya.api.asn.ocsp.*;
import tr.gov.norverix.uekae.esya.api.asn.x509.*;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.*;

public class CertRevocationInfoFinder
{
	private CertificateStatusInfo mInfo;

	public CertRevocationInfoFinder(boolean aFindRevocationInfo)
	{
	}

	public CertRevocationInfoFinder(CertificateStatusInfo aInfo)
	{
		mInfo = aInfo;
	}

	/** Throws where the certificate is not valid at aTime. */
	public CertificateStatusInfo validateCertificate(ECertificate aCertificate, Map<String, Object> aParams, Calendar aTime) throws Exception
	{
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		// The trusted.certs value must be a path string. Each certificate in that file is a
		// candidate issuer, and a file with none leads to NO_TRUSTED_ISSUER.
		Collection<? extends Certificate> trusted = factory.generateCertificates(new ByteArrayInputStream(Files.readAllBytes(Path.of((String) aParams.get("trusted.certs")))));
		X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(aCertificate.getEncoded())), issuer = null;
		// Issuers are matched by name only, and the last match wins; the key is tested later by
		// verify.
		for (Certificate t : trusted)
			if (((X509Certificate) t).getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
				issuer = (X509Certificate) t;
		List<BaseASNWrapper> found = new ArrayList<>(List.of(aCertificate));
		// A certificate that is itself among the trusted ones is VALID at once, with no signature,
		// date or revocation check. Null marks the case that still needs those checks.
		CertificateStatus status = trusted.contains(cert) ? VALID : issuer == null ? NO_TRUSTED_ISSUER : null;
		if (status == null) {
			// verify and checkValidity throw rather than set a status, so a bad signature or a
			// certificate outside its validity period ends the call with an exception.
			cert.verify(issuer.getPublicKey());
			cert.checkValidity(aTime.getTime());
			found.add(new ECertificate(issuer.getEncoded()));
			status = VALID;
			String ocspUrl = (String) aParams.get("ocsp.url");
			// Without ocsp.url the CRL at crl.url is fetched; with ocsp.url set, crl.url is never
			// read.
			if (ocspUrl == null) {
				X509CRL crl = (X509CRL) factory.generateCRL(new URL((String) aParams.get("crl.url")).openStream());
				crl.verify(issuer.getPublicKey());
				// The CRL joins the evidence before the revocation test, so it is kept for revoked
				// certificates too.
				found.add(new ECRL(crl.getEncoded()));
				if (crl.isRevoked(cert))
					status = REVOKED;
			} else {
				BasicOCSPResp basic = new OcspClientBouncyCastle(new OCSPVerifier(null, null)).getBasicOCSPResp(cert, issuer, ocspUrl);
				// Bouncy Castle's getCertStatus gives null for a good status, so null here means
				// good. A missing response is mapped to a non-null placeholder so that it falls to
				// NO_REVOCATION_INFO. Only the first single response is read.
				Object answer = basic == null ? "" : basic.getResponses()[0].getCertStatus();
				// Revoked and unknown answers leave the OCSP response out of the evidence; only a
				// good answer adds it.
				if (answer != null)
					status = answer instanceof RevokedStatus ? REVOKED : NO_REVOCATION_INFO;
				else
					found.add(new EBasicOCSPResponse(basic.getEncoded()));
			}
		}
		// The message joins the enum name and the subject's X.500 name, as in REVOKED: followed by
		// the subject.
		return new CertificateStatusInfo(status, status + ": " + cert.getSubjectX500Principal(), found);
	}

	public List<ECertificate> getCertificates()
	{
		return found(ECertificate.class);
	}

	public List<ECRL> getCRLs()
	{
		return found(ECRL.class);
	}

	public List<EBasicOCSPResponse> getOCSPs()
	{
		return found(EBasicOCSPResponse.class);
	}

	/**
	 * Reads mInfo, which only the CertificateStatusInfo constructor sets. List order is kept, so
	 * for the chain the signer comes first.
	 */
	private <T> List<T> found(Class<T> aType)
	{
		List<T> found = new ArrayList<>();
		for (BaseASNWrapper item : mInfo.getFound())
			if (aType.isInstance(item))
				found.add(aType.cast(item));
		return found;
	}
}
