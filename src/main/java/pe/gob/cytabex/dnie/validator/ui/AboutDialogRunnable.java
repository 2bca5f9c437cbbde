package pe.gob.cytabex.dnie.validator.ui;

import java.util.Calendar;

import javax.swing.JOptionPane;

class AboutDialogRunnable implements Runnable {
	final AboutMouseListener owner;
	AboutDialogRunnable(AboutMouseListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Modal dialog over the tool window; the year is read each time it opens, not at startup.
		JOptionPane
				.showMessageDialog(
						owner.tool,
						"ACME (c) "
								+ Calendar.getInstance().get(Calendar.YEAR),
						"ACME/IT",
						JOptionPane.INFORMATION_MESSAGE);
	}
}
