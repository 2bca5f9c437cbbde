/*
 * Exercises the validator dialog through its components. Tests build DnieValidatorTool windows,
 * join them to the shared static validator service and drive validations by setting
 * StubReaders.READERS. They then check text areas, button labels and visibility, dialog width and
 * clipboard contents. Components are found by a recursive search by type, and buttons by their
 * label, while text areas and the close button are picked by position. Further tests cover the
 * about dialog, the three ways to close, the applet entry and the unsupported-OS question in main.
 */
package pe.gob.cytabex.dnie.validator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import pe.gob.cytabex.app.DefaultApplication;
import pe.gob.cytabex.dnie.validator.task.StandInCards;
import pe.gob.cytabex.stubs.StubReaders;

public class DnieValidatorToolTest {

	@BeforeClass
	public static void standIns() throws Exception {
		StandInCards.card(StandInCards.GOOD);
	}

	/**
	 * The search is depth first, with each child listed before its own descendants. Results
	 * therefore follow getComponents order, and the indexes used by text and awaitSuccess depend
	 * on the layout.
	 */
	static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	static JButton button(DnieValidatorTool tool, String text) {
		for (JButton b : find(tool.getContentPane(), JButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Going by the tests, area 0 holds the error message and area 1 holds the instructions.
	 */
	static String text(DnieValidatorTool tool, int area) {
		return find(tool.getContentPane(), JTextArea.class).get(area).getText();
	}

	static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	/**
	 * Waits for the retried validation to turn the close button into the success button, and
	 * checks that, once laid out, it lies inside the dialog's content pane.
	 */
	static JButton awaitSuccess(final DnieValidatorTool tool) throws Exception {
		// The close button is picked by index because its label changes. Polling lasts at most 200
		// × 50 ms, about 10 s, because the new label is awaited rather than set by the click.
		final JButton close = find(tool.getContentPane(), JButton.class).get(3);
		for (int i = 0; i < 200 && "Cerrar herramienta".equals(close.getText()); i++) {
			Thread.sleep(50);
		}
		assertEquals("¡ Éxito !  Puede continuar", close.getText());
		// The check runs on the event dispatch thread after validate lays the dialog out. The
		// button's bounds are converted to content-pane coordinates so that nested panels don't
		// offset them.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tool.validate();
				Container pane = tool.getContentPane();
				Rectangle bounds = SwingUtilities.convertRectangle(close.getParent(), close.getBounds(), pane);
				assertTrue("success button in sight", new Rectangle(pane.getSize()).contains(bounds));
			}
		});
		return close;
	}

	/** A new tool observing the shared service, as launchSwing joins them. */
	static DnieValidatorTool observingTool() {
		DnieValidatorTool tool = new DnieValidatorTool();
		// Earlier tests leave their tools attached to the static validator, so those tools are
		// removed and only this one reacts.
		DnieValidatorTool.validator.deleteObservers();
		DnieValidatorTool.validator.addObserver(tool);
		return tool;
	}

	@Test
	public void anErrorShowsItsMessageInstructionsAndButtons() throws Exception {
		DnieValidatorTool tool = observingTool();
		assertFalse(button(tool, "Reintentar prueba").isVisible());

		System.setProperty(StubReaders.READERS, "");
		// With no readers the run fails at the reader stage. The assertions follow at once, so the
		// tool's view must already be updated when validate returns.
		DnieValidatorTool.validator.validate(true);

		String message = DefaultApplication.getInstance().getMessage("reader.notfound");
		assertEquals(message + "\n", text(tool, 0));
		assertTrue(text(tool, 1).startsWith("Conecte el lector de tarjetas inteligentes"));
		// An error widens the dialog to DIALOG_WIDTH_FOR_ERRORS and shows the retry button and
		// both copy buttons.
		assertEquals(DnieValidatorTool.DIALOG_WIDTH_FOR_ERRORS, tool.getWidth());
		assertTrue(button(tool, "Reintentar prueba").isVisible());
		assertTrue(button(tool, "Copiar resultados").isVisible());
		assertTrue(button(tool, "Copiar con formato").isVisible());

		button(tool, "Copiar resultados").doClick();
		// Copiar resultados copies area 0 unchanged, trailing newline included.
		assertEquals(message + "\n", clipboard());
	}

	@Test
	public void retryAfterAGoodCardIsPutInReachesSuccess() throws Exception {
		DnieValidatorTool tool = observingTool();
		tool.pack();
		System.setProperty(StubReaders.READERS, "-");
		DnieValidatorTool.validator.validate(true);
		assertTrue(text(tool, 0).startsWith(DefaultApplication.getInstance().getMessage("card.notfound")));

		System.setProperty(StubReaders.READERS, StandInCards.card(StandInCards.GOOD).getPath());
		button(tool, "Reintentar prueba").doClick();
		assertEquals(DnieValidatorTool.DIALOG_WIDTH, tool.getWidth());
		awaitSuccess(tool);
	}

