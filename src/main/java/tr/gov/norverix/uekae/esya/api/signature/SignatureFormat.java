/*
 * Selects which container SignatureFactory builds from a stream.
 */
package tr.gov.norverix.uekae.esya.api.signature;

public enum SignatureFormat
{
	CAdES, PAdES
}
