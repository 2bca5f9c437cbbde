package pe.gob.cytabex.dnie.validator.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Copies the results when the copy results button is pressed.
 */
class CopyResultsActionListener implements ActionListener {
	final DnieValidatorTool tool;
	CopyResultsActionListener(DnieValidatorTool tool) {
		this.tool = tool;
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		tool.copyResults();
	}

}
