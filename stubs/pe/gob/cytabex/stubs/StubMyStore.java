/*
 * Stand-in for the Windows user's "MY" certificate store (KeyStore type Windows-MY), backed by a
 * PKCS12 file (password "changeit") named by system property stubs.mystore, read when the store is
 * loaded; unset: an empty store. CardMaker writes the file.
 */
package pe.gob.cytabex.stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

public class StubMyStore extends KeyStoreSpi {

	public static final String STORE = "stubs.mystore";

	public static final char[] PASSWORD = "changeit".toCharArray();

	private KeyStore certificates;

	/**
	 * The stream and password are ignored and the PKCS12 file named by stubs.mystore is read again
	 * at each load, where the real Windows-MY store reads the user's Windows certificate store.
	 */
	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException {
		try {
			certificates = KeyStore.getInstance("PKCS12");
			String file = System.getProperty(STORE);
			if (file == null) {
				certificates.load(null, null);
			} else {
				try (InputStream in = new FileInputStream(file)) {
					certificates.load(in, PASSWORD);
				}
			}
		} catch (GeneralSecurityException ex) {
			throw new IOException(ex);
		}
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		try {
			return certificates.getCertificateAlias(cert);
		} catch (KeyStoreException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Only getCertificateAlias answers in this stub; reading a certificate, the aliases, the size
	 * or an entry's type throws UnsupportedOperationException, where the real Windows-MY store
	 * answers them.
	 */
	@Override
	public Certificate engineGetCertificate(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineDeleteEntry(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Enumeration<String> engineAliases() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int engineSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) {
		throw new UnsupportedOperationException();
	}
}
