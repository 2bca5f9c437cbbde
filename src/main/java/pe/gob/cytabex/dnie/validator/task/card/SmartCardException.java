package pe.gob.cytabex.dnie.validator.task.card;

/**
 * Error de la validación, identificado por la clave de su mensaje en messages.properties y de
 * sus instrucciones en /instructions.
 */
public class SmartCardException extends Exception {

	public final String key;

	public final String[] params;

	public SmartCardException(Throwable cause, String key, String... params) {
		super(key, cause);
		this.key = key;
		this.params = params;
	}
}
