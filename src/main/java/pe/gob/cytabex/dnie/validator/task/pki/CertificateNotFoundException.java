/*
 * Thrown with the subject of a card certificate that is absent from the Windows store.
 */
package pe.gob.cytabex.dnie.validator.task.pki;

public class CertificateNotFoundException extends Exception {

	public CertificateNotFoundException(String message) {
		super(message);
	}
}
