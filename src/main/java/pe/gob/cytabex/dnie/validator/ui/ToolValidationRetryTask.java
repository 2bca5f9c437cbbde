/*
 * Runs the shared validator with true and hands any exception to the tool's update with a null
 * source.
 */
package pe.gob.cytabex.dnie.validator.ui;

class ToolValidationRetryTask implements Runnable {
	final DnieValidatorTool tool;
	ToolValidationRetryTask(DnieValidatorTool tool) {
		this.tool = tool;
	}

	@Override
	public void run() {
		try {
			DnieValidatorTool.validator.validate(true);
		} catch (Exception ex) {
			tool.update(null, ex);
		}
	}
}
