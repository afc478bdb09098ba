/*
 * Raises an existing PAdES signature to a higher level by appending new incremental revisions to
 * its PDF. `upgrade` moves step by step: a document timestamp for T, then a DSS dictionary of
 * validation data for each signature for XL, then a further document timestamp for A. The
 * timestamp and DSS methods each write a new file through iText and then call `updatePdfReader` on
 * a signature, so every later step reads the revision the previous one produced. All signatures
 * share one `PAdESContainer`, whose signature list grows as timestamps are added, and
 * `getLastSignature` is read from that list.
 */
package tr.gov.norverix.uekae.esya.api.pades.core;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.LtvTimestamp;
import com.itextpdf.text.pdf.security.LtvVerification;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import tr.gov.norverix.uekae.esya.api.asn.BaseASNWrapper;
import tr.gov.norverix.uekae.esya.api.asn.cms.EAttribute;
import tr.gov.norverix.uekae.esya.api.asn.ocsp.EBasicOCSPResponse;
import tr.gov.norverix.uekae.esya.api.asn.ocsp.EOCSPResponse;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.CertRevocationInfoFinder;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.provider.CMSSigProviderUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.provider.CMSSignatureImpl;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BES;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.Signer;
import tr.gov.norverix.uekae.esya.api.pades.PAdESContainer;
import tr.gov.norverix.uekae.esya.api.pades.PAdESSignature;
import tr.gov.norverix.uekae.esya.api.pades.util.PAdESUtil;
import tr.gov.norverix.uekae.esya.api.signature.Context;
import tr.gov.norverix.uekae.esya.api.signature.NotSupportedException;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFactory;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFormat;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;

public class PadesSignatureUpgrader 
{
	public PadesSignatureUpgrader()
	{}
	
	/**
	 * Each stage runs only when `PAdESUtil.isPre` places the current level before that stage's
	 * level. For example, if BES is before T and T before XL, then BES to XL adds a timestamp,
	 * then DSS data, and returns before the archive step.
	 */
	public void upgrade(PAdESSignature aExistingSignature, SignatureType aOldSignatureType, SignatureType aNewSignatureType)
			throws SignatureException 
	{
		if(!PAdESUtil.isSupported(aNewSignatureType))
			throw new NotSupportedException(aNewSignatureType + "");
		
		// ES_A is accepted as a target even when `isPre` does not place the old level before it,
		// so an ES_A signature can be archived again.
		if(!PAdESUtil.isPre(aOldSignatureType, aNewSignatureType) && aNewSignatureType != SignatureType.ES_A)
			throw new NotSupportedException(aOldSignatureType + strings[0] + aNewSignatureType);
		
		// Tracks the level reached so far, so each later stage is judged against the work already
		// done and not against the caller's starting level.
		SignatureType currentSignatureType = aOldSignatureType;
		if(PAdESUtil.isPre(currentSignatureType, SignatureType.ES_T))
		{
			timestampSignature(aExistingSignature);
			currentSignatureType = SignatureType.ES_T;
		}
		
		if(aNewSignatureType == SignatureType.ES_T)
			return;
		
		if(PAdESUtil.isPre(currentSignatureType, SignatureType.ES_XL))
		{
			// The DSS step is given the newest signature, which after the timestamp step is the
			// document timestamp just appended. Its PDF reader therefore holds the latest
			// revision.
			addSecurityStoreToAll(getLastSignature(aExistingSignature));
			currentSignatureType = SignatureType.ES_XL;
		}
		
		if(aNewSignatureType == SignatureType.ES_XL)
			return;
		
		if(PAdESUtil.isPre(currentSignatureType, SignatureType.ES_A))
		{
			addArchiveTimestamp(getLastSignature(aExistingSignature));
			currentSignatureType = SignatureType.ES_A;
		}
		
		// When the starting level was already ES_A, another DSS-plus-timestamp round is appended
		// on top of the existing archive data.
		if(aOldSignatureType == SignatureType.ES_A)
			archiveSignature(aExistingSignature);
	}
	
