package pe.gob.cytabex.dnie.validator.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Copies the results with format when the copy with format button is pressed.
 */
class CopyFormattedActionListener implements ActionListener {
	final DnieValidatorTool tool;
	CopyFormattedActionListener(DnieValidatorTool tool) {
		this.tool = tool;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		tool.copyFormatted();
	}
}
