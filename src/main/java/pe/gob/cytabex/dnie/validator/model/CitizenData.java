/*
 * Carries citizen fields as plain strings, one per FieldTag constant except Desconocido, and
 * serializes them to a JSON-like object in declaration order.
 */
package pe.gob.cytabex.dnie.validator.model;

public class CitizenData {

	/**
	 * Setters store values unchanged and nothing is parsed or checked, so fechaCaducidad stays
	 * whatever string it was given.
	 */
	private String cui;
	private String digitoVerificacion;
	private String primerApellido;
	private String segundoApellido;
	private String nombres;
	private String genero;
	private String ubigeo;
	private String grupoVotacion;
	private String fechaCaducidad;

	public String getCui() {
		return cui;
	}

	public void setCui(String cui) {
		this.cui = cui;
	}

	public String getDigitoVerificacion() {
		return digitoVerificacion;
	}

	public void setDigitoVerificacion(String digitoVerificacion) {
		this.digitoVerificacion = digitoVerificacion;
	}

	public String getPrimerApellido() {
		return primerApellido;
	}

	public void setPrimerApellido(String primerApellido) {
		this.primerApellido = primerApellido;
	}

	public String getSegundoApellido() {
		return segundoApellido;
	}

	public void setSegundoApellido(String segundoApellido) {
		this.segundoApellido = segundoApellido;
	}

	public String getNombres() {
		return nombres;
	}

	public void setNombres(String nombres) {
		this.nombres = nombres;
	}

	public String getGenero() {
		return genero;
	}

	public void setGenero(String genero) {
		this.genero = genero;
	}

	public String getUbigeo() {
		return ubigeo;
	}

	public void setUbigeo(String ubigeo) {
		this.ubigeo = ubigeo;
	}

	public String getGrupoVotacion() {
		return grupoVotacion;
	}

	public void setGrupoVotacion(String grupoVotacion) {
		this.grupoVotacion = grupoVotacion;
	}

	public String getFechaCaducidad() {
		return fechaCaducidad;
	}

	public void setFechaCaducidad(String fechaCaducidad) {
		this.fechaCaducidad = fechaCaducidad;
	}

	@Override
	public String toString() {
		// Every field is written as a quoted string and null is written as an empty string, so the
		// output always has all nine keys. For example, setting only cui to 123 gives
		// {"cui":"123","digitoVerificacion":"",...,"fechaCaducidad":""}.
		StringBuilder sb = new StringBuilder();

		sb.append("{");
		sb.append("\"cui\":\"").append(cui == null ? "" : cui).append("\"");
		sb.append(",\"digitoVerificacion\":\"")
				.append(digitoVerificacion == null ? "" : digitoVerificacion)
				.append("\"");
		sb.append(",\"primerApellido\":\"")
				.append(primerApellido == null ? "" : primerApellido)
				.append("\"");
		sb.append(",\"segundoApellido\":\"")
				.append(segundoApellido == null ? "" : segundoApellido)
				.append("\"");
		sb.append(",\"nombres\":\"").append(nombres == null ? "" : nombres)
				.append("\"");
		sb.append(",\"genero\":\"").append(genero == null ? "" : genero)
				.append("\"");
		sb.append(",\"ubigeo\":\"").append(ubigeo == null ? "" : ubigeo)
				.append("\"");
		sb.append(",\"grupoVotacion\":\"")
				.append(grupoVotacion == null ? "" : grupoVotacion).append("\"");
		sb.append(",\"fechaCaducidad\":\"")
				.append(fechaCaducidad == null ? "" : fechaCaducidad)
				.append("\"");
		sb.append("}");

		return sb.toString();
	}

}
