package pe.gob.cytabex.dnie.validator.util;

/**
 * 
 * Enumeración de los sistemas operativos más usados
 *
 */
public enum OperatingSystem {
	
	WINDOWS,LINUX,MAC,SOLARIS;
	
	// Obtiene una copia de los items del enum
	public static OperatingSystem[] cloneValues() {
        // Returns a separate array; changing it does not affect the enum.
        return values().clone();
    }
	
	// Obtiene un items del enum from su nombre
    public static OperatingSystem fromName(String name) {
        // The name must match a constant exactly, for example WINDOWS; otherwise
        // IllegalArgumentException.
        return Enum.valueOf(OperatingSystem.class, name);
    }
	
}
