/*
 * Stand-in for the DNIe's issuer: its CA (key pair in stubs/ca.p12, password "changeit", whose
 * certificate is the one in src/main/resources/known.authorities.jks), the cards it personalizes
 * and its CRL. Writes a card folder for StubReaders from the citizen data given, with an
 * authentication and a signing certificate issued by the CA plus the CA certificate; adds the
 * end-entity certificates to a MY store file for StubMyStore; and rewrites the CA's CRL, which
 * the certificates name as their CRL distribution point (a file: URI).
 *
 *   CardMaker dir=CARD cui=.. digito=.. apellido1=.. apellido2=.. nombres=.. genero=.. ubigeo=..
 *             grupo=.. caducidad=.. mrz=.. [store=target/stubs/my.p12] [crl=target/stubs/ca.crl]
 *             [outOfStore=auth|sign] [revoke=auth|sign] [expired=auth|sign] [unknownCa=true]
 */
package pe.gob.cytabex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import pe.gob.cytabex.dnie.validator.task.card.CertificatePathBuilder;
import pe.gob.cytabex.dnie.validator.task.card.DnieCardReader;

public class CardMaker {

	static final long DAY = 24L * 60 * 60 * 1000;

	static final String CA_FILE = "stubs/ca.p12";


	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<String, String>();
		for (String arg : args) {
			int equals = arg.indexOf('=');
			options.put(arg.substring(0, equals), arg.substring(equals + 1));
		}
		make(options);
		System.out.println("tarjeta: " + new File(options.get("dir")).getAbsolutePath());
	}

	public static void make(Map<String, String> options) throws Exception {
		File dir = new File(required(options, "dir"));
		File store = new File(option(options, "store", "target/stubs/my.p12"));
		File crl = new File(option(options, "crl", "target/stubs/ca.crl")).getAbsoluteFile();
		dir.mkdirs();
		crl.getParentFile().mkdirs();

		KeyStore caStore = caStore();
		X509Certificate knownCa = (X509Certificate) caStore.getCertificate("ca");
		PrivateKey knownCaKey = (PrivateKey) caStore.getKey("ca", StubMyStore.PASSWORD);
		X509Certificate ca = knownCa;
		PrivateKey caKey = knownCaKey;
		if ("true".equals(options.get("unknownCa"))) {
			KeyPair pair = keyPair();
			X500Name name = new X500Name("CN=Entidad Emisora Desconocida, C=PE");
			X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, serial(),
					new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 3650 * DAY),
					name, pair.getPublic());
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
			ca = sign(builder, pair.getPrivate());
			caKey = pair.getPrivate();
		}

		X509Certificate auth = issue(options, "auth", ca, caKey, crl,
				KeyUsage.digitalSignature | KeyUsage.keyEncipherment);
		X509Certificate signing = issue(options, "sign", ca, caKey, crl,
				KeyUsage.digitalSignature | KeyUsage.nonRepudiation);

		ByteArrayOutputStream abi = new ByteArrayOutputStream();
		String[][] fields = { { "60", "cui" }, { "61", "digito" }, { "62", "apellido1" }, { "63", "apellido2" },
				{ "64", "nombres" }, { "6A", "genero" }, { "21", "ubigeo" }, { "22", "grupo" },
				{ "23", "caducidad" } };
		for (String[] field : fields) {
			tlv(abi, Integer.parseInt(field[0], 16), required(options, field[1]));
		}
		ByteArrayOutputStream mrz = new ByteArrayOutputStream();
		mrz.write(0x5F);
		tlv(mrz, 0x1F, required(options, "mrz"));
		write(file(dir, DnieCardReader.EF_ABI), abi.toByteArray());
		write(file(dir, DnieCardReader.EF_MRZ), mrz.toByteArray());
		write(file(dir, CertificatePathBuilder.EF_CERT_AUTH), auth.getEncoded());
		write(file(dir, CertificatePathBuilder.EF_CERT_SIGN), signing.getEncoded());
		write(file(dir, CertificatePathBuilder.EF_CERT_CA), ca.getEncoded());

		KeyStore my = KeyStore.getInstance("PKCS12");
		if (store.isFile()) {
			try (InputStream in = new FileInputStream(store)) {
				my.load(in, StubMyStore.PASSWORD);
			}
		} else {
			my.load(null, null);
		}
		String cui = required(options, "cui");
		if (!"auth".equals(options.get("outOfStore"))) {
			my.setCertificateEntry(cui + "-auth-" + auth.getSerialNumber(), auth);
		}
		if (!"sign".equals(options.get("outOfStore"))) {
			my.setCertificateEntry(cui + "-sign-" + signing.getSerialNumber(), signing);
		}
		store.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(store)) {
			my.store(out, StubMyStore.PASSWORD);
		}

		// the CA's CRL keeps the entries it had and adds the one asked to be revoked
		Date now = new Date();
		// The CRL always names and is signed by the CA loaded from CA_FILE, even when
		// unknownCa=true has certificates issued by a freshly made CA. A real issuer signs the CRL
		// for its own certificates, so those certificates point at a CRL whose issuer is not
		// theirs.
		X509v2CRLBuilder list = new JcaX509v2CRLBuilder(knownCa.getSubjectX500Principal(), now);
		list.setNextUpdate(new Date(now.getTime() + 365 * DAY));
		if (crl.isFile()) {
			list.addCRL(new X509CRLHolder(Files.readAllBytes(crl.toPath())));
		}
		if (options.containsKey("revoke")) {
			X509Certificate revoked = "auth".equals(options.get("revoke")) ? auth : signing;
			list.addCRLEntry(revoked.getSerialNumber(), now, CRLReason.keyCompromise);
		}
		write(crl, list.build(new JcaContentSignerBuilder("SHA256withRSA").build(knownCaKey)).getEncoded());
	}

	/** The stand-in CA's key store: its certificate and key under the alias "ca". */
	static KeyStore caStore() throws Exception {
		KeyStore caStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(CA_FILE)) {
			caStore.load(in, StubMyStore.PASSWORD);
		}
		return caStore;
	}

	static X509Certificate issue(Map<String, String> options, String use, X509Certificate ca, PrivateKey caKey,
			File crl, int keyUsage) throws Exception {
		long now = System.currentTimeMillis();
		boolean expired = use.equals(options.get("expired"));
		X500Name subject = new X500NameBuilder(BCStyle.INSTANCE)
				.addRDN(BCStyle.CN, required(options, "nombres") + " " + required(options, "apellido1") + " "
						+ required(options, "apellido2") + " " + ("auth".equals(use) ? "AUT" : "FIR"))
				.addRDN(BCStyle.SERIALNUMBER, required(options, "cui")).addRDN(BCStyle.C, "PE").build();
		KeyPair pair = keyPair();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(ca, serial(),
				new Date(expired ? now - 730 * DAY : now - DAY), new Date(expired ? now - DAY : now + 730 * DAY),
				subject, pair.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		builder.addExtension(Extension.authorityKeyIdentifier, false,
				new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca));
		GeneralName crlUri = new GeneralName(GeneralName.uniformResourceIdentifier, crl.toURI().toString());
		builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
				new DistributionPoint(new DistributionPointName(new GeneralNames(crlUri)), null, null) }));
		return sign(builder, caKey);
	}

	static X509Certificate sign(X509v3CertificateBuilder builder, PrivateKey key) throws Exception {
		return new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)));
	}

	static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	static BigInteger serial() {
		return new BigInteger(63, random);
	}

	/** One BER-TLV element with a one-byte tag and a short or long length. */
	static void tlv(ByteArrayOutputStream out, int tag, String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		out.write(tag);
		if (bytes.length > 0xFF) {
			out.write(0x82);
			out.write(bytes.length >> 8);
		} else if (bytes.length > 0x7F) {
			out.write(0x81);
		}
		out.write(bytes.length);
		out.write(bytes, 0, bytes.length);
	}

	/** The card folder's file for an elementary file, named by its identifier as StubReaders reads it. */
	static File file(File dir, int efid) {
		return new File(dir, String.format("%04X", efid));
	}

	static void write(File file, byte[] data) throws Exception {
		Files.write(file.toPath(), data);
	}

	static String option(Map<String, String> options, String key, String otherwise) {
		return options.containsKey(key) ? options.get(key) : otherwise;
	}

	static String required(Map<String, String> options, String key) {
		if (!options.containsKey(key)) {
			throw new IllegalArgumentException("falta " + key + "=");
		}
		return options.get(key);
	}
}
