/*
 * Checked exception that carries neither a message nor a cause.
 */
package pe.gob.cytabex.dnie.validator.task.pki;

public class WindowsStoreException extends Exception {

	public WindowsStoreException() {
	}
}
