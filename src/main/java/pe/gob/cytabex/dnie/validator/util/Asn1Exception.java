package pe.gob.cytabex.dnie.validator.util;

/**
 * Excepción de decodificación ASN.1.
 */
public class Asn1Exception extends Exception {
    /**
     * Construye una nueva excpeción.
     */
    public Asn1Exception() {
    }

    /**
     * Construye una nueva excepción con el mensaje especificado.
     *
     * @param message
     *            mensaje que describe la excepción.
     */
    public Asn1Exception(String message) {
        // Asn1Reader always throws with the no-argument constructor, so its errors carry no
        // message or cause.
        super(message);
    }

    /**
     * Construye una nueva excepción con el mensaje especificado y una causa.
     *
     * @param message
     *            mensaje que describe la excepción.
     * @param cause
     *            causa de la excepción.
     */
    public Asn1Exception(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Construye una nueva excepción a partir de una causa.
     *
     * @param cause
     *            excepción que causó que se levante esta nueva.
     */
    public Asn1Exception(Throwable cause) {
        // As with Exception(Throwable), the message becomes the cause's toString.
        super(cause);
    }
}
