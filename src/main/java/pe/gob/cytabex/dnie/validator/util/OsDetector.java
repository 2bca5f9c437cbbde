/*
 * Detects the operating system by lowercase substring matches on the os.name property and caches
 * the result.
 */
package pe.gob.cytabex.dnie.validator.util;

/**
 * Clase para detectar el sistema operativo del equipo 
 */
public class OsDetector {
	
	/**
	 * Stays null until a match is found, so detection is repeated on each call when nothing
	 * matches.
	 */
	private static OperatingSystem current = null;
	
	// Obtiene el sistema operativo del equipo
    public static OperatingSystem detect(){
    	
    	
        if ( current == null ) {        	
        	
        	// Checks run in order, so "win" wins; for example, "linux" matches "nux" and gives
        	// LINUX.
        	String os = System.getProperty("os.name").toLowerCase();
        	//Windows        	
            if (os.contains("win")) {            	
                current = OperatingSystem.WINDOWS;
            } else if ((os.contains("nix") || os.contains("nux"))
            		|| os.contains("aix")) {
                //Linux
            	current = OperatingSystem.LINUX;
            } else if (os.contains("mac")) {
            	//Mac
                current = OperatingSystem.MAC;
            } else if (os.contains("sunos")) {
                //Solaris
                current = OperatingSystem.SOLARIS;
            } 
        }
        
        return current;
    }
    
}
