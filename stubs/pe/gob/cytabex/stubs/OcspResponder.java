/*
 * Stand-in for the issuer's OCSP service: an HTTP responder on a free loopback port that answers
 * for the stand-in CA (stubs/ca.p12), signed with its key: revoked for a serial number that the CA's
 * CRL file names, good for the others, unknown for certificates of another issuer. start() points
 * the JDK's checker at it through the security property ocsp.responderURL.
 */
package pe.gob.cytabex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509CRLEntryHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OcspResponder {

	private final File crl;
	private final X509CertificateHolder ca;
	private final PrivateKey caKey;
	private final HttpServer server;

	/**
	 * Starts answering from the CRL file given, and sets ocsp.responderURL to this responder.
	 */
	public static OcspResponder start(File crl) throws Exception {
		OcspResponder responder = new OcspResponder(crl);
		// ocsp.responderURL is a JVM-wide security property that makes the JDK's revocation
		// checker ask this address instead of any OCSP location named in the certificates; stop()
		// does not reset it.
		Security.setProperty("ocsp.responderURL",
				"http://127.0.0.1:" + responder.server.getAddress().getPort() + "/");
		return responder;
	}

	private OcspResponder(File crl) throws Exception {
		this.crl = crl;
		KeyStore store = CardMaker.caStore();
		ca = new X509CertificateHolder(store.getCertificate("ca").getEncoded());
		caKey = (PrivateKey) store.getKey("ca", StubMyStore.PASSWORD);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> answer(exchange));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			byte[] request;
			if ("POST".equals(exchange.getRequestMethod())) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				request = body.toByteArray();
			} else {
				String path = exchange.getRequestURI().getRawPath().substring(1);
				request = Base64.getDecoder().decode(URLDecoder.decode(path, "UTF-8"));
			}
			byte[] response = respond(new OCSPReq(request));
			exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
			exchange.sendResponseHeaders(200, response.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(response);
			}
		} catch (Exception ex) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private byte[] respond(OCSPReq request) throws Exception {
		X509CRLHolder list = new X509CRLHolder(Files.readAllBytes(crl.toPath()));
		Date now = new Date();
		BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(X500Name.getInstance(ca.getSubject())));
		for (Req req : request.getRequestList()) {
			CertificateID id = req.getCertID();
			CertificateStatus status = CertificateStatus.GOOD;
			X509CRLEntryHolder entry = list.getRevokedCertificate(id.getSerialNumber());
			if (!id.matchesIssuer(ca, new JcaDigestCalculatorProviderBuilder().build())) {
				status = new UnknownStatus();
			} else if (entry != null) {
				status = new RevokedStatus(entry.getRevocationDate(), CRLReason.keyCompromise);
			}
			builder.addResponse(id, status, now, new Date(now.getTime() + CardMaker.DAY));
		}
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey), null, now)).getEncoded();
	}
}
