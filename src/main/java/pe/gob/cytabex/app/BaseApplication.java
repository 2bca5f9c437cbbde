/*
 * Gives applications localized messages, a working directory in the user's home named after app
 * home and version, and file logging on the global logger. Subclasses supply the bundle, version,
 * build date, app home and description. initLogging gets its directory from getWorkingDirectory,
 * which takes its name from getDirName.
 */
package pe.gob.cytabex.app;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public abstract class BaseApplication {
	
	public static final Logger logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
	
	/**
	 * Any failure is logged as severe and the key itself is returned. This covers a missing key, a
	 * failed re-decoding or a bad pattern.
	 */
	private String formatMessage(ResourceBundle bundle, String key, String[] params) {
		try {
			String str = bundle.getString(key);
			// bundle text is read as ISO-8859-1 but stored as UTF-8
			str = new String(str.getBytes("ISO-8859-1"), "UTF-8");
			// getMessage passes varargs, so a call without params still sends an empty array here,
			// not null, and the text still goes through MessageFormat (a doubled quote becomes
			// one).
			if(params != null) {
				MessageFormat format = new MessageFormat(str, bundle.getLocale());
				str = format.format(params, new StringBuffer(), null).toString();
			}
			return str;
		} catch (Exception e) {
			logger.severe(e.toString());
			return key;
		}	
	}
	
	public abstract ResourceBundle getBundle();
	
	public abstract String getVersion();
	
	public abstract String getBuildDate();
	
	public abstract String getAppHome();
	
	public abstract String getDescription();
	
	/**
	 * For app home "tool" and version "1.2" this gives "tool-1.2". A null version gives
	 * "tool-null".
	 */
	public String getDirName() {
		return getAppHome() + "-" + getVersion();
	}
	
	public String getMessage(String key, String... params) {
		return formatMessage(getBundle(), key, params);
	}
	
	/**
	 * mkdir creates only the last level, under user.home. An existing path is returned as it is,
	 * even if it is a file. A failed mkdir is logged as a warning and the exception is rethrown.
	 */
	public File getWorkingDirectory() throws IOException {
        File workingDirectory = new File(System.getProperty("user.home"), getDirName());
        if (!workingDirectory.exists()) {
            try {
                if (!workingDirectory.mkdir()) {
                    throw new IOException("can't create working directory: " + workingDirectory);
                }
            }
            catch (IOException e) {
                logger.warning("can't create working directory: " + workingDirectory);
                throw e;
            }
        }
        return workingDirectory;
    }
    
    public void initLogging() {
        try {
        	File workingDirectory = getWorkingDirectory();
            String logPath = workingDirectory +File.separator+"log";
            // Each file is limited to 2000 * 1024 = 2,048,000 bytes, with 30 files in rotation,
            // appending to existing files. The pattern has no %g, so FileHandler adds the
            // generation number to the name.
            FileHandler handler = new FileHandler(logPath, 2000 * 1024, 30, true);
            handler.setFormatter(new SimpleFormatter());
            handler.setLevel(Level.FINE);
            logger.addHandler(handler);
            logger.setLevel(Level.FINE);
            logger.info("writing log messages to: " + logPath);
            logger.info("================================================================================");
            logger.info(getHeaderInfo());
            logger.info("================================================================================");
            logger.info(getDescription());
        }
        catch (Exception e) {
            logger.severe(e.toString());
            e.printStackTrace();
        }
    }
    
	public String getHeaderInfo() {
		return "ORG/DEPT/DIV/TEAM/dev/"+getVersion()+"/"+getBuildDate();
	}

}
