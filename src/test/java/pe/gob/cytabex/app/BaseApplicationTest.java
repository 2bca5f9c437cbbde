/*
 * Checks the application's message lookup and its log setup. Message keys are filled with their
 * parameters and keep accented text, and an unknown key comes back as itself. The logging test
 * points user.home at a temporary folder, runs initLogging and reads the first log file written
 * under that folder.
 */
package pe.gob.cytabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Handler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaseApplicationTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void formatsMessagesWithTheirParametersAndAccents() {
		DefaultApplication app = DefaultApplication.getInstance();
		assertEquals("La tarjeta del lector Lector 1 no es un DNIe.", app.getMessage("card.notdnie", "Lector 1"));
		assertEquals("No se encontró ningún lector de tarjetas inteligentes conectado al equipo.",
				app.getMessage("reader.notfound"));
		assertEquals("no.such.key", app.getMessage("no.such.key"));
	}

	@Test
	public void logsIntoTheWorkingDirectoryUnderTheUserHome() throws Exception {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
		Handler[] before = BaseApplication.logger.getHandlers();
		try {
			DefaultApplication.getInstance().initLogging();
		} finally {
			// user.home is restored, and only the handlers that initLogging added are removed and
			// closed. Other tests keep the logger as it was, and the log file is released before
			// it is read and the folder is deleted.
			System.setProperty("user.home", userHome);
			for (Handler handler : BaseApplication.logger.getHandlers()) {
				if (!java.util.Arrays.asList(before).contains(handler)) {
					BaseApplication.logger.removeHandler(handler);
					handler.close();
				}
			}
		}
		File log = new File(home.getRoot(), "dnie-validator-1.0/log.0");
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text, text.contains("ORG/DEPT/DIV/TEAM/dev/1.0/2026-12-17"));
	}
}
