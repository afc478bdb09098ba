/*
 * Marker type for signatures; each implementation adds its own methods.
 */
package tr.gov.norverix.uekae.esya.api.signature;

public interface Signature
{
}
