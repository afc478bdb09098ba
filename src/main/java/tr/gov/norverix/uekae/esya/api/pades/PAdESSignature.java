/*
 * Represents one PDF signature field. It pairs the field's name and timestamp flag with the first
 * CMS signature of its /Contents and with the container that owns the document bytes. Reader
 * access and document updates go through that container, so all signatures of one container see
 * the same current document. The security store is read again from the current document's catalog
 * on each call.
 */
package tr.gov.norverix.uekae.esya.api.pades;

import com.itextpdf.text.pdf.*;

import java.io.*;
import java.nio.file.Files;
import java.util.Calendar;

import tr.gov.norverix.uekae.esya.api.asn.x509.*;
import tr.gov.norverix.uekae.esya.api.cmssignature.provider.*;
import tr.gov.norverix.uekae.esya.api.pades.core.*;
import tr.gov.norverix.uekae.esya.api.signature.*;

public class PAdESSignature implements Signature
{
	private final String mFieldName;
	private final PAdESContainer mContainer;
	private final CMSSignatureImpl mSignature;
	private final boolean mTimestamp;

	public PAdESSignature(String aFieldName, PdfReader aReader, AcroFields aFields, PdfDictionary aSignatureDictionary, PAdESContainer aContainer, SignatureContainer aCMSContainer, int aIndex, boolean aTimestamp)
	{
		mFieldName = aFieldName;
		mContainer = aContainer;
		// Only the first signer of the field's CMS is used; a /Contents with no signer makes
		// get(0) throw.
		mSignature = (CMSSignatureImpl) aCMSContainer.getSignatures().get(0);
		mTimestamp = aTimestamp;
	}

	public PAdESContainer getContainer()
	{
		return mContainer;
	}

	public PdfReader getPdfReader() throws IOException
	{
		return mContainer.getPdfReader();
	}

	/** Makes aFile the container's document. */
	public void updatePdfReader(File aFile) throws IOException
	{
		// The file is read whole at this point, so later changes to it are not seen.
		mContainer.setDocument(Files.readAllBytes(aFile.toPath()));
	}

	public String getPdfFieldName()
	{
		return mFieldName;
	}

	public ECertificate getSignerCertificate() throws IOException
	{
		return mSignature.getSignerCertificate();
	}

	public boolean isTimestamp()
	{
		return mTimestamp;
	}

	public Calendar getTimeStampTime() throws Exception
	{
		// Gives a time only for a document timestamp field; for an ordinary signature the CMS data
		// is not a timestamp token and the call throws.
		return mSignature.getTimeStampTime();
	}

	public DocSecurityStore getSecurityStore() throws IOException
	{
		PdfDictionary dss = getPdfReader().getCatalog().getAsDict(PdfName.DSS);
		// A document whose catalog has no /DSS gives null, not an empty store.
		return dss == null ? null : new DocSecurityStore(dss);
	}

	public Object getUnderlyingObject()
	{
		// Returns the CMSSignatureImpl itself, so callers can cast it to reach that class's
		// methods.
		return mSignature;
	}
}
