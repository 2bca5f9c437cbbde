/*
 * Swaps System.out for an in-memory stream, runs HelloWorld.main and restores the stream in a
 * finally block. It expects exactly one line reading Hello World!.
 */
package pe.gob.cytabex.dnie;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HelloWorldTest {

	@Test
	public void mainPrintsItsLine() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			HelloWorld.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("Hello World!" + System.lineSeparator(), buffer.toString());
	}
}
