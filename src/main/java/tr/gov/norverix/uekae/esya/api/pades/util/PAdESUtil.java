/*
 * Helpers for PAdES upgrades: level checks on SignatureType, an appending stamper for a new
 * signature, and the signed byte ranges of an existing signature.
 */
package tr.gov.norverix.uekae.esya.api.pades.util;

import com.itextpdf.text.io.*;
import com.itextpdf.text.pdf.*;

import java.io.*;

import tr.gov.norverix.uekae.esya.api.signature.*;

public class PAdESUtil
{
	public static boolean isSupported(SignatureType aType)
	{
		// Only ES_C is refused; every other level counts as supported.
		return aType != SignatureType.ES_C;
	}

	public static boolean isPre(SignatureType aFirst, SignatureType aSecond)
	{
		// Compares declaration order. For example, isPre(ES_T, ES_XL) is true because 2 < 4, and
		// isPre(ES_A, ES_A) is false.
		return aFirst.ordinal() < aSecond.ordinal();
	}

	/** Its temporary file holds the result. */
	public static PdfSignatureAppearance createAppearence(PdfReader aReader, OutputStream aOut) throws Exception
	{
		// Append mode keeps earlier revisions and their signatures intact, and '\0' keeps the PDF
		// version.
		return PdfStamper.createSignature(aReader, aOut, '\0', new File(System.getProperty("java.io.tmpdir")), true).getSignatureAppearance();
	}

	public static byte[] getSignable(PdfReader aReader, PdfDictionary aSignature) throws IOException
	{
		// Joins the pieces of the file named by /ByteRange, which are all the bytes the signature
		// covers, leaving out the /Contents gap.
		return new RASInputStream(new RandomAccessSourceFactory().createRanged(aReader.getSafeFile().createSourceView(), aSignature.getAsArray(PdfName.BYTERANGE).asLongArray())).readAllBytes();
	}
}
