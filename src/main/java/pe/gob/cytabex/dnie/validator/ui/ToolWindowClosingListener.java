/*
 * Sends a window-closing request to the tool's close method, so the title-bar close follows the
 * same shutdown path.
 */
package pe.gob.cytabex.dnie.validator.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ToolWindowClosingListener extends WindowAdapter {
	final DnieValidatorTool tool;

	ToolWindowClosingListener(DnieValidatorTool tool) {
		super();
		this.tool = tool;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		tool.close();
	}

}
