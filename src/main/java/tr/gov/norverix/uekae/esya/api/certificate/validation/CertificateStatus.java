/*
 * Outcomes a certificate check can report; CertRevocationInfoFinder sets each of them.
 */
package tr.gov.norverix.uekae.esya.api.certificate.validation;

public enum CertificateStatus
{
	VALID, REVOKED, NO_TRUSTED_ISSUER, NO_REVOCATION_INFO
}
