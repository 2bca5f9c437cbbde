/*
 * Reads the citizen data file and the MRZ file from each card in the given readers and turns them
 * into DocumentData objects. readFile selects a file and reads it in fixed-size chunks. parseAbi
 * and parseMrz decode the tag-value contents, and readCards logs each result. Failures become
 * SmartCardException keys that carry the reader name, and the first failure ends the run.
 */
package pe.gob.cytabex.dnie.validator.task.card;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import pe.gob.cytabex.dnie.validator.model.CitizenData;
import pe.gob.cytabex.dnie.validator.model.DocumentData;
import pe.gob.cytabex.dnie.validator.model.FieldTag;
import pe.gob.cytabex.dnie.validator.model.MrzData;
import pe.gob.cytabex.dnie.validator.model.MrzTag;
import pe.gob.cytabex.dnie.validator.util.Asn1Exception;
import pe.gob.cytabex.dnie.validator.util.Asn1Reader;

/**
 * Lee los datos del ciudadano (ABI) y la MRZ de cada DNIe presente en los lectores.
 */
public class DnieCardReader {

	/**
	 * This is the "global" logger; ValidationServiceTest attaches a handler to it to catch the
	 * line that readCards logs for each document.
	 */
	static final Logger log = Logger.getLogger("global");

	/** Identificador del archivo con los datos del ciudadano. */
	public static final int EF_ABI = 0x0101;

	/** Identificador del archivo con la MRZ. */
	public static final int EF_MRZ = 0x0102;

	/** Bytes pedidos en cada READ BINARY. */
	static final int CHUNK = 0xE0;

	/**
	 * After SELECT, readFile returns null on SW_FILE_NOT_FOUND. While reading, it stops on
	 * SW_WRONG_OFFSET or on a short chunk, and it keeps the data sent with SW_END_OF_FILE. Any
	 * other status word except SW_OK becomes a CardException.
	 */
	static final int SW_OK = 0x9000, SW_END_OF_FILE = 0x6282, SW_FILE_NOT_FOUND = 0x6A82,
			SW_WRONG_OFFSET = 0x6B00;

	static final Charset UTF8 = Charset.forName("UTF-8");

	public static List<DocumentData> readCards(List<CardTerminal> readers) throws SmartCardException {
		List<DocumentData> documents = new ArrayList<DocumentData>();
		for (CardTerminal reader : readers) {
			try {
				if (!reader.isCardPresent()) {
					continue;
				}
				Card card = reader.connect("*");
				try {
					CardChannel channel = card.getBasicChannel();
					byte[] abi = readFile(channel, EF_ABI);
					byte[] mrz = readFile(channel, EF_MRZ);
					// A card that lacks either file is taken as not being a DNIe. This exception
					// is not caught below, so it leaves the method with key card.notdnie.
					if (abi == null || mrz == null) {
						throw new SmartCardException(null, "card.notdnie", reader.getName());
					}
					DocumentData document = new DocumentData();
					document.setAbi(parseAbi(abi));
					document.setMrz(parseMrz(mrz));
					log.info(reader.getName() + ": " + document);
					documents.add(document);
				} finally {
					card.disconnect(false);
				}
			} catch (CardException ex) {
				throw new SmartCardException(ex, "card.read", reader.getName());
			} catch (Asn1Exception | IllegalArgumentException ex) {
				throw new SmartCardException(ex, "card.format", reader.getName());
			}
		}
		// Readers without a card add nothing, so a run with only empty readers ends here with
		// card.notfound, and callers never get an empty list.
		if (documents.isEmpty()) {
			throw new SmartCardException(null, "card.notfound");
		}
		return documents;
	}

	/**
	 * Selecciona el archivo por su identificador y lo lee por partes hasta su final.
	 *
	 * @return el contenido del archivo, o null si la tarjeta no lo tiene.
	 */
	static byte[] readFile(CardChannel channel, int efid) throws CardException {
		ResponseAPDU response = channel.transmit(new CommandAPDU(0x00, 0xA4, 0x02, 0x0C,
				new byte[] { (byte) (efid >> 8), (byte) efid }));
		if (response.getSW() == SW_FILE_NOT_FOUND) {
			return null;
		}
		checkStatus(response, "SELECT " + Integer.toHexString(efid));
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		while (true) {
			int offset = content.size();
			// The number of bytes read so far is split into P1 (high byte) and P2 (low byte), and
			// each read asks for up to CHUNK (224) bytes. A 500-byte file takes reads of 224, 224
			// and 52 bytes, and the short last read ends the loop.
			response = channel.transmit(new CommandAPDU(0x00, 0xB0, offset >> 8, offset & 0xFF, CHUNK));
			// When the file size is an exact multiple of CHUNK, no short chunk ever comes, so this
			// status on the next read is what ends the loop.
			if (response.getSW() == SW_WRONG_OFFSET) {
				break;
			}
			if (response.getSW() != SW_END_OF_FILE) {
				checkStatus(response, "READ BINARY " + Integer.toHexString(efid));
			}
			byte[] data = response.getData();
			content.write(data, 0, data.length);
			if (data.length < CHUNK) {
				break;
			}
		}
		return content.toByteArray();
	}

	private static void checkStatus(ResponseAPDU response, String command) throws CardException {
		if (response.getSW() != SW_OK) {
			throw new CardException(command + ": " + Integer.toHexString(response.getSW()));
		}
	}

	private static CitizenData parseAbi(byte[] data) throws Asn1Exception {
		CitizenData abi = new CitizenData();
		Asn1Reader reader = new Asn1Reader(data);
		// Each element is consumed by peeking at its tag and then reading it. A tag without a case
		// falls to default and is dropped, and a repeated field keeps its last value.
		while (reader.hasMore()) {
			int tag = reader.peekTag();
			String value = new String(reader.readTagged(tag), UTF8);
			switch (FieldTag.fromTag(tag)) {
			case CUI:
				abi.setCui(value);
				break;
			case DigitoVerificacion:
				abi.setDigitoVerificacion(value);
				break;
			case PrimerApellido:
				abi.setPrimerApellido(value);
				break;
			case SegundoApellido:
				abi.setSegundoApellido(value);
				break;
			case Nombres:
				abi.setNombres(value);
				break;
			case Genero:
				abi.setGenero(value);
				break;
			case Ubigeo:
				abi.setUbigeo(value);
				break;
			case GrupoVotacion:
				abi.setGrupoVotacion(value);
				break;
			case FechaCaducidad:
				abi.setFechaCaducidad(value);
				break;
			default:
				break;
			}
		}
		return abi;
	}

	private static MrzData parseMrz(byte[] data) throws Asn1Exception {
		MrzData mrz = new MrzData();
		Asn1Reader reader = new Asn1Reader(data);
		while (reader.hasMore()) {
			int tag = reader.peekTag();
			String value = new String(reader.readTagged(tag), UTF8);
			// Only the MrzType3 element is kept; other elements are read past and ignored.
			if (MrzTag.fromTag(tag) == MrzTag.MrzType3) {
				mrz.setMrzType3(value);
			}
		}
		return mrz;
	}
}
