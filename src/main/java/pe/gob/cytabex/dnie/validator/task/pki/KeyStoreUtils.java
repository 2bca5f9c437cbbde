package pe.gob.cytabex.dnie.validator.task.pki;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import pe.gob.cytabex.dnie.CertificateValidator;

public class KeyStoreUtils {

	public static KeyStore loadKeyStore(InputStream stream, String password)
			throws GeneralSecurityException, IOException {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try {
			keyStore.load(stream, password.toCharArray());
		} finally {
			stream.close();
		}
		return keyStore;
	}

	/**
	 * Almacén de certificados "MY" del usuario de Windows (SunMSCAPI).
	 */
	public static KeyStore loadWindowsMyStore() throws GeneralSecurityException, IOException {
		KeyStore keyStore = KeyStore.getInstance("Windows-MY");
		keyStore.load(null, null);
		return keyStore;
	}

	/**
	 * Verifica que cada certificado final (no de una entidad emisora) esté en el almacén de
	 * Windows y que sea válido para alguna de las entidades conocidas.
	 */
	public static void checkCertificates(List<?> certs, KeyStore windowsStore, KeyStore knownAuths,
			boolean enableCrlChecking) throws KeyStoreException, CertificateNotFoundException,
			CertificateVerificationException {
		CertificateValidator validator = CertificateValidator.getInstance();
		validator.setTrustStore(knownAuths);
		if (enableCrlChecking) {
			validator.enableCrlChecking();
		} else {
			validator.enableOcspChecking();
		}
		for (Object cert : certs) {
			X509Certificate certificate = (X509Certificate) cert;
			if (certificate.getBasicConstraints() != -1) {
				continue;
			}
			if (windowsStore.getCertificateAlias(certificate) == null) {
				throw new CertificateNotFoundException(certificate.getSubjectX500Principal().toString());
			}
			// el certificado a validar va primero; los demás de la tarjeta completan la cadena
			List<Certificate> chain = new ArrayList<Certificate>();
			chain.add(certificate);
			for (Object other : certs) {
				if (other != cert) {
					chain.add((Certificate) other);
				}
			}
			try {
				validator.validateChain(chain.toArray(new Certificate[chain.size()]));
			} catch (CertificateException ex) {
				throw new CertificateVerificationException("El certificado "
						+ certificate.getSubjectX500Principal() + " no es válido: "
						+ ex.getMessage(), ex);
			}
		}
	}
}
