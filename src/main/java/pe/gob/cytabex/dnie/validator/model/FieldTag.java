/*
 * Names citizen data fields and maps numeric tags to them.
 */
package pe.gob.cytabex.dnie.validator.model;

public enum FieldTag {
	CUI, DigitoVerificacion, PrimerApellido, SegundoApellido, Nombres, Genero, Ubigeo, GrupoVotacion, FechaCaducidad, Desconocido;

    /**
     * Several listed tags resolve to Desconocido and are accepted. Any unlisted tag throws
     * IllegalArgumentException, and a null tag fails with NullPointerException when the switch
     * unboxes it. For example, 0x21 yields Ubigeo.
     */
    public static FieldTag fromTag(Integer tag) {
        switch (tag) {
            case 0x60: return CUI;
            case 0x61: return DigitoVerificacion;
            case 0x62: return PrimerApellido;
            case 0x63: return SegundoApellido;
            case 0x64: return Nombres;
            case 0x6a: return Genero;
            case 0x7b: return Desconocido;
            case 0x7c: return Desconocido;
            case 0x7d: return Desconocido;
            case 0x1c: return Desconocido;
            case 0x5c: return Desconocido;
            case 0x21: return Ubigeo;
            case 0x22: return GrupoVotacion;
            case 0x23: return FechaCaducidad;
            default: throw new IllegalArgumentException("Unknown ABI tag: " + tag);
        }
    }
}
