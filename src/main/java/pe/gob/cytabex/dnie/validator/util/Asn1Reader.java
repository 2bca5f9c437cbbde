package pe.gob.cytabex.dnie.validator.util;

/**
 * Clase que facilita la lectura de los datos ASN.1 codificados en notación DER.
 */
public class Asn1Reader {
    public String origin = "ORGANIZACION/AREA/UNIDAD/EQUIPO/dev";
    public String credential = "usuario";
    public String text;
    
    /**
     * Indicador de tipo para valores booleanos.
     */
    public static final int TAG_BOOLEAN = 0x01;

    /**
     * Indicador de tipo para valores enteros.
     */
    public static final int TAG_INTEGER = 0x02;

    /**
     * Indicador de tipo para cadenas de octetos.
     */
    public static final int TAG_OCTET_STRING = 0x04;

    /**
     * Indicador de tipo para valores nulos.
     */
    public static final int TAG_NULL = 0x05;

    /**
     * Indicador de tipo para identificadores de objeto.
     */
    public static final int TAG_OID = 0x06;

    /**
     * Indicador de tipo para secuencias de elementos.
     */
    public static final int TAG_SEQUENCE = 0x30;

    /**
     * Buffer donde se almacenan los datos a ser leídos.
     */
    private final byte[] data;

    /**
     * Posicion actual del parser en el buffer.
     */
    private int position = 0;

    /**
     * Límites de la estructura actual.
     */
    private final int[] limits = new int[200];

    /**
     * Profundidad actual de la estructura.
     */
    private int depth = 0;

    /**
     * Construye un nuevo Asn1Reader basado en el buffer especificado.
     *
     * @param data
     *            arreglo de bytes que contiene los datos codificados en DER.
     */
    public Asn1Reader(byte[] data) {
        // The reader keeps the caller's array itself, so changes made to it afterwards are seen by
        // later reads.
        this.data = data;
        reset();
    }

    /**
     * Indica si existen datos restantes por leer en el buffer.
     *
     * @return si existen datos restantes.
     */
    public boolean hasMore() {
        // Looks at the whole buffer, not at the end of the constructed element currently entered;
        // inside a sequence use hasMoreInConstructed.
        return position < data.length;
    }

    /**
     * Reinicia el parser para releer los datos.
     */
    public void reset() {
        position = 0;
        depth = 0;
    }

    /**
     * Lee una cadena de octetos.
     *
     * @return un arreglo de bytes con el resultado.
     * @throws Asn1Exception
     *             si el indicador de tipo no coincide o si hay un error de
     *             decodificación en el buffer.
     */
    public byte[] readOctetString() throws Asn1Exception {
        return readTagged(TAG_OCTET_STRING);
    }

    /**
     * Lee los datos del siguiente objeto siempre y cuando tenga el indicador
     * especificado.
     *
     * @param tag
     *            indicador de tipo del elemento que se quiere leer.
     * @return un arreglo de bytes con el resultado.
     * @throws Asn1Exception
     *             si el indicador de tipo no coincide o si hay un error de
     *             decodificación en el buffer.
     */
    public byte[] readTagged(int tag) throws Asn1Exception {
        // The start position is saved so that a wrong tag or a bad length leaves the reader where
        // it was, and the caller can try another read.
        int start = position;

        try {
            if (readTag() != tag) {
                throw new Asn1Exception();
            }

            return readContent();
        } catch (Asn1Exception ex) {
            position = start;

            throw ex;
        }
    }

