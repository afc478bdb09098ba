/*
 * Holds a PDF's bytes and builds one PAdESSignature per signature field, reading each field's
 * /Contents as a CAdES container. Every getPdfReader call parses the current bytes afresh and
 * setDocument replaces them. Readers taken before an update therefore still see the old document,
 * while write outputs the new one. setDocument does not rebuild the signature list.
 */
package tr.gov.norverix.uekae.esya.api.pades;

import com.itextpdf.text.pdf.*;

import java.io.*;
import java.util.*;

import tr.gov.norverix.uekae.esya.api.signature.*;

public class PAdESContainer implements SignatureContainer
{
	private final Context mContext;
	private final List<Signature> mSignatures = new ArrayList<>();
	/**
	 * Not final, because PAdESSignature.updatePdfReader swaps in a new document.
	 */
	private byte[] mDocument;

	public PAdESContainer(InputStream aIn, Context aContext) throws Exception
	{
		mContext = aContext;
		mDocument = aIn.readAllBytes();
		PdfReader reader = getPdfReader();
		AcroFields fields = reader.getAcroFields();
		for (String name : fields.getSignatureNames()) {
			PdfDictionary v = fields.getSignatureDictionary(name);
			// The raw bytes of the /Contents string are parsed as CAdES; a parse failure comes out
			// as a SignatureException from the factory.
			SignatureContainer cms = SignatureFactory.readContainer(SignatureFormat.CAdES, new ByteArrayInputStream(v.getAsString(PdfName.CONTENTS).getOriginalBytes()), aContext);
			// The index is the count of signatures built so far, so it follows the order of
			// getSignatureNames. A /SubFilter of ETSI.RFC3161 marks the field as a document
			// timestamp.
			mSignatures.add(new PAdESSignature(name, reader, fields, v, this, cms, mSignatures.size(), PdfName.ETSI_RFC3161.equals(v.getAsName(PdfName.SUBFILTER))));
		}
	}

	public List<Signature> getSignatures()
	{
		return mSignatures;
	}

	public Context getContext()
	{
		return mContext;
	}

	public PdfReader getPdfReader() throws IOException
	{
		return new PdfReader(mDocument);
	}

	void setDocument(byte[] aDocument)
	{
		mDocument = aDocument;
	}

	public void write(OutputStream aOut) throws IOException
	{
		aOut.write(mDocument);
	}
}