	/**
	 * Adds time stamp to signature
	 *
	 * @param aSignature
	 */
	private void timestampSignature(PAdESSignature aSignature) throws SignatureException 
	{
		// The signature-level timestamp is produced as a document timestamp over the current PDF
		// revision.
		addSignatureTimestamp(aSignature);
	}
	
	/**
	 * Adds security store(DSS) dictionary to all signatures
	 *
	 * @param aSignature
	 * @throws SignatureException
	 */
	private void addSecurityStoreToAll(PAdESSignature aSignature) throws SignatureException 
	{
		// The newest signature is the target of every DSS write. Each one reads that signature's
		// reader and replaces it with the new file, so the entries stack up as successive
		// revisions.
		PAdESSignature lastDigSig = getLastSignature(aSignature);
		
		// Iterates the container's live list, which this loop does not change, since DSS writes
		// add no signatures.
		for (Signature pdfSignature : aSignature.getContainer().getSignatures()) {
			addDocumentSecurityStore((PAdESSignature) pdfSignature, lastDigSig);
		}
	}

	/**
	 * Adds a time stamp dictionary to the document
	 *
	 * @param aSignature
	 * @throws SignatureException
	 */
	private void addArchiveTimestamp(PAdESSignature aSignature) throws SignatureException
	{
		// A null stamper makes `addDocumentTimestamp` build its own appearance from the
		// signature's current reader.
		addDocumentTimestamp(aSignature, null);
	}
	
	/**
	 * Adds security store and time stamp dictionaries to the document
	 *
	 * @param aSignature
	 * @throws SignatureException
	 */
	private void archiveSignature(PAdESSignature aSignature) throws SignatureException 
	{
		// Validation data for the newest signature goes into the document before the final
		// timestamp, so that timestamp covers it.
		PAdESSignature lastDigSig = getLastSignature(aSignature);
		addDocumentSecurityStore(lastDigSig);
		addDocumentTimestamp(aSignature, null);
	}

	/**
	 * Find last signature in the file
	 *
	 * @return Last signature in the pdf file
	 */
	private PAdESSignature getLastSignature(PAdESSignature signature) 
	{
		List<Signature> signatures = signature.getContainer().getSignatures();
		// Assumes the container holds at least one signature. With an empty list, `get(-1)` throws
		// `IndexOutOfBoundsException`.
		return (PAdESSignature) signatures.get(signatures.size() - 1);
	}
	
	/**
	 * Adds a time stamp to signature field's contents
	 *
	 * @param aSignature
	 * @param aStamper
	 * @return String which represents digital signature's name
	 * @throws SignatureException
	 */
	public String addDocumentTimestamp(PAdESSignature aSignature, PdfStamper aStamper) throws SignatureException
	{
		// Prints `strings[4]` to standard output before any timestamp work starts.
		System.out.println(strings[4]);
		String fieldName = null;
		try {
			// The timestamp authority client is configured from the container's shared context
			// config.
			TSAClientImpl tsc = new TSAClientImpl(aSignature.getContainer().getContext().getConfig());

			// A caller-supplied stamper contributes its own appearance. Otherwise a new appearance
			// is created over the signature's current PDF reader.
			PdfSignatureAppearance sap = aStamper != null ? aStamper.getSignatureAppearance() : PAdESUtil.createAppearence(aSignature.getPdfReader(), null);
			// iText requests the token from the TSA client and writes the timestamped revision to
			// the appearance's temporary file.
			LtvTimestamp.timestamp(sap, tsc, null);

			// The temporary file is reopened so the new timestamp field can be read back as a
			// signature.
			PdfReader reader = new PdfReader(sap.getTempFile().getPath());
			PAdESContainer sigContainer = aSignature.getContainer();
			fieldName = sap.getFieldName();
			AcroFields fields = reader.getAcroFields();
			PdfDictionary v = fields.getSignatureDictionary(fieldName);
			// `getOriginalBytes` gives the raw Contents bytes, which are parsed below as a CAdES
			// container.
			byte[] cont = v.getAsString(PdfName.CONTENTS).getOriginalBytes();

			// The context is cloned so that setting the signed data for this timestamp leaves the
			// container's shared context unchanged.
			Context context = sigContainer.getContext().clone();
			// The data given to the CAdES parser is what `PAdESUtil.getSignable` derives from this
			// field's dictionary in the new revision.
			context.setData(PAdESUtil.getSignable(reader, v));
			SignatureContainer esyaContainer = SignatureFactory.readContainer(SignatureFormat.CAdES, new ByteArrayInputStream(cont), context);

			// The new signature's index is the list size before it is appended. With two existing
			// signatures it gets index 2 and becomes the last entry.
			PAdESSignature signature = new PAdESSignature(fieldName, reader, fields, v, sigContainer, esyaContainer, sigContainer.getSignatures().size(), true);
			sigContainer.getSignatures().add(signature);
			// Repoints the new signature at the temporary file, so `getLastSignature` callers work
			// on the timestamped revision.
			signature.updatePdfReader(sap.getTempFile());
		} catch (Exception e) {
			// Any failure, including TSA or parsing errors, is rethrown as a `SignatureException`
			// wrapping the cause.
			throw new SignatureException(e);
		}

		return fieldName;
	}
	
