package pe.gob.cytabex.dnie.validator.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import pe.gob.cytabex.dnie.validator.task.card.SmartCardException;

/**
 * Clase que genera el mensaje de error y proporciona un texto
 * con las instrucciones para solucionarlo.
 */
public class ErrorReporter {
    /**
     * Obtiene mensaje que describe brevemente el error
     * que se produció al realizar la validación.
     *
     * @param exception excepción que se produjo.
     * @return un mensaje breve con el resultado.
     */
    public static String getErrorMessage(Exception exception) {
        // Card errors are looked up by key and params in the application's messages; other
        // exceptions fall back to getMessage, which may be null.
        if (exception instanceof SmartCardException) {
            return pe.gob.cytabex.app.DefaultApplication
                    .getInstance()
                    .getMessage(((SmartCardException) exception).key,
                    		((SmartCardException) exception).params);
        }
                    
        return exception.getMessage();
    }
    
    // Busca el recurso de la clave, recortando sus partes finales hasta encontrar uno
    private static InputStream findResource(String key, String prefix) {
        // Tries the longest key first and drops one dot-separated part per step. Example: key
        // a.b.c tries /instructions/a.b.c.txt, then a.b.txt, then a.txt; null when none exists.
        String[] parts = key.split("\\.");
        
        for (int i = parts.length - 1; i >= 0; --i) {
            StringBuilder builder = new StringBuilder();
            
            for (int j = 0; j <= i; ++j) {
                builder.append(parts[j]);
                
                if (j < i) {
                    builder.append(".");
                }
            }
            
            String resource = "/" + prefix + "/" + builder + ".txt";
            
            if (ErrorReporter.class.getResource(resource) != null) {
                return ErrorReporter.class.getResourceAsStream(resource);
            }
        }
        
        return null;
    }

    /**
     * Obtiene un texto con instrucciones para solucionar fallas
     * en el proceso de validación.
     *
     * @param exception excepción que se produjo.
     * @return un mensaje con instrucciones para solucionar la falla.
     */
    public static String getInstructions(Exception exception) {
        if (exception instanceof SmartCardException) {
            String key = ((SmartCardException) exception).key;
            
            InputStream stream = findResource(key, "instructions");
            
            if (stream == null) {
                return key + ": instructions not found";
            }
            
            BufferedReader reader = null;
            
            try {
                // Read as UTF-8 so accented text does not depend on the platform default charset.
                reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));
                StringBuilder contents = new StringBuilder();
                
                String line = null;
                
                while ((line = reader.readLine()) != null) {
                    contents.append(line);
                    // Every line, the last included, ends with CRLF.
                    contents.append("\r\n");
                }
                
                return contents.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any read failure becomes the displayed text instead of reaching the caller.
                return key + ": exception looking for instructions - " + ex;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        
        // Exceptions that are not SmartCardException get their toString as instructions.
        return exception.toString();
    }
}
