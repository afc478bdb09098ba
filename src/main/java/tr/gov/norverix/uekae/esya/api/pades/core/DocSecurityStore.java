/*
 * Reads the certificate, CRL and OCSP stream arrays of a PDF /DSS dictionary and wraps the decoded
 * bytes of each stream, keeping array order.
 */
package tr.gov.norverix.uekae.esya.api.pades.core;

import com.itextpdf.text.pdf.*;

import java.io.IOException;
import java.util.*;
import java.util.function.Function;

import tr.gov.norverix.uekae.esya.api.asn.ocsp.*;
import tr.gov.norverix.uekae.esya.api.asn.x509.*;

public class DocSecurityStore
{
	private final PdfDictionary mDss;

	public DocSecurityStore(PdfDictionary aDss)
	{
		mDss = aDss;
	}

	public List<ECertificate> getCertificates() throws IOException
	{
		return read(PdfName.CERTS, ECertificate::new);
	}

	public List<ECRL> getCRLs() throws IOException
	{
		return read(PdfName.CRLS, ECRL::new);
	}

	public List<EOCSPResponse> getOCSPResponses() throws IOException
	{
		// OCSP entries are wrapped as full OCSP responses, not basic ones.
		return read(PdfName.OCSPS, EOCSPResponse::new);
	}

	private <T> List<T> read(PdfName aKey, Function<byte[], T> aWrap) throws IOException
	{
		List<T> list = new ArrayList<>();
		PdfArray streams = mDss.getAsArray(aKey);
		// A missing array gives an empty list; each entry must resolve to a stream, or the cast
		// fails.
		for (int i = 0; streams != null && i < streams.size(); i++)
			list.add(aWrap.apply(PdfReader.getStreamBytes((PRStream) streams.getDirectObject(i))));
		return list;
	}
}
