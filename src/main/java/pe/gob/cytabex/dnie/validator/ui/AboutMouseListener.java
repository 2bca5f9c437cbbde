package pe.gob.cytabex.dnie.validator.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class AboutMouseListener extends MouseAdapter {
	final DnieValidatorTool tool;

	AboutMouseListener(DnieValidatorTool tool) {
		this.tool = tool;
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
		final AboutMouseListener src = this;
		// Queues the about dialog on the event thread, so this press handler returns first.
		SwingUtilities.invokeLater(new AboutDialogRunnable(src));
	}
}
