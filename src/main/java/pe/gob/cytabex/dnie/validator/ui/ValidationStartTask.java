/*
 * Starts the first validation with false on the service the window observes, and reports
 * exceptions through the tool's update with a null source.
 */
package pe.gob.cytabex.dnie.validator.ui;

final class ValidationStartTask implements Runnable {
	final DnieValidatorTool tool;
	ValidationStartTask(DnieValidatorTool tool) {
		this.tool = tool;
	}

	@Override
	public void run() {
		try {
			ValidatorApplet.statusObservable.validate(false);
		} catch (Exception ex) {
			tool.update(null, ex);
		}
	}
}