	/**
	 * Adds security store(DSS) dictionary for aSignature to its own document
	 *
	 * @param aSignature
	 * @return PdfStamper with DSS dictionary
	 * @throws SignatureException
	 */
	public PdfStamper addDocumentSecurityStore(PAdESSignature aSignature) throws SignatureException 
	{
		// Validates a signature and stores the data in that same signature's revision.
		return addDocumentSecurityStore(aSignature, aSignature);
	}
	
	/**
	 * Adds security store(DSS) dictionary for aSignatureToVerify to the document of aSignatureToAddTo
	 *
	 * @param aSignatureToVerify
	 * @param aSignatureToAddTo
	 * @return PdfStamper with DSS dictionary
	 * @throws SignatureException
	 */
	public PdfStamper addDocumentSecurityStore(PAdESSignature aSignatureToVerify, PAdESSignature aSignatureToAddTo) throws SignatureException 
	{
        // Prints `strings[3]` followed by the target field name.
        System.out.println(strings[3] + aSignatureToAddTo.getPdfFieldName());

		PdfStamper stamper = null;

		try
		{
			// The new revision is written to a fresh temporary file named with prefix
			// `strings[1]`. The target is later repointed to it.
			File file = Files.createTempFile(strings[1], null).toFile();
			PdfReader reader = aSignatureToAddTo.getPdfReader();

			// The final `true` opens the stamper in append mode, so the new DSS data is added as
			// an incremental update after the existing signed bytes.
			stamper = new PdfStamper(reader, new FileOutputStream(file), '\0', true);

			LtvVerification ltvVerification = stamper.getLtvVerification();

			ECertificate cert = aSignatureToVerify.getSignerCertificate();
			Context context = aSignatureToVerify.getContainer().getContext();

			CertRevocationInfoFinder finder = new CertRevocationInfoFinder(true);

			CertificateStatusInfo certInfo = null;

			try {
				// Validation is first tried at the current time.
				certInfo = finder.validateCertificate(cert, CMSSigProviderUtil.toSignatureParameters(context), Calendar.getInstance());
			} catch (Exception e) {
				// On failure, a timestamp signature is retried at its own timestamp time. Any
				// other signature type rethrows, which ends as a `SignatureException` below.
				if(aSignatureToVerify.isTimestamp())
					certInfo = finder.validateCertificate(cert, CMSSigProviderUtil.toSignatureParameters(context), aSignatureToVerify.getTimeStampTime());
				else throw e;
			}

			// Only a VALID status continues. Any other status stops with `strings[2]` plus the
			// detailed message.
			if(certInfo.getCertificateStatus() != CertificateStatus.VALID)
				throw new SignatureException(strings[2] + certInfo.getDetailedMessage());
			
			// A second finder built from the validation result supplies the certificates, CRLs and
			// OCSP responses collected while validating.
			finder = new CertRevocationInfoFinder(certInfo);

			DocSecurityStore currentDss = aSignatureToVerify.getSecurityStore();

			List<ECertificate> certificates = finder.getCertificates();
			// Drops the first certificate in the finder's list. This is a `subList` view, so the
			// `addAll` calls below also write into the finder's list.
			List<ECertificate> certificatesExceptSigner = certificates.subList(1, certificates.size());
	        List allCRLs = finder.getCRLs();
	        // OCSP data from the finder comes as basic responses and is wrapped into full OCSP
	        // responses to match the other lists.
	        List<EOCSPResponse> allOCSPs = convertOcspResponses(finder.getOCSPs());

	        Signer sp = ((CMSSignatureImpl) aSignatureToVerify.getUnderlyingObject()).getSigner();
	        // Only the first signature-timestamp attribute is examined. Its TSA certificates and
	        // revocation data are added to the signature's own data.
	        List<EAttribute> timeVals = sp.getUnsignedAttribute(AttributeOIDs.id_aa_signatureTimeStampToken);
	        if(timeVals != null && !timeVals.isEmpty())
			{
				List timestamps = ((BES) sp).getTSData(timeVals.get(0), CMSSigProviderUtil.toSignatureParameters(context));

				List<ECertificate> timeStamperCertificates = AttributeUtil.getCertificates(timestamps);
	            List timestampCRLs = AttributeUtil.getCRLs(timestamps);
	            List<EOCSPResponse> timestampOCSPs = AttributeUtil.getOCSPResponses(timestamps);

	            // Entries already gathered are removed from the timestamp lists before appending,
	            // so each item that compares equal is added once.
	            timeStamperCertificates.removeAll(certificatesExceptSigner);
	            timestampCRLs.removeAll(allCRLs);
	            timestampOCSPs.removeAll(allOCSPs);
	            certificatesExceptSigner.addAll(timeStamperCertificates);
	            allCRLs.addAll(timestampCRLs);
	            allOCSPs.addAll(timestampOCSPs);
			}

			// With an existing DSS, new items not already in its lists are appended to those
			// lists, and the merged lists are written for the field.
			if(currentDss != null) {
				List<ECertificate> currentCertificates = currentDss.getCertificates();
                List currentCrls = currentDss.getCRLs();
                List<EOCSPResponse> currentOCSPs = currentDss.getOCSPResponses();

                certificatesExceptSigner.removeAll(currentCertificates);
                allCRLs.removeAll(currentCrls);
                allOCSPs.removeAll(currentOCSPs);
                currentCertificates.addAll(certificatesExceptSigner);
                currentCrls.addAll(allCRLs);
                currentOCSPs.addAll(allOCSPs);
                // Entries are keyed by the target's PDF field name, so data for one signature can
                // be stored in another signature's revision.
                ltvVerification.addVerification(aSignatureToAddTo.getPdfFieldName(), encodeOcspResponses(currentOCSPs), encodeCertificatesAndCrls(currentCrls), encodeCertificatesAndCrls(currentCertificates));
            } else {
				ltvVerification.addVerification(aSignatureToAddTo.getPdfFieldName(), encodeOcspResponses(allOCSPs), encodeCertificatesAndCrls(allCRLs), encodeCertificatesAndCrls(certificatesExceptSigner));
            }

			// `merge` writes the collected verification entries into the stamper. `close` then
			// finishes the incremental revision in the temporary file.
			ltvVerification.merge();
			stamper.close();

			// Later steps read the target through its reader, so it must point at the new file.
			aSignatureToAddTo.updatePdfReader(file);
		} catch (Exception e) {
			throw new SignatureException(e);
		}

		// The stamper returned has already been closed.
		return stamper;
	}

