package pe.gob.cytabex.dnie.validator.util;

/**
 * 
 * Enumeración de los sistemas operativos más usados
 *
 */
public enum OperatingSystem {
	
	WINDOWS,LINUX,MAC,SOLARIS;
	
}
