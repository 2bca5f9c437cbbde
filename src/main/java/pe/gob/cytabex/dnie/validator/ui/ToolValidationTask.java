/*
 * Calls validate(true) on the shared validator, like the retry task, and passes any failure to the
 * tool's update as its argument.
 */
package pe.gob.cytabex.dnie.validator.ui;

final class ToolValidationTask implements Runnable {
	final DnieValidatorTool tool;

	ToolValidationTask(DnieValidatorTool tool) {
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
