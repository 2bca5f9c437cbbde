/*
 * Wraps a chain validation failure and keeps it as the cause.
 */
package pe.gob.cytabex.dnie.validator.task.pki;

public class CertificateVerificationException extends Exception {

	public CertificateVerificationException(String message, Throwable cause) {
		super(message, cause);
	}
}
