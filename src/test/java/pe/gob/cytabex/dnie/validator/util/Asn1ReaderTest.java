/*
 * Checks Asn1Reader against hand-built BER-TLV bytes: one-byte and two-byte tags with short and
 * 0x81 long-form lengths, an unchanged read position after each read that throws Asn1Exception,
 * and constructed elements that must be read to their end before leaving them. The helper bytes()
 * casts ints to bytes, so values above 0x7F are written as they look. The position is checked
 * through toString, which puts the byte at the read position in parentheses, or "()" at the end.
 */
package pe.gob.cytabex.dnie.validator.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class Asn1ReaderTest {

	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}

	@Test
	public void readsShortLongAndTwoByteTags() throws Exception {
		// Layout: 60 01 41 (3 bytes), then 04 81 C8, an OCTET STRING with long-form length 0xC8 =
		// 200, its 200 zero bytes, and at 3 + 3 + 200 = 206 the tag 5F 1F with length 01 and value
		// 42.
		byte[] data = new byte[3 + 3 + 200 + 4];
		System.arraycopy(bytes(0x60, 0x01, 0x41, 0x04, 0x81, 0xC8), 0, data, 0, 6);
		System.arraycopy(bytes(0x5F, 0x1F, 0x01, 0x42), 0, data, 206, 4);
		Asn1Reader reader = new Asn1Reader(data);

		assertEquals(0x60, reader.peekTag());
		assertArrayEquals(bytes(0x41), reader.readTagged(0x60));
		assertEquals(200, reader.readOctetString().length);
		// The two-byte tag 5F 1F is reported as 0x1F, the number after the 5F lead byte, and
		// readTagged expects the same form.
		assertEquals(0x1F, reader.peekTag());
		assertArrayEquals(bytes(0x42), reader.readTagged(0x1F));
		assertFalse(reader.hasMore());
	}

	@Test
	public void failedReadsLeaveThePositionUnchanged() throws Exception {
		// 04 05 announces five content bytes but only two follow, so the OCTET STRING read fails;
		// the other two reads fail on the tag.
		Asn1Reader reader = new Asn1Reader(bytes(0x04, 0x05, 0x01, 0x02));
		try {
			reader.readTagged(0x02);
			fail("wrong tag");
		} catch (Asn1Exception expected) {
		}
		try {
			reader.readOctetString();
			fail("length past the end");
		} catch (Asn1Exception expected) {
		}
		try {
			reader.readRawTlvIfTag(0x30);
			fail("wrong tag");
		} catch (Asn1Exception expected) {
		}
		assertEquals("(04)050102", reader.toString());
	}

	@Test
	public void constructedElementsMustBeReadToTheirEnd() throws Exception {
		// A SEQUENCE of six content bytes (INTEGER 7, BOOLEAN FF), followed outside it by a NULL.
		Asn1Reader reader = new Asn1Reader(bytes(0x30, 0x06, 0x02, 0x01, 0x07, 0x01, 0x01, 0xFF, 0x05, 0x00));
		reader.enterSequence();
		assertArrayEquals(bytes(0x02, 0x01, 0x07), reader.readRawTlv());
		assertTrue(reader.hasMoreInConstructed());
		try {
			reader.leaveConstructed();
			fail("element not read to its end");
		} catch (Asn1Exception expected) {
		}
		assertArrayEquals(bytes(0xFF), reader.readTagged(Asn1Reader.TAG_BOOLEAN));
		assertFalse(reader.hasMoreInConstructed());
		reader.leaveConstructed();
		assertArrayEquals(new byte[0], reader.readTagged(Asn1Reader.TAG_NULL));
		assertEquals("30060201070101ff0500()", reader.toString());
	}
}
