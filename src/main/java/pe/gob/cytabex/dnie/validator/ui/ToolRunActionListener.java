package pe.gob.cytabex.dnie.validator.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Whatever its name suggests, this handler only calls tool.copyFormatted().
 */
class ToolRunActionListener implements ActionListener {
	final DnieValidatorTool tool;
	ToolRunActionListener(DnieValidatorTool tool) {
		this.tool = tool;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		tool.copyFormatted();
	}
}
