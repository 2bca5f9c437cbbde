/*
 * Stand-in start: installs the stand-ins (StubProvider) and then starts the program unchanged.
 *
 *   Launcher tool     calls DnieValidatorTool.main
 *   Launcher applet   does a browser's part: starts the OCSP stand-in (OcspResponder) on the CRL
 *                     named by stubs.crl (default target/stubs/ca.crl), creates a ValidatorApplet
 *                     and calls init() and then start()
 *
 * The readers and the MY store come from the settings stubs.readers and stubs.mystore.
 */
package pe.gob.cytabex.stubs;

import java.io.File;

import pe.gob.cytabex.dnie.validator.ui.DnieValidatorTool;
import pe.gob.cytabex.dnie.validator.ui.ValidatorApplet;

public class Launcher {

	public static void main(String[] args) throws Exception {
		StubProvider.install();
		if (args.length > 0 && "applet".equals(args[0])) {
			OcspResponder responder = OcspResponder
					.start(new File(System.getProperty("stubs.crl", "target/stubs/ca.crl")));
			ValidatorApplet applet = new ValidatorApplet();
			applet.init();
			applet.start();
			responder.stop();
		} else {
			DnieValidatorTool.main(new String[0]);
		}
	}
}
