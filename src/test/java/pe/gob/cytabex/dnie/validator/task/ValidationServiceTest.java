/*
 * Runs ValidationService.validate against readers set through the StubReaders.READERS property and
 * records every notification the service sends. A run announces the three BeforeStarting steps
 * first. Each stage then sends a Starting step followed either by Success, or by the exception and
 * that stage's Error step, which ends the run. Errors are checked by their SmartCardException key
 * and by the message and instructions that ErrorReporter builds from them.
 */
package pe.gob.cytabex.dnie.validator.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateRevokedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import pe.gob.cytabex.dnie.ExceptionUtil;
import pe.gob.cytabex.dnie.validator.task.card.SmartCardException;
import pe.gob.cytabex.dnie.validator.task.pki.CertificateVerificationException;
import pe.gob.cytabex.dnie.validator.util.ErrorReporter;
import pe.gob.cytabex.stubs.StubMyStore;
import pe.gob.cytabex.stubs.StubReaders;

public class ValidationServiceTest {

	@BeforeClass
	public static void standIns() throws Exception {
		// Builds all cards and installs the provider and the store property before any test reads
		// a card.
		StandInCards.card(StandInCards.GOOD);
	}

	/** Runs one validation with the readers given and returns what the service notified, in order. */
	static List<Object> validate(String readers, boolean enableCrlChecking) {
		// The value is a comma-separated list of readers, named Lector 1, Lector 2 and so on in
		// order. Going by these tests, "-" is a reader with no card, a card path is a reader
		// holding that card, and an empty value means no readers.
		System.setProperty(StubReaders.READERS, readers);
		final List<Object> events = new ArrayList<Object>();
		ValidationService service = new ValidationService();
		service.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object event) {
				events.add(event);
			}
		});
		// The events list is returned right after, so every notification must have been sent by
		// the time validate returns.
		service.validate(enableCrlChecking);
		return events;
	}

	static String card(String name) throws Exception {
		return StandInCards.card(name).getPath();
	}

	/** The error the service sent, checked to come just before the step given, which ends the run. */
	static Exception errorBefore(List<Object> events, ValidationStep step) {
		// The last event must be the terminal Error step, and the error is the event just before
		// it. The events are printed if the check fails.
		assertEquals(events.toString(), step, events.get(events.size() - 1));
		return (Exception) events.get(events.size() - 2);
	}

	static String key(List<Object> events, ValidationStep step) {
		return ((SmartCardException) errorBefore(events, step)).key;
	}

	@Test
	public void withoutReadersStopsAtTheReaderStage() {
		List<Object> events = validate("", true);

		assertEquals(Arrays.asList(ValidationStep.Reader_BeforeStarting, ValidationStep.SmartCard_BeforeStarting,
				ValidationStep.Pki_BeforeStarting, ValidationStep.Reader_Starting), events.subList(0, 4));
		Exception error = errorBefore(events, ValidationStep.Reader_Error);
		assertEquals("No se encontró ningún lector de tarjetas inteligentes conectado al equipo.",
				ErrorReporter.getErrorMessage(error));
		assertTrue(ErrorReporter.getInstructions(error).startsWith("Conecte el lector de tarjetas inteligentes"));
	}

	@Test
	public void aGoodCardPassesAllThreeStagesAndItsDataIsLogged() throws Exception {
		final List<String> log = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger.getLogger("global").addHandler(handler);
		List<Object> events;
		try {
			events = validate("-," + card(StandInCards.GOOD), true);
		} finally {
			Logger.getLogger("global").removeHandler(handler);
		}

		assertEquals(Arrays.asList(ValidationStep.Reader_BeforeStarting, ValidationStep.SmartCard_BeforeStarting,
				ValidationStep.Pki_BeforeStarting, ValidationStep.Reader_Starting, ValidationStep.Reader_Success,
				ValidationStep.SmartCard_Starting, ValidationStep.SmartCard_Success, ValidationStep.Pki_Starting,
				ValidationStep.Pki_Success), events);
		// It is Lector 2 because the good card sits in the second reader, after the empty one. The
		// text after the name is the document's string form, with every ABI field and the MRZ.
		assertTrue(log.toString(), log.contains("Lector 2: {\"abi\":{\"cui\":\"40123456\",\"digitoVerificacion\":\"7\","
				+ "\"primerApellido\":\"PEÑA\",\"segundoApellido\":\"QUISPE\",\"nombres\":\"JOSÉ LUIS\","
				+ "\"genero\":\"M\",\"ubigeo\":\"150101\",\"grupoVotacion\":\"012345\",\"fechaCaducidad\":\"20301231\"},"
				+ "\"mrz\":{\"mrzType3\":\"I<PER40123456<7<<<<<<<<<<<<<<<\"}}"));
		assertFalse(log.contains("exception trying to clean Windows MY certificate store"));
	}

	@Test
	public void cardErrorsStopAtTheCardStage() throws Exception {
		// A single empty reader leaves readCards with no documents, hence card.notfound.
		List<Object> empty = validate("-", true);
		assertEquals("card.notfound", key(empty, ValidationStep.SmartCard_Error));

		// This card lacks its citizen data file, so readCards stops with card.notdnie and the
		// reader name fills in the message.
		List<Object> notDnie = validate(card(StandInCards.NOT_DNIE), true);
		assertEquals("card.notdnie", key(notDnie, ValidationStep.SmartCard_Error));
		Exception error = errorBefore(notDnie, ValidationStep.SmartCard_Error);
		assertEquals("La tarjeta del lector Lector 1 no es un DNIe.", ErrorReporter.getErrorMessage(error));
		assertTrue(ErrorReporter.getInstructions(error).startsWith("Inserte su DNIe"));

		List<Object> badAbi = validate(card(StandInCards.BAD_ABI), true);
		assertEquals("card.format", key(badAbi, ValidationStep.SmartCard_Error));
	}

	@Test
	public void certificateErrorsStopAtThePkiStage() throws Exception {
		List<Object> outOfStore = validate(card(StandInCards.OUT_OF_STORE), true);
		assertEquals("pki.cert.notfoundinstore", key(outOfStore, ValidationStep.Pki_Error));
		Exception error = errorBefore(outOfStore, ValidationStep.Pki_Error);
		assertTrue(ErrorReporter.getErrorMessage(error).contains("almacén de certificados de Windows"));
		assertTrue(ErrorReporter.getInstructions(error).startsWith("Instale el software del DNIe"));

		Exception revoked = errorBefore(validate(card(StandInCards.REVOKED), true), ValidationStep.Pki_Error);
		assertTrue(revoked instanceof CertificateVerificationException);
		assertTrue(ErrorReporter.getErrorMessage(revoked).contains("AUT"));
		// The revocation exception sits deeper than the direct cause, so it is found with
		// ExceptionUtil.getRootCause. For the expired card, the direct cause is checked instead.
		assertTrue(ExceptionUtil.getRootCause(revoked) instanceof CertificateRevokedException);

		Exception expired = errorBefore(validate(card(StandInCards.EXPIRED), true), ValidationStep.Pki_Error);
		assertTrue(expired.getCause() instanceof CertificateExpiredException);

		Exception unknownCa = errorBefore(validate(card(StandInCards.UNKNOWN_CA), true), ValidationStep.Pki_Error);
		assertTrue(ErrorReporter.getErrorMessage(unknownCa).contains("no es válido"));

		String store = System.getProperty(StubMyStore.STORE);
		// Pointing the store property at a missing file makes even the good card fail with
		// pki.check; the finally block restores the property for later tests.
		System.setProperty(StubMyStore.STORE, store + ".gone");
		try {
			assertEquals("pki.check", key(validate(card(StandInCards.GOOD), true), ValidationStep.Pki_Error));
		} finally {
			System.setProperty(StubMyStore.STORE, store);
		}
	}

	@Test
	public void withOcspAGoodCardPassesAndARevokedOneStopsAtThePkiStage() throws Exception {
		StandInCards.ocsp();
		// With enableCrlChecking false and this card's CRL deleted, only the OCSP responder
		// started above can report its status. The last two events must be Pki_Starting and
		// Pki_Success.
		List<Object> good = validate(card(StandInCards.OCSP_ONLY), false);
		assertEquals(good.toString(), ValidationStep.Pki_Success, good.get(good.size() - 1));
		assertEquals(ValidationStep.Pki_Starting, good.get(good.size() - 2));

		Exception revoked = errorBefore(validate(card(StandInCards.REVOKED), false), ValidationStep.Pki_Error);
		assertTrue(ExceptionUtil.getRootCause(revoked) instanceof CertificateRevokedException);
	}
}
