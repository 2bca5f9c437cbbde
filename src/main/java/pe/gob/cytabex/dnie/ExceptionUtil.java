package pe.gob.cytabex.dnie;

public class ExceptionUtil {

	/**
	 * Obtiene la causa más profunda de la excepción, o la misma excepción si no tiene causa.
	 */
	public static Throwable getRootCause(Throwable throwable) {
		Throwable root = throwable;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		return root;
	}
}
