/*
 * Builds and shows the validation window, either standalone through main or from the applet's init
 * after an operating-system check. main sets the look and feel and the window, registers the
 * window as an observer of the validation service, starts the first validation on a background
 * thread, then shows the window.
 */
package pe.gob.cytabex.dnie.validator.ui;

import java.awt.Color;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import pe.gob.cytabex.app.DefaultApplication;
import pe.gob.cytabex.dnie.validator.util.OsDetector;
import pe.gob.cytabex.dnie.validator.task.ValidationService;

public class ValidatorApplet extends JApplet {
	public static final int WINDOW_WIDTH = 500, WINDOW_HEIGHT = 280;
	/**
	 * The tool's own service, so that its retry runs on the service this window observes.
	 */
	static final ValidationService statusObservable = DnieValidatorTool.validator;

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// A failed look-and-feel change is only printed, and the window still opens with the
			// default look.
			e.printStackTrace();
		}
		final DnieValidatorTool tool = new DnieValidatorTool();
		tool.pack();
		tool.setResizable(false);
		// Set after pack, so this fixed size replaces the packed size.
		tool.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		tool.setLocationRelativeTo(null);
		tool.setTitle("ACME - Herramienta de Validación del DNIe");
		tool.setBackground(Color.white);
		tool.getContentPane().setBackground(Color.white);
		// Registered before the thread starts, so no update from the first validation is missed.
		statusObservable.addObserver(tool);
		// Start the validation in the background.
		new Thread(new ValidationStartTask(tool)).start();
		tool.setVisible(true);
	}

	@Override
	public void init() {
		super.init();
		switch (OsDetector.detect()) {
		case WINDOWS:
			break;
		default:
			final int option = JOptionPane
					.showConfirmDialog(
							null,
							"Por el momento sólo el sistema operativo Windows está soportado.\r\n"
									+ "¿Desea continuar de todas formas?",
							"Sistema operativo no soportado",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Declining skips logging and the window entirely, and the applet stays empty.
			if (option != JOptionPane.YES_OPTION) {
				return;
			}
			break;
		}
		DefaultApplication.getInstance().initLogging();
		main(null);
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}
}
