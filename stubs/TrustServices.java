// Stand-in for the trust services: RFC 3161 timestamps (POST /tsa), OCSP (POST /ocsp) and a CRL
// (GET /crl) on loopback, with the keys of stubs.p12, where "revoked" is revoked.
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.net.*;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.*;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cert.ocsp.*;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.*;
import org.bouncycastle.operator.jcajce.*;
import org.bouncycastle.tsp.*;

/**
 * Loads the CA and TSA keys from stubs.p12 and serves, on loopback only, signed timestamp
 * responses at /tsa, OCSP responses at /ocsp and a CRL at any other path. Only the serial of the
 * "revoked" certificate counts as revoked, with the request time as its revocation time, and OCSP
 * reports every other serial as good, whoever its issuer.
 */
public class TrustServices
{
	public static final char[] PASSWORD = "changeit".toCharArray();

	public static void main(String[] aArgs) throws Exception
	{
		start(Integer.parseInt(aArgs[0]));
	}

	public static KeyStore keys() throws Exception
	{
		return KeyStore.getInstance(new File("stubs/stubs.p12"), PASSWORD);
	}

	public static HttpServer start(int aPort) throws Exception
	{
		KeyStore keys = keys();
		PrivateKey caKey = (PrivateKey) keys.getKey("ca", PASSWORD);
		X509Certificate ca = (X509Certificate) keys.getCertificate("ca"), tsa = (X509Certificate) keys.getCertificate("tsa");
		BigInteger revoked = ((X509Certificate) keys.getCertificate("revoked")).getSerialNumber();
		DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1);
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", (PrivateKey) keys.getKey("tsa", PASSWORD), tsa), sha1, new ASN1ObjectIdentifier("1.2.3.4.1"));
		tokens.addCertificates(new JcaCertStore(List.of(tsa)));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), aPort), 0);
		server.createContext("/", x -> {
			try {
				Date now = new Date();
				ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(caKey);
				String path = x.getRequestURI().getPath();
				byte[] body;
				if (path.equals("/tsa"))
					body = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED).generate(new TimeStampRequest(x.getRequestBody()), BigInteger.valueOf(System.nanoTime()), now).getEncoded();
				else if (path.equals("/ocsp")) {
					x.getResponseHeaders().add("Content-Type", "application/ocsp-response");
					BasicOCSPRespBuilder ocsp = new JcaBasicOCSPRespBuilder(ca.getPublicKey(), sha1);
					for (Req r : new OCSPReq(x.getRequestBody().readAllBytes()).getRequestList())
						ocsp.addResponse(r.getCertID(), revoked.equals(r.getCertID().getSerialNumber()) ? new RevokedStatus(now, CRLReason.keyCompromise) : CertificateStatus.GOOD);
					body = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, ocsp.build(signer, null, now)).getEncoded();
				} else {
					JcaX509v2CRLBuilder crl = new JcaX509v2CRLBuilder(ca, now);
					crl.addCRLEntry(revoked, now, CRLReason.keyCompromise);
					body = crl.build(signer).getEncoded();
				}
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
			} catch (Exception e) {
				x.sendResponseHeaders(500, -1);
			}
			x.close();
		});
		server.start();
		return server;
	}
}
