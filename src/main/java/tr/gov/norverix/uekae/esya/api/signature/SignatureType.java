/*
 * Signature levels in declaration order, which PAdESUtil.isPre compares by ordinal.
 */
package tr.gov.norverix.uekae.esya.api.signature;

public enum SignatureType
{
	BES, EPES, ES_T, ES_C, ES_XL, ES_A
}
