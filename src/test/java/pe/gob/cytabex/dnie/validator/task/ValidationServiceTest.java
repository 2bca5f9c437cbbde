package pe.gob.cytabex.dnie.validator.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

import pe.gob.cytabex.dnie.validator.task.card.SmartCardException;
import pe.gob.cytabex.dnie.validator.util.ErrorReporter;

public class ValidationServiceTest {

	/** Runs one validation and returns what the service notified, in order. */
	static List<Object> validate(boolean enableCrlChecking) {
		final List<Object> events = new ArrayList<Object>();
		ValidationService service = new ValidationService();
		service.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object event) {
				events.add(event);
			}
		});
		service.validate(enableCrlChecking);
		return events;
	}

	@Test
	public void withoutReadersStopsAtTheReaderStage() {
		List<Object> events = validate(true);

		assertEquals(Arrays.asList(ValidationStep.Reader_BeforeStarting, ValidationStep.SmartCard_BeforeStarting,
				ValidationStep.Pki_BeforeStarting, ValidationStep.Reader_Starting), events.subList(0, 4));
		assertEquals(ValidationStep.Reader_Error, events.get(5));
		SmartCardException error = (SmartCardException) events.get(4);
		assertTrue(error.key.startsWith("reader."));
		assertTrue(ErrorReporter.getErrorMessage(error).startsWith("No se "));
		assertTrue(ErrorReporter.getInstructions(error).startsWith("Conecte el lector de tarjetas inteligentes"));
	}
}