	/**
	 * Output order follows the input order. An empty input gives an empty list.
	 */
	private List<EOCSPResponse> convertOcspResponses(List<EBasicOCSPResponse> ocsps) {
		List<EOCSPResponse> ocspResponses = new ArrayList<EOCSPResponse>();
		for (EBasicOCSPResponse ocsp : ocsps) {
			ocspResponses.add(CMSSignatureUtil.convertBasicOCSPRespToOCSPResp(ocsp));
		}
		
		return ocspResponses;
	}
	
	/**
	 * Returns DER encodings in input order, using a `LinkedHashSet` keyed by array identity.
	 */
	private Set<byte[]> encodeCertificatesAndCrls(List<? extends BaseASNWrapper> certificatesOrCrls) 
	{
		Set<byte[]> encodedCerts = new LinkedHashSet<byte[]>();
		
		for (BaseASNWrapper baseASNWrapper : certificatesOrCrls)
			encodedCerts.add(baseASNWrapper.getEncoded());
		
		return encodedCerts;
	}
	
	private Set<byte[]> encodeOcspResponses(List<EOCSPResponse> ocspResponses) 
	{
		Set<byte[]> encodedOcspResponses = new LinkedHashSet<byte[]>();
		
		// Each entry stores the encoding of the inner basic response, not of the full OCSP
		// response.
		for (EOCSPResponse ocspResponse : ocspResponses)
			encodedOcspResponses.add(ocspResponse.getBasicOCSPResponse().getEncoded());
		
		return encodedOcspResponses;
	}
	
