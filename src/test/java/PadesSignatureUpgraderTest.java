/*
 * Tests an upgrader of PAdES signatures against local timestamp, OCSP and CRL services from
 * TrustServices, started once for the class. Each case signs a fresh one-paragraph PDF, reads it
 * back as a PAdESSignature, upgrades it and inspects the resulting PDF: its timestamp fields, its
 * /DSS arrays and its /VRI entries. The helper timestamped checks that the last signature field is
 * a valid timestamp made with the tsa key.
 */
import static org.junit.Assert.*;
import static tr.gov.norverix.uekae.esya.api.signature.SignatureType.*;

import com.itextpdf.text.*;
import com.itextpdf.text.pdf.*;
import com.itextpdf.text.pdf.security.*;

import java.io.*;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.List;
import java.util.Properties;

import org.junit.*;

import tr.gov.norverix.uekae.esya.api.pades.*;
import tr.gov.norverix.uekae.esya.api.pades.core.*;
import tr.gov.norverix.uekae.esya.api.signature.*;

public class PadesSignatureUpgraderTest
{
	/**
	 * Port of the shared service instance; start(0) lets the system choose a free port.
	 */
	private static int port;
	private static KeyStore keys;
	private final PadesSignatureUpgrader upgrader = new PadesSignatureUpgrader();

	@BeforeClass
	public static void start() throws Exception
	{
		port = TrustServices.start(0).getAddress().getPort();
		keys = TrustServices.keys();
	}

