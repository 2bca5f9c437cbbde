/*
 * Asks the tool to close itself each time an action event arrives, leaving all shutdown work to
 * the tool's close method.
 */
package pe.gob.cytabex.dnie.validator.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolCloseActionListener implements ActionListener {
	final DnieValidatorTool tool;
	ToolCloseActionListener(DnieValidatorTool tool) {
		this.tool = tool;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		tool.close();
	}
}
