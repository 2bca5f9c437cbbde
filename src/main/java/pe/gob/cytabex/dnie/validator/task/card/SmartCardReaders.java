/*
 * Returns the terminals of the default PC/SC factory, whether or not they hold a card. A service
 * failure becomes reader.service and an empty list becomes reader.notfound, so callers always get
 * at least one reader.
 */
package pe.gob.cytabex.dnie.validator.task.card;

import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

/**
 * Lista los lectores de tarjetas inteligentes del servicio PC/SC.
 */
public class SmartCardReaders {

	public static List<CardTerminal> getReaders() throws SmartCardException {
		List<CardTerminal> readers;
		try {
			readers = TerminalFactory.getDefault().terminals().list();
		} catch (CardException ex) {
			throw new SmartCardException(ex, "reader.service");
		}
		if (readers.isEmpty()) {
			throw new SmartCardException(null, "reader.notfound");
		}
		return readers;
	}
}