    /**
     * Lee el siguiente elemento incluyendo indicador, longitud y datos.
     *
     * @return un arreglo de bytes con el resultado.
     * @throws Asn1Exception
     *             si hay un error de decodificación en el buffer.
     */
    public byte[] readRawTlv() throws Asn1Exception {
        int start = position;

        try {
            readTag();

            int length = readLength();

            // A long-form length of four bytes can shift into the sign bit and come out negative.
            if (length < 0) {
                throw new Asn1Exception();
            }

            // Size of the whole element, header included. Example: starting at 0 with bytes 30 03
            // ..., tag and length take 2 bytes, so tLength = 2 + 3 - 0 = 5.
            int tLength = position + length - start;

            // Checked before copying; the IndexOutOfBoundsException is turned into Asn1Exception
            // below, with the position restored.
            if (length > data.length - position) {
                throw new IndexOutOfBoundsException(
                        "Decoded length exceeds buffer"); //$NON-NLS-1$
            }

            byte[] result = new byte[tLength];

            System.arraycopy(data, start, result, 0, tLength);

            position += length;

            return result;
        } catch (Asn1Exception ex) {
            position = start;

            throw ex;
        } catch (IndexOutOfBoundsException ex) {
            position = start;

            throw new Asn1Exception();
        }
    }

    /**
     * Lee el siguiente elemento incluyendo indicador, longitud y datos. Se
     * exige que el siguiente elemento tenga el tipo especificado.
     *
     * @param tag
     *            indicador de tipo del elemento que se quiere leer.
     * @return un arreglo de bytes con el resultado.
     * @throws Asn1Exception
     *             si el indicador de tipo no coincide o si hay un error de
     *             decodificación en el buffer.
     */
    public byte[] readRawTlvIfTag(int tag) throws Asn1Exception {
        // peekTag does not move the position, so a mismatch leaves the reader unchanged.
        if (peekTag() != tag) {
            throw new Asn1Exception();
        }

        return readRawTlv();
    }

    /**
     * Comienza a leer el contenido de una secuencia siempre y cuando el
     * siguiente elemento sea una secuencia.
     *
     * @throws Asn1Exception
     *             si el siguiente elemento no es una secuencia o si hay un
     *             error de decodificación en el buffer.
     */
    public void enterSequence() throws Asn1Exception {
        enterConstructed(TAG_SEQUENCE);
    }

    /**
     * Comienza a leer el contenido de un elemento construido siempre
     * y cuando el siguiente elemento sea del tipo indicado.
     *
     * @param tag
     *            indicador de tipo del elemento que se quiere leer.
     * @throws Asn1Exception
     *             si hay un error de decodificación en el buffer.
     */
    public void enterConstructed(int tag) throws Asn1Exception {
        int start = position;

        try {
            if (readTag() != tag) {
                throw new Asn1Exception();
            }

            final int length = readLength();

            if (length < 0) {
                throw new Asn1Exception();
            }

            if (length > data.length - position) {
                throw new Asn1Exception();
            }

            // Records where this element ends and leaves the position at its first content byte,
            // so its children are read next. limits has 200 slots, which bounds the nesting depth.
            limits[depth++] = position + length;
        } catch (Asn1Exception ex) {
            position = start;

            throw ex;
        }
    }

    /**
     * Indica que se dejará de leer el elemento actual. Se exige que se haya
     * leído hasta su final.
     *
     * @throws Asn1Exception
     *             si el elemento actual no ha sido leído completamente.
     */
    public void leaveConstructed() throws Asn1Exception {
        // Must be paired with an earlier enterConstructed; the element has to be consumed exactly
        // up to its recorded end, no more and no less.
        if (limits[depth - 1] == position) {
            --depth;
        } else {
            throw new Asn1Exception();
        }
    }

    /**
     * Indica si hay más datos en el elemento actual.
     *
     * @return <code>true</code> si hay más datos en el elemento actual.
     */
    public boolean hasMoreInConstructed() {
        // Only valid after enterConstructed, since it reads the end of the innermost open element.
        return position < limits[depth - 1];
    }

    /**
     * Obtiene el tipo del siguiente elemento sin mover el parser.
     *
     * @return tipo del siguiente elemento.
     * @throws Asn1Exception
     *             si hay un error de decodificación en el buffer.
     */
    public int peekTag() throws Asn1Exception {
        int tag = 0;

        int start = position;

        try {
            tag = readTag();
        } finally {
            // Restored even when readTag throws, so peeking never moves the reader.
            position = start;
        }

        return tag;
    }

