/*
 * Validates an X.509 chain against a configured trust store using the PKIX builder and validator.
 * Call setTrustStore on the one shared instance before validateChain. The enable methods set
 * process-wide properties, so they change revocation checking for all PKIX work in the JVM, not
 * only for this class.
 */
package pe.gob.cytabex.dnie;

import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateRevokedException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class CertificateValidator {

	private static CertificateValidator _instance;

	private KeyStore _trustStore;

	private CertificateValidator() {
	}

	/**
	 * Creates the instance on the first call, and every later call returns that same object.
	 */
	public static CertificateValidator getInstance() {
		if (_instance == null)
			_instance = new CertificateValidator();

		return _instance;
	}

	public void setTrustStore(KeyStore trustStore) {
		_trustStore = trustStore;
	}

	public void enableOcspChecking() {
		System.setProperty("com.sun.net.ssl.checkRevocation", "true");
		Security.setProperty("ocsp.enable", "true");
	}

	public void enableCrlChecking() {
		System.setProperty("com.sun.net.ssl.checkRevocation", "true");
		System.setProperty("com.sun.security.enableCRLDP", "true");
	}

	public void validateChain(Certificate[] cs) throws CertificateException {
		if (_trustStore == null)
			throw new IllegalStateException("trustStore is null");

		ArrayList<X509Certificate> l_Certs = new ArrayList<X509Certificate>();		
		
		// Null entries are skipped, so for [null, leaf, intermediate] the leaf becomes index 0 and
		// the target of the path.
		for (Certificate _c : cs) {
			if (null == _c)
				continue;

			if (!(_c instanceof X509Certificate))
				throw new IllegalArgumentException(
						"invalid certificate type in chain");
			l_Certs.add((X509Certificate) _c);
		}
		
		if (l_Certs.isEmpty())
			throw new IllegalArgumentException("invalid certificate chain");

		// the first is the actual cert, whose subject we use to find the
		// issuer from
		X509Certificate _subject = l_Certs.get(0);

		try {
			// The date check runs first so that expiry and not-yet-valid keep their own exception
			// types, which the first two catch blocks rethrow unwrapped.
			_subject.checkValidity();

			X509CertSelector _selector = new X509CertSelector();
			_selector.setCertificate(_subject);

			// The selector pins the exact subject certificate. The trust store supplies the
			// anchors, and the collection store supplies intermediates from the given chain.
			PKIXBuilderParameters _params = new PKIXBuilderParameters(
					_trustStore, _selector);
			_params.addCertStore(CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(l_Certs)));
			// Revocation uses the platform's default checking, which the enable methods configure.
			_params.setRevocationEnabled(true);

			CertPathBuilderResult _result = CertPathBuilder
					.getInstance("PKIX").build(_params);

			// The path found by the builder is validated a second time with the same parameters.
			CertPathValidator.getInstance("PKIX").validate(
					_result.getCertPath(), _params);
		}

		catch (CertificateExpiredException ex) {
			throw ex;
		}

		catch (CertificateNotYetValidException e) {
			throw e;
		}

		catch (Exception e) {

			// If ExceptionUtil.getRootCause yields a CertificateRevokedException, it is rethrown
			// unwrapped. Any other failure is wrapped and keeps the original exception as its
			// cause.
			Throwable ex = ExceptionUtil.getRootCause(e);
			if (ex instanceof CertificateRevokedException)
				throw (CertificateRevokedException) ex;

			throw new CertificateException("error validating certificate "
					+ _subject.getSubjectDN(), e);
		}

	}

}