	/** Signed by aAlias, with a signature timestamp where aTimestamp; CRLs alone where aCrl. */
	private static PAdESSignature signed(String aAlias, boolean aTimestamp, boolean aCrl) throws Exception
	{
		Properties config = new Properties();
		config.load(new FileInputStream("stubs/settings.properties"));
		// The settings name port 8077, so each value is rewritten to the chosen port: a value
		// containing :8077/ gets :<port>/ instead.
		config.replaceAll((key, value) -> value.toString().replace(":8077/", ":" + port + "/"));
		if (aCrl)
			config.remove("ocsp.url");
		ByteArrayOutputStream pdf = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, pdf);
		document.open();
		document.add(new Paragraph("Signed"));
		document.close();
		// A detached CMS signature with SHA-256 and no CRL or OCSP clients, with a signature
		// timestamp only when asked for. The size estimate of 0 leaves the estimate to iText.
		MakeSignature.signDetached(PdfStamper.createSignature(new PdfReader(pdf.toByteArray()), out, '\0').getSignatureAppearance(), new BouncyCastleDigest(),
				new PrivateKeySignature((PrivateKey) keys.getKey(aAlias, TrustServices.PASSWORD), "SHA-256", null), keys.getCertificateChain(aAlias),
				null, null, aTimestamp ? new TSAClientImpl(config) : null, 0, MakeSignature.CryptoStandard.CMS);
		// The signature under test is the only one in the new PDF.
		return (PAdESSignature) SignatureFactory.readContainer(SignatureFormat.PAdES, new ByteArrayInputStream(out.toByteArray()), new Context(config)).getSignatures().get(0);
	}

	private PdfReader upgraded(PAdESSignature aSignature, SignatureType aOld, SignatureType aNew) throws Exception
	{
		// The reader is taken after the upgrade because each getPdfReader call parses the
		// container's current bytes.
		upgrader.upgrade(aSignature, aOld, aNew);
		return aSignature.getPdfReader();
	}

	private static List<String> timestamped(PdfReader aReader) throws Exception
	{
		AcroFields fields = aReader.getAcroFields();
		List<String> names = fields.getSignatureNames();
		// The last field is taken as the newest timestamp, which must verify and must be signed by
		// the tsa certificate.
		PdfPKCS7 token = fields.verifySignature(names.get(names.size() - 1));
		assertTrue(token.isTsp() && token.verify());
		assertEquals(keys.getCertificate("tsa"), token.getSigningCertificate());
		return names;
	}

	private static PdfDictionary dss(PdfReader aReader)
	{
		return aReader.getCatalog().getAsDict(PdfName.DSS);
	}

	private static int count(PdfReader aReader, PdfName aKey)
	{
		// Throws NullPointerException when there is no /DSS or no array under aKey.
		return dss(aReader).getAsArray(aKey).size();
	}

	private void assertRefused(PAdESSignature aSignature, String aStatus) throws Exception
	{
		// A refusal must name the status in its message and must leave the document without a
		// /DSS.
		assertTrue(assertThrows(SignatureException.class, () -> upgrader.upgrade(aSignature, BES, ES_XL)).getMessage().contains(aStatus));
		assertNull(dss(aSignature.getPdfReader()));
	}

	/** The /DSS takes the signature timestamp token's chain too. */
	@Test
	public void upgradesToES_TThenES_XL() throws Exception
	{
		PAdESSignature signature = signed("signer", true, false);
		PdfReader reader = upgraded(signature, BES, ES_T);
		// ES_T adds one document timestamp, so the signature field and that timestamp make two
		// names, and there is no /DSS yet.
		assertEquals(2, timestamped(reader).size());
		assertNull(dss(reader));
		reader = upgraded(signature, ES_T, ES_XL);
		// The CA certificate is expected first in /Certs.
		assertArrayEquals(keys.getCertificate("ca").getEncoded(), PdfReader.getStreamBytes((PRStream) dss(reader).getAsArray(PdfName.CERTS).getDirectObject(0)));
		// Counts expected after ES_XL: two certificates, two OCSP responses and one /VRI entry.
		assertEquals(2, count(reader, PdfName.CERTS));
		assertEquals(2, count(reader, PdfName.OCSPS));
		assertEquals(1, dss(reader).getAsDict(PdfName.VRI).size());
	}

	@Test
	public void upgradesToES_AThenReArchives() throws Exception
	{
		PAdESSignature signature = signed("signer", false, false);
		PdfReader reader = upgraded(signature, BES, ES_A);
		List<String> names = timestamped(reader);
		// Three fields: the signature and two timestamps. The revision up to the second field has
		// no /DSS and the one up to the third has one, so the /DSS is added between the two
		// timestamps.
		assertEquals(3, names.size());
		assertNull(dss(new PdfReader(reader.getAcroFields().extractRevision(names.get(1)))));
		assertNotNull(dss(new PdfReader(reader.getAcroFields().extractRevision(names.get(2)))));
		// Re-archiving an ES_A signature is expected to add one more timestamp and a second /VRI
		// entry.
		reader = upgraded(signature, ES_A, ES_A);
		assertEquals(4, timestamped(reader).size());
		assertEquals(2, dss(reader).getAsDict(PdfName.VRI).size());
	}

	@Test
	public void addsDocumentTimestampWithCallersStamper() throws Exception
	{
		PAdESSignature signature = signed("signer", false, false);
		// Passes the test's own stamper with null output and a temporary folder; the returned name
		// must be the new last field.
		String name = upgrader.addDocumentTimestamp(signature, PdfStamper.createSignature(signature.getPdfReader(), null, '\0', new File(System.getProperty("java.io.tmpdir")), true));
		// The container's signature list is expected to gain the timestamp at index 1.
		assertTrue(((PAdESSignature) signature.getContainer().getSignatures().get(1)).isTimestamp());
		assertEquals(List.of("Signature1", name), timestamped(signature.getPdfReader()));
	}

	@Test
	public void takesCrlsAndRefusesMissingLevelBackwardUpgradeAndBadSigners() throws Exception
	{
		PAdESSignature withCrl = signed("signer", false, true);
		upgrader.addDocumentSecurityStore(withCrl);
		// With CRLs only, the /DSS is expected to hold exactly one CRL.
		assertEquals(1, count(withCrl.getPdfReader(), PdfName.CRLS));
		PAdESSignature signature = signed("signer", false, false);
		// ES_C as a target and a move down from ES_XL to ES_T are both refused with
		// NotSupportedException.
		assertThrows(NotSupportedException.class, () -> upgrader.upgrade(signature, BES, ES_C));
		assertThrows(NotSupportedException.class, () -> upgrader.upgrade(signature, ES_XL, ES_T));
		// The revoked key must be refused both by the OCSP check and by the CRL check.
		assertRefused(signed("revoked", false, false), "REVOKED");
		assertRefused(signed("revoked", false, true), "REVOKED");
		// An empty temporary file as trusted.certs leaves no trusted issuer. This edits the
		// Properties in place, and the context shares them, so the upgrader sees the change.
		signature.getContainer().getContext().getConfig().setProperty("trusted.certs", File.createTempFile("none", ".cer").getPath());
		assertRefused(signature, "NO_TRUSTED_ISSUER");
	}
}
