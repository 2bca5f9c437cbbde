/*
 * Lazily created singleton. It reads its app.* values from /build.properties on the classpath and
 * its messages from the "messages" bundle in the default locale.
 */
package pe.gob.cytabex.app;

import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

public class DefaultApplication extends BaseApplication {
	
	private Properties properties = null;
	private ResourceBundle bundle = null;
	private static DefaultApplication instance = null;
	
	public static DefaultApplication getInstance() {
		if(instance == null) {
			instance = new DefaultApplication();
		}
		return instance;
	}
	
	public Properties getProperties() {
		if(properties == null) {
			properties = new Properties();
			// The Properties object is stored before loading. A missing resource makes load fail
			// on a null stream, which is caught, so the empty set is kept and the getters return
			// null.
			try (InputStream stream = getClass().getResourceAsStream("/build.properties")) {
				properties.load(stream);
			} catch (Exception e) {
				logger.severe(e.toString());
				e.printStackTrace();
			}
		}
		return properties;
	}
	
	@Override
	public ResourceBundle getBundle () {
		if(bundle == null) {
			// A missing bundle throws here uncaught. bundle stays null, so the next call tries
			// again.
			bundle = ResourceBundle.getBundle("messages");
		}
		return bundle;
	}

	@Override
	public String getVersion() {
		return getProperties().getProperty("app.version");
	}

	@Override
	public String getBuildDate() {
		return getProperties().getProperty("app.date");
	}

	@Override
	public String getAppHome() {
		return getProperties().getProperty("app.home");
	}

	@Override
	public String getDescription() {
		return getProperties().getProperty("app.description");
	}

}
