/*
 * A parsed signature document: its signatures, its context and a writer of its bytes.
 */
package tr.gov.norverix.uekae.esya.api.signature;

import java.io.*;
import java.util.List;

public interface SignatureContainer
{
	List<Signature> getSignatures();

	Context getContext();

	void write(OutputStream aOut) throws IOException;
}