	@Test
	public void copyWithFormatBreaksTheLinesAfterEachSentence() throws Exception {
		DnieValidatorTool tool = observingTool();
		find(tool.getContentPane(), JTextArea.class).get(0).setText("Uno. Dos.");
		button(tool, "Copiar con formato").doClick();
		// For example, "Uno. Dos." is copied as "Uno. " followed by the line separator and "Dos.",
		// with the space kept before the break.
		assertEquals("Uno. " + System.getProperty("line.separator") + "Dos.", clipboard());
	}

	@Test
	public void aClickOnTheLogoOpensTheAboutDialog() throws Exception {
		DnieValidatorTool tool = observingTool();
		JLabel logo = find(tool.getContentPane(), JLabel.class).get(0);
		// A mouse press on the first label, the logo, opens the about dialog. The test looks for
		// it by title among all windows for up to 100 × 50 ms and then closes it on the event
		// thread.
		logo.dispatchEvent(new MouseEvent(logo, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
		Dialog about = null;
		for (int i = 0; i < 100 && about == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing() && "ACME/IT".equals(((Dialog) w).getTitle())) {
					about = (Dialog) w;
				}
			}
		}
		final Dialog shown = about;
		assertTrue("about dialog", shown != null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				shown.dispose();
			}
		});
	}

	@Test
	public void closeButtonWindowCloseAndEscapeEndTheTool() {
		DnieValidatorTool byButton = observingTool();
		byButton.pack();
		button(byButton, "Cerrar herramienta").doClick();
		// pack makes each dialog displayable, so a false isDisplayable afterwards shows the dialog
		// was disposed.
		assertFalse(byButton.isDisplayable());

		DnieValidatorTool byWindow = observingTool();
		byWindow.pack();
		byWindow.dispatchEvent(new WindowEvent(byWindow, WindowEvent.WINDOW_CLOSING));
		assertFalse(byWindow.isDisplayable());

		DnieValidatorTool byEscape = observingTool();
		byEscape.pack();
		JComponent panel = (JComponent) byEscape.getContentPane();
		// The Escape binding is taken from the content pane and run directly, without a key event.
		panel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
				.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, null));
		assertFalse(byEscape.isDisplayable());
	}

	@Test
	public void onTheAppletPathRetryRerunsTheServiceTheToolObserves() throws Exception {
		StandInCards.ocsp();
		// Only the dialog that the applet creates should observe the validator.
		DnieValidatorTool.validator.deleteObservers();
		System.setProperty(StubReaders.READERS, "");
		// ValidatorApplet.main runs on its own thread so the test can wait on it; it must end
		// within 5 s of the close click.
		Thread applet = new Thread(new Runnable() {
			public void run() {
				ValidatorApplet.main(null);
			}
		});
		applet.start();
		DnieValidatorTool tool = null;
		// Polls for up to 10 s for a showing tool with a visible retry button, which marks the
		// first failed run.
		for (int i = 0; i < 200 && (tool == null || !button(tool, "Reintentar prueba").isVisible()); i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof DnieValidatorTool && w.isShowing()) {
					tool = (DnieValidatorTool) w;
				}
			}
		}
		assertTrue(text(tool, 0).startsWith(DefaultApplication.getInstance().getMessage("reader.notfound")));

		System.setProperty(StubReaders.READERS, StandInCards.card(StandInCards.GOOD).getPath());
		button(tool, "Reintentar prueba").doClick();
		JButton close = awaitSuccess(tool);
		close.doClick();
		applet.join(5000);
		assertFalse(applet.isAlive());
	}

	@Test
	public void answeringNoToTheOsQuestionEndsBeforeTheTool() throws Exception {
		Thread main = new Thread(new Runnable() {
			public void run() {
				DnieValidatorTool.main(new String[0]);
			}
		});
		main.start();
		JButton no = null;
		for (int i = 0; i < 200 && no == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()
						&& "Sistema operativo no soportado".equals(((Dialog) w).getTitle())) {
					for (JButton b : find(w, JButton.class)) {
						// Keeps the button labelled No from the dialog with the unsupported-OS
						// title. Clicking it must end main within 5 s with no tool window showing.
						no = "No".equals(b.getText()) ? b : no;
					}
				}
			}
		}
		no.doClick();
		main.join(5000);
		assertFalse(main.isAlive());
		for (Window w : Window.getWindows()) {
			assertFalse(w instanceof DnieValidatorTool && w.isShowing());
		}
	}
}
