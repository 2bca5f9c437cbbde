/*
 * Stand-in: the hosts this machine lacks, offered through the JDK's provider lookup. It serves
 * TerminalFactory "PC/SC" (a PC/SC service whose readers hold card folders, StubReaders) and
 * KeyStore "Windows-MY" (the Windows user's MY certificate store, StubMyStore). Not part of the
 * program: it is built with the tests only.
 */
package pe.gob.cytabex.stubs;

import java.security.Provider;
import java.security.Security;

public class StubProvider extends Provider {

	public static final String NAME = "SecurityStandIns";

	public StubProvider() {
		super(NAME, "1.0", "Stand-ins for a PC/SC reader with a DNIe and the Windows MY store");
		put("TerminalFactory.PC/SC", StubReaders.Factory.class.getName());
		put("KeyStore.Windows-MY", StubMyStore.class.getName());
	}

	/**
	 * Puts the stand-ins ahead of the JDK's providers; must run before TerminalFactory is first
	 * used, since it picks its default factory once.
	 */
	public static void install() {
		if (Security.getProvider(NAME) == null) {
			Security.insertProviderAt(new StubProvider(), 1);
		}
	}
}
