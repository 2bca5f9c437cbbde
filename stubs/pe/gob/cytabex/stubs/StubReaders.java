/*
 * Stand-in for a PC/SC smart-card service and its readers, each empty or holding one card. A card
 * is a folder with one file per elementary file, named by its identifier in hex (0101, 0201...),
 * and answers SELECT by file identifier and READ BINARY like an ISO 7816-4 card.
 *
 * Setting, read at each listing: system property stubs.readers, a comma-separated list with one
 * entry per reader: a card folder, or "-" for an empty reader. Unset or empty: no readers.
 */
package pe.gob.cytabex.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

public class StubReaders {

	public static final String READERS = "stubs.readers";

	public static class Factory extends TerminalFactorySpi {
		public Factory(Object params) {
		}

		@Override
		protected CardTerminals engineTerminals() {
			return new Terminals();
		}
	}

	static class Terminals extends CardTerminals {
		@Override
		public List<CardTerminal> list(State state) throws CardException {
			List<CardTerminal> readers = new ArrayList<CardTerminal>();
			String setting = System.getProperty(READERS, "").trim();
			if (setting.isEmpty()) {
				return readers;
			}
			for (String entry : setting.split(",")) {
				Terminal reader = new Terminal("Lector " + (readers.size() + 1),
						"-".equals(entry.trim()) ? null : new File(entry.trim()));
				if (state == State.ALL || (state == State.CARD_PRESENT) == reader.isCardPresent()) {
					readers.add(reader);
				}
			}
			return readers;
		}

		/**
		 * Throws UnsupportedOperationException, where a javax.smartcardio CardTerminals waits up
		 * to the timeout for a reader to change state.
		 */
		@Override
		public boolean waitForChange(long timeout) {
			throw new UnsupportedOperationException();
		}
	}

	static class Terminal extends CardTerminal {
		final String name;
		final File cardFolder;

		Terminal(String name, File cardFolder) {
			this.name = name;
			this.cardFolder = cardFolder;
		}

		@Override
		public String getName() {
			return name;
		}

		/**
		 * The protocol asked for is ignored and each call returns a new card over the folder,
		 * where javax.smartcardio returns the same Card for a repeated connect with the same
		 * protocol.
		 */
		@Override
		public Card connect(String protocol) throws CardException {
			if (!isCardPresent()) {
				throw new CardException("no card in " + name);
			}
			return new StubCard(cardFolder);
		}

		@Override
		public boolean isCardPresent() {
			return cardFolder != null;
		}

		@Override
		public boolean waitForCardPresent(long timeout) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean waitForCardAbsent(long timeout) {
			throw new UnsupportedOperationException();
		}
	}

	static class StubCard extends Card {
		final Channel channel;

		StubCard(File folder) {
			channel = new Channel(this, folder);
		}

		/**
		 * Every card reports this same fixed ATR and the protocol T=1.
		 */
		@Override
		public ATR getATR() {
			return new ATR(new byte[] { 0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01 });
		}

		@Override
		public String getProtocol() {
			return "T=1";
		}

		@Override
		public CardChannel getBasicChannel() {
			return channel;
		}

		@Override
		public CardChannel openLogicalChannel() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Exclusive access throws UnsupportedOperationException here, where a javax.smartcardio
		 * Card grants it.
		 */
		@Override
		public void beginExclusive() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void endExclusive() {
			throw new UnsupportedOperationException();
		}

		@Override
		public byte[] transmitControlCommand(int controlCode, byte[] command) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Does nothing, so the card stays usable, unlike javax.smartcardio, where later calls on a
		 * disconnected Card throw IllegalStateException.
		 */
		@Override
		public void disconnect(boolean reset) {
		}
	}

	static class Channel extends CardChannel {
		static final int OK = 0x9000, FILE_NOT_FOUND = 0x6A82, WRONG_OFFSET = 0x6B00,
				NO_CURRENT_EF = 0x6986, UNKNOWN_INSTRUCTION = 0x6D00;

		final Card card;
		final File folder;
		byte[] selected;

		Channel(Card card, File folder) {
			this.card = card;
			this.folder = folder;
		}

		@Override
		public Card getCard() {
			return card;
		}

		@Override
		public int getChannelNumber() {
			return 0;
		}

		@Override
		public ResponseAPDU transmit(CommandAPDU command) throws CardException {
			switch (command.getINS()) {
			case 0xA4:
				byte[] fid = command.getData();
				File file = new File(folder, String.format("%02X%02X", fid[0], fid[1]));
				if (!file.isFile()) {
					return status(new byte[0], FILE_NOT_FOUND);
				}
				try {
					selected = Files.readAllBytes(file.toPath());
				} catch (IOException ex) {
					throw new CardException(ex);
				}
				return status(new byte[0], OK);
			case 0xB0:
				if (selected == null) {
					return status(new byte[0], NO_CURRENT_EF);
				}
				int offset = (command.getP1() << 8) | command.getP2();
				if (offset >= selected.length) {
					return status(new byte[0], WRONG_OFFSET);
				}
				int end = Math.min(selected.length, offset + command.getNe());
				return status(Arrays.copyOfRange(selected, offset, end), OK);
			default:
				return status(new byte[0], UNKNOWN_INSTRUCTION);
			}
		}

		private static ResponseAPDU status(byte[] data, int sw) {
			byte[] response = Arrays.copyOf(data, data.length + 2);
			response[data.length] = (byte) (sw >> 8);
			response[data.length + 1] = (byte) sw;
			return new ResponseAPDU(response);
		}

		@Override
		public int transmit(ByteBuffer command, ByteBuffer response) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Throws UnsupportedOperationException, where javax.smartcardio throws
		 * IllegalStateException when asked to close the basic channel, which this is.
		 */
		@Override
		public void close() {
			throw new UnsupportedOperationException();
		}
	}
}
