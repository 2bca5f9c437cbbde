/*
 * Stand-in start: installs the stand-ins (StubProvider) and then starts the program unchanged.
 *
 *   Launcher tool     calls DnieValidatorTool.main
 *
 * The readers and the MY store come from the settings stubs.readers and stubs.mystore.
 */
package pe.gob.cytabex.stubs;

import pe.gob.cytabex.dnie.validator.ui.DnieValidatorTool;

public class Launcher {

	public static void main(String[] args) throws Exception {
		StubProvider.install();
		DnieValidatorTool.main(new String[0]);
	}
}
