/*
 * Queues the about dialog onto the Swing event thread on each mouse press, so it opens after the
 * current event is handled.
 */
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
	public void mousePressed(MouseEvent event) {
		SwingUtilities.invokeLater(new AboutDialogRunnable(this));
	}
}
