/*
 * Reads the three certificate files of each card found in the given readers and turns each file
 * into a CardFile holding its parsed X.509 certificate, its label and its role flags.
 * readCertificates walks the readers in order and connects to each one that holds a card. It hands
 * the card to readCardFiles, which fetches every file through DnieCardReader.readFile. The first
 * failure on any reader ends the whole call, and readers without a card are skipped, so the result
 * may be empty.
 */
package pe.gob.cytabex.dnie.validator.task.card;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

import pe.gob.cytabex.dnie.validator.model.CardFile;

/**
 * Lee los certificados de cada DNIe presente en los lectores.
 */
public class CertificatePathBuilder {

	/** Identificadores de los archivos de certificados y sus etiquetas. */
	public static final int EF_CERT_AUTH = 0x0201, EF_CERT_SIGN = 0x0202, EF_CERT_CA = 0x0203;

	/**
	 * Each row pairs a file id, boxed to Integer, with its label; readCardFiles casts both back
	 * and builds one CardFile per row, in this order.
	 */
	static final Object[][] CERTIFICATE_FILES = {
			{ EF_CERT_AUTH, "Certificado de autenticación" },
			{ EF_CERT_SIGN, "Certificado de firma digital" },
			{ EF_CERT_CA, "Certificado de la entidad emisora" } };

	/**
	 * @param isJava7Or8 Card.disconnect invertía su argumento antes de Java 9: con este valor la
	 *            tarjeta no se reinicia en ninguna versión.
	 */
	public static List<List<CardFile>> readCertificates(List<CardTerminal> readers, boolean isJava7Or8)
			throws SmartCardException {
		List<List<CardFile>> cards = new ArrayList<List<CardFile>>();
		for (CardTerminal reader : readers) {
			try {
				if (!reader.isCardPresent()) {
					continue;
				}
				Card card = reader.connect("*");
				try {
					cards.add(readCardFiles(card, reader.getName()));
				} finally {
					card.disconnect(isJava7Or8);
				}
			} catch (CardException | CertificateException ex) {
				throw new SmartCardException(ex, "pki.cert.read", reader.getName());
			}
		}
		return cards;
	}

	private static List<CardFile> readCardFiles(Card card, String readerName)
			throws CardException, CertificateException, SmartCardException {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		List<CardFile> files = new ArrayList<CardFile>();
		for (Object[] entry : CERTIFICATE_FILES) {
			Integer efid = (Integer) entry[0];
			byte[] data = DnieCardReader.readFile(card.getBasicChannel(), efid);
			if (data == null) {
				throw new SmartCardException(null, "pki.cert.notfound", readerName, (String) entry[1]);
			}
			X509Certificate certificate = (X509Certificate) factory
					.generateCertificate(new ByteArrayInputStream(data));
			boolean[] keyUsage = certificate.getKeyUsage();
			CardFile file = new CardFile();
			file.setEfid(efid);
			file.setLabel((String) entry[1]);
			file.setCertificate(certificate);
			file.setAuthority(certificate.getBasicConstraints() != -1);
			// digitalSignature (0) sin nonRepudiation (1) autentica; nonRepudiation firma
			file.setForSign(keyUsage != null && keyUsage[1]);
			// So a certificate with both digitalSignature and nonRepudiation is for signing only,
			// and one with digitalSignature alone is for authentication only. One with no key
			// usage extension is for neither.
			file.setForAuth(keyUsage != null && keyUsage[0] && !keyUsage[1]);
			files.add(file);
		}
		return files;
	}
}
