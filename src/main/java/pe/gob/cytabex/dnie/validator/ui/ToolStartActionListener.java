package pe.gob.cytabex.dnie.validator.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Whatever its name suggests, this handler only calls tool.copyResults() and starts nothing.
 */
class ToolStartActionListener implements ActionListener {
	final DnieValidatorTool tool;
	ToolStartActionListener(DnieValidatorTool tool) {
		this.tool = tool;
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		tool.copyResults();
	}

}