	/**
	 * Public entry for the signature timestamp. It is the same as a document timestamp with no
	 * caller-supplied stamper.
	 */
	public String addSignatureTimestamp(PAdESSignature aSignature) throws SignatureException 
	{
		return addDocumentTimestamp(aSignature, null);
	}

    /**
     * Five message and name parts, filled once by the static initializer. Indices 0 to 4 are used
     * above as the unsupported-upgrade separator, temp-file prefix, invalid-certificate prefix,
     * DSS log prefix and timestamp log message.
     */
    private static final String[] strings;

    // Each string is XOR-decoded with a repeating five-value key
    static {
        String[] s = new String[5];

        char[] chars = "".toCharArray();
        char succ = (char) 0;
        // The key value is chosen by position modulo five. Characters 0, 5, 10 and so on use 75,
        // and characters 1, 6 and so on use 37.
        for (int j = 0; j < chars.length; j++) {
            switch (j % 5) {
                case 0:
                    succ = 75;
                    break;
                case 1:
                    succ = 37;
                    break;
                case 2:
                    succ = 88;
                    break;
                case 3:
                    succ = 2;
                    break;
                default:
                    succ = 77;
                    break;
            }
            chars[j] ^= succ;
        }
        // `intern` returns the canonical pooled instance of each built string.
        s[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++) {
            switch (j % 5) {
                case 0:
                    succ = 75;
                    break;
                case 1:
                    succ = 37;
                    break;
                case 2:
                    succ = 88;
                    break;
                case 3:
                    succ = 2;
                    break;
                default:
                    succ = 77;
                    break;
            }
            chars[j] ^= succ;
        }
        s[1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++) {
            switch (j % 5) {
                case 0:
                    succ = 75;
                    break;
                case 1:
                    succ = 37;
                    break;
                case 2:
                    succ = 88;
                    break;
                case 3:
                    succ = 2;
                    break;
                default:
                    succ = 77;
                    break;
            }
            chars[j] ^= succ;
        }
        s[2] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++) {
            switch (j % 5) {
                case 0:
                    succ = 75;
                    break;
                case 1:
                    succ = 37;
                    break;
                case 2:
                    succ = 88;
                    break;
                case 3:
                    succ = 2;
                    break;
                default:
                    succ = 77;
                    break;
            }
            chars[j] ^= succ;
        }
        s[3] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++) {
            switch (j % 5) {
                case 0:
                    succ = 75;
                    break;
                case 1:
                    succ = 37;
                    break;
                case 2:
                    succ = 88;
                    break;
                case 3:
                    succ = 2;
                    break;
                default:
                    succ = 77;
                    break;
            }
            chars[j] ^= succ;
        }
        s[4] = new String(chars).intern();
        // The array is published to the static final field only after all five entries are set.
        strings = s;
    }
}
