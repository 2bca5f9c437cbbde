/*
 * Progress events for three stages, each moving through BeforeStarting, Starting, then Success or
 * Error.
 */
package pe.gob.cytabex.dnie.validator.task;

public enum ValidationStep {
	Reader_BeforeStarting, Reader_Starting, Reader_Success, Reader_Error, SmartCard_BeforeStarting, SmartCard_Starting, SmartCard_Success, SmartCard_Error, Pki_BeforeStarting, Pki_Starting, Pki_Success, Pki_Error;
}
