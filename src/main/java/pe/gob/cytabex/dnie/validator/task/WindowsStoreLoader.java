/*
 * Loads the Windows MY key store as a Callable so that ValidationService can run it on its
 * executor.
 */
package pe.gob.cytabex.dnie.validator.task;

import java.security.KeyStore;
import java.util.concurrent.Callable;

import pe.gob.cytabex.dnie.validator.task.pki.KeyStoreUtils;
import pe.gob.cytabex.dnie.validator.task.pki.WindowsStoreException;

class WindowsStoreLoader implements Callable<KeyStore> {

	final ValidationService service;

	WindowsStoreLoader(ValidationService service) {
		this.service = service;
	}

	public KeyStore loadStore() throws WindowsStoreException {

		try {

			KeyStore windowsMyStore = KeyStoreUtils.loadWindowsMyStore();
			ValidationService.log.info("windows my-store loaded");

			return windowsMyStore;
		} catch (Exception e) {
			throw new WindowsStoreException();
		}

	}

	@Override
	public KeyStore call() throws WindowsStoreException {
		return loadStore();
	}
}