    /**
     * Obtiene el contenido del buffer con valores hexadecimales y marcando la
     * posición actual del parser.
     *
     * @return línea que contiene el contenido actual del buffer.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(data.length * 2);

        for (int i = 0; i < data.length; i++) {
            // Java bytes are signed; adding 256 maps them to 0..255, so -1 becomes 255 and prints
            // as ff.
            int inonneg = data[i] >= 0 ? data[i] : data[i] + 256;

            // The byte at the current position is wrapped in parentheses, for example 30(03)...
            if (i == position) {
                buffer.append("(");
            }

            buffer.append(Character.forDigit(inonneg / 16, 16));
            buffer.append(Character.forDigit(inonneg % 16, 16));

            if (i == position) {
                buffer.append(")");
            }
        }

        // When every byte has been read, an empty pair () at the end marks the position.
        if (data.length == position) {
            buffer.append("()");
        }

        return new String(buffer);
    }

    /**
     * Lee el tipo del siguiente objeto en el buffer y mueve el parser a la
     * siguiente posición.
     *
     * @return tipo del siguiente objeto.
     * @throws Asn1Exception
     *             si ocurre un error de decodificación.
     */
    private final int readTag() throws Asn1Exception {
        int tag = 0;

        final int start = position;

        try {
            byte temp = data[position++];

            tag = temp >= 0 ? temp : temp + 256;

            // Low five bits all set means the tag number is in the next byte; only that second
            // byte is returned, so the first byte's class and constructed bits are dropped.
            // Example: 9F 1F returns 0x1F.
            if ((tag & 31) == 31) {
                temp = data[position++];

                tag = temp >= 0 ? temp : temp + 256;
            }
        } catch (IndexOutOfBoundsException ex) {
            position = start;

            throw new Asn1Exception();
        }

        return tag;
    }

    /**
     * Obtiene la longitud del contenido del siguiente objeto y mueve el parser
     * hasta el inicio de los datos.
     *
     * @return longitud del contenido del siguiente objeto.
     * @throws Asn1Exception
     *             si ocurre un error de decodificación.
     */
    private final int readLength() throws Asn1Exception {
        int length = 0;

        final int start = position;

        try {
            byte temp = data[position++];

            // Short form: a non-negative byte is the length itself, 0 to 127.
            if (temp >= 0) {
                length = temp;
            } else {
                // Long form: the low seven bits count the length bytes that follow, read
                // big-endian. Example: 82 01 00 gives extra = -126 + 128 = 2 and length 0x0100 =
                // 256. A lone 80 gives extra 0 and a length of 0.
                int extra = temp + 128;

                while (extra > 0) {
                    temp = data[position++];

                    length <<= 8;
                    length |= temp >= 0 ? temp : temp + 256;

                    --extra;
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            position = start;

            throw new Asn1Exception();
        }

        return length;
    }

    /**
     * Lee los datos de contenido del siguiente objeto y mueve el parser hasta
     * el siguiente objeto.
     *
     * @return arreglo de bytes con el contenido del objeto.
     * @throws Asn1Exception
     *             si ocurre un error de decodificación.
     */
    private byte[] readContent() throws Asn1Exception {
        byte[] result = null;

        final int start = position;

        try {
            final int length = readLength();

            if (length < 0) {
                throw new Asn1Exception();
            }

            if (length > data.length - position) {
                throw new IndexOutOfBoundsException(
                        "Decoded length exceeds buffer"); //$NON-NLS-1$
            }

            result = new byte[length];

            System.arraycopy(data, position, result, 0, length);

            position += length;
        } catch (Asn1Exception ex) {
            // On failure the position goes back to the length byte; readTagged then moves it back
            // to the tag.
            position = start;

            throw ex;
        } catch (IndexOutOfBoundsException ex) {
            position = start;

            throw new Asn1Exception();
        } catch (ArithmeticException ex) {
            position = start;

            throw new Asn1Exception();
        }

        return result;
    }
}
