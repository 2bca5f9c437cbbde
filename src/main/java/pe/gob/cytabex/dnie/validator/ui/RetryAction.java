package pe.gob.cytabex.dnie.validator.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Reintenta la validación al pulsar el botón correspondiente.
 */
class RetryAction implements ActionListener {
    final DnieValidatorTool tool;

    RetryAction(DnieValidatorTool tool) {
        this.tool = tool;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Delegates to the dialog, which resizes and reruns the validation on a new thread.
        tool.retry();
    }
}
