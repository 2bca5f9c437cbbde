/*
 * The first time any card is asked for, builds a temporary folder with one card directory per
 * name, all sharing one certificate store and one CRL. Some cards are altered after they are made
 * so that validation fails in a chosen way. The store path is then published in the
 * StubMyStore.STORE system property. ocsp starts the OCSP responder once over the shared CRL.
 */
package pe.gob.cytabex.dnie.validator.task;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import pe.gob.cytabex.stubs.CardMaker;
import pe.gob.cytabex.stubs.OcspResponder;
import pe.gob.cytabex.stubs.StubMyStore;
import pe.gob.cytabex.stubs.StubProvider;

/** The stand-ins installed once per JVM, with the cards the tests read, all made before any is read. */
public class StandInCards {

	/**
	 * Each name is both a card directory under root and the argument that tests pass to card.
	 */
	public static final String GOOD = "good", NOT_DNIE = "notDnie", OUT_OF_STORE = "outOfStore",
			REVOKED = "revoked", EXPIRED = "expired", UNKNOWN_CA = "unknownCa", OCSP_ONLY = "ocspOnly",
			BAD_ABI = "badAbi";

	private static File root;

	private static OcspResponder responder;

	public static synchronized File card(String name) throws Exception {
		if (root == null) {
			StubProvider.install();
			root = Files.createTempDirectory("cards").toFile();
			make(GOOD);
			make(NOT_DNIE);
			// ValidationServiceTest expects this card, without file 0101, to fail as card.notdnie.
			// It expects the bytes written over BAD_ABI's 0101 to fail as card.format.
			new File(new File(root, NOT_DNIE), "0101").delete();
			make(BAD_ABI);
			Files.write(new File(new File(root, BAD_ABI), "0101").toPath(), new byte[] { 0x60, 0x05, 0x41 });
			make(OUT_OF_STORE, "outOfStore", "sign");
			make(REVOKED, "revoke", "auth");
			make(EXPIRED, "expired", "auth");
			make(UNKNOWN_CA, "unknownCa", "true");
			// its CRL is gone, so only the OCSP stand-in can tell its status
			make(OCSP_ONLY, "crl", new File(root, "gone.crl").getPath());
			new File(root, "gone.crl").delete();
			System.setProperty(StubMyStore.STORE, new File(root, "my.p12").getPath());
		}
		return new File(root, name);
	}

	/** Starts the OCSP stand-in on the cards' CRL, once. */
	public static synchronized void ocsp() throws Exception {
		if (responder == null) {
			// card(GOOD) makes sure the folder exists first, and its parent is root, where ca.crl
			// lives.
			responder = OcspResponder.start(new File(card(GOOD).getParentFile(), "ca.crl"));
		}
	}

	private static void make(String name, String... option) throws Exception {
		Map<String, String> options = new HashMap<String, String>();
		options.put("dir", new File(root, name).getPath());
		options.put("store", new File(root, "my.p12").getPath());
		options.put("crl", new File(root, "ca.crl").getPath());
		options.put("cui", "40123456");
		options.put("digito", "7");
		options.put("apellido1", "PEÑA");
		options.put("apellido2", "QUISPE");
		options.put("nombres", "JOSÉ LUIS");
		options.put("genero", "M");
		options.put("ubigeo", "150101");
		options.put("grupo", "012345");
		options.put("caducidad", "20301231");
		options.put("mrz", "I<PER40123456<7<<<<<<<<<<<<<<<");
		// Only the first option pair is used, and it adds or replaces one key. For example,
		// make(OCSP_ONLY, "crl", path) swaps the shared ca.crl for a path that is deleted
		// afterwards.
		if (option.length > 0) {
			options.put(option[0], option[1]);
		}
		CardMaker.make(options);
	}
}
