/*
 * Runs a three-stage card validation and reports progress to Observable observers. validate first
 * announces all three BeforeStarting steps. It then lists the readers, reads DNIe cards from them,
 * and checks the certificates read from the same readers against the Windows MY store and a
 * bundled authorities key store. Each stage emits Starting and then Success or Error, and an error
 * notifies the exception first and stops the later stages. Observers receive either a
 * ValidationStep or an Exception as the argument.
 */
package pe.gob.cytabex.dnie.validator.task;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.CardTerminal;

import pe.gob.cytabex.dnie.validator.model.CardFile;
import pe.gob.cytabex.dnie.validator.model.DocumentData;
import pe.gob.cytabex.dnie.validator.task.pki.CertificateNotFoundException;
import pe.gob.cytabex.dnie.validator.task.pki.CertificateVerificationException;
import pe.gob.cytabex.dnie.validator.task.pki.KeyStoreUtils;
import pe.gob.cytabex.dnie.validator.task.card.CertificatePathBuilder;
import pe.gob.cytabex.dnie.validator.task.card.DnieCardReader;
import pe.gob.cytabex.dnie.validator.task.card.SmartCardException;
import pe.gob.cytabex.dnie.validator.task.card.SmartCardReaders;

public class ValidationService extends Observable {

	/**
	 * The logger has package access so that WindowsStoreLoader can log through it.
	 */
	static final Logger log = Logger.getLogger("global");

	private ExecutorService executor;

	public ValidationService() {
		super();
		// A cached pool runs WindowsStoreLoader on another thread while validate blocks waiting
		// for its result.
		executor = Executors.newCachedThreadPool();

	}

	/**
	 * Returns true only when the specification version is exactly 1.7 or 1.8. The result is passed
	 * to CertificatePathBuilder.readCertificates.
	 */
	private static boolean isJava7Or8() {
		return "1.7".equals(System.getProperty("java.specification.version"))
				|| "1.8".equals(System.getProperty("java.specification.version"));
	}

	public void notifyStep(ValidationStep step) {
		// setChanged must be called before each notify, or Observable skips the observers.
		setChanged();
		notifyObservers(step);
	}

	public void notifyError(Exception error) {
		setChanged();
		notifyObservers(error);
	}

	public void validate(boolean enableCrlChecking) {

		notifyStep(ValidationStep.Reader_BeforeStarting);

		notifyStep(ValidationStep.SmartCard_BeforeStarting);

		notifyStep(ValidationStep.Pki_BeforeStarting);

		List<CardTerminal> smartCardReaderList;

		try {

			notifyStep(ValidationStep.Reader_Starting);
			log.log(Level.INFO, "getting smartcard readers");

			smartCardReaderList = SmartCardReaders.getReaders();
			log.log(Level.INFO, "smartcard readers: {0}",
					smartCardReaderList.size());

			notifyStep(ValidationStep.Reader_Success);

		} catch (SmartCardException ex) {
			notifyError(ex);

			notifyStep(ValidationStep.Reader_Error);

			return;
		}

		List<DocumentData> dnieCards;

		try {

			notifyStep(ValidationStep.SmartCard_Starting);

			log.log(Level.INFO, "reading DNIe cards");

			dnieCards = DnieCardReader.readCards(smartCardReaderList);

			log.log(Level.INFO, "DNIe cards readed: {0}", dnieCards.size());

			notifyStep(ValidationStep.SmartCard_Success);
		} catch (SmartCardException ex) {
			notifyError(ex);
			notifyStep(ValidationStep.SmartCard_Error);

			return;
		}

		try {

			notifyStep(ValidationStep.Pki_Starting);

			// Certificates come from a second read of the same reader list, done through
			// CertificatePathBuilder.
			List<List<CardFile>> readerCertificates = CertificatePathBuilder.readCertificates(smartCardReaderList,
					isJava7Or8());

			try {

				log.log(Level.INFO, "cleaning Windows MY certificate store");

				Future<KeyStore> future = executor.submit(new WindowsStoreLoader(this));
				// This blocks until the store is loaded. A load failure arrives as an
				// ExecutionException and is handled by the generic handler below.
				KeyStore windowsStore = future.get();

				List<Certificate> certs = collectCertificates(readerCertificates);

				verifyAgainstAuthorities(certs, windowsStore, enableCrlChecking);

			} catch (CertificateNotFoundException cnfEx) {
				// The exception is rethrown so that the outer handler reports it under the
				// pki.cert.notfoundinstore key instead of pki.check.
				throw cnfEx;
			} catch (Exception e) {
				// Verification failures are reported as they are. Any other failure, including a
				// failed store load, is wrapped under the pki.check key.
				if (e instanceof CertificateVerificationException) {
					notifyError(e);
					notifyStep(ValidationStep.Pki_Error);

					return;
				}
				log.warning("exception trying to clean Windows MY certificate store");
				log.log(Level.WARNING, e.toString(), e);
				notifyError(new SmartCardException(e, "pki.check"));
				notifyStep(ValidationStep.Pki_Error);

				return;
			}

			notifyStep(ValidationStep.Pki_Success);

		} catch (SmartCardException ex) {
			notifyError(ex);
			notifyStep(ValidationStep.Pki_Error);

		}

		catch (CertificateNotFoundException ex) {
			notifyError(new SmartCardException(ex, "pki.cert.notfoundinstore"));
			notifyStep(ValidationStep.Pki_Error);
		}

	}

	/**
	 * Flattens the per-reader lists of card files into one list in reader order, and an empty
	 * outer list gives an empty list.
	 */
	private List<Certificate> collectCertificates(List<List<CardFile>> readerCertificates) {

		List<Certificate> certs = new LinkedList<Certificate>();

		for (List<CardFile> cardFiles : readerCertificates) {
			for (CardFile dnieCardFile : cardFiles) {
				certs.add(dnieCardFile.getCertificate());
			}
		}

		return certs;
	}

	private void verifyAgainstAuthorities(List<?> certs, KeyStore windowsStore,
			boolean enableCrlChecking) throws CertificateVerificationException,
			CertificateNotFoundException {

		KeyStore knownAuths;

		try {
			// The authorities key store is loaded from the classpath on each call. Any failure
			// becomes an IllegalStateException, which validate reports under pki.check.
			knownAuths = KeyStoreUtils.loadKeyStore(getClass().getClassLoader()
					.getResourceAsStream("known.authorities.jks"), "KEYSTORE_PASSWORD");
		} catch (Exception ex) {
			throw new IllegalStateException("can't read known.authorities.jks",
					ex);
		}

		try {
			KeyStoreUtils.checkCertificates(certs, windowsStore, knownAuths,
					enableCrlChecking);
		} catch (KeyStoreException ex) {
			// Key store errors are converted so that validate reports them as verification
			// failures.
			throw new CertificateVerificationException(ex.toString(), ex);
		}
	}

	private void publish(Object message, String... args) {
		log.info("notify:" + message + " " + Arrays.toString(args));

		if (message instanceof String) {
			setChanged();
			notifyObservers(new Object[] { message, args });
		} else if (message instanceof ValidationStep) {
			setChanged();
			notifyObservers(message);
		} else
			throw new UnsupportedOperationException();
	}

}
