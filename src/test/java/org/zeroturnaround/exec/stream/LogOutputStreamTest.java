/*
 * Checks that LogOutputStream passes each line to processLine without its separator, whether the
 * line ends in \r\n, \n or \r. It also checks that an unended tail is held until close, and that a
 * \r\n split over single-byte writes counts as one break.
 */
package org.zeroturnaround.exec.stream;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LogOutputStreamTest {

	private final List<String> lines = new ArrayList<String>();

	private final LogOutputStream stream = new LogOutputStream() {
		@Override
		protected void processLine(String line) {
			lines.add(line);
		}
	};

	@Test
	public void splitsLinesOnEachSeparatorKind() throws Exception {
		stream.write("uno\r\ndos\n\ntres\r\rcuatro".getBytes("US-ASCII"));
		// Here \n\n yields an empty line but \r\r does not, and cuatro stays held until close.
		assertEquals(Arrays.asList("uno", "dos", "", "tres"), lines);
		stream.close();
		assertEquals(Arrays.asList("uno", "dos", "", "tres", "cuatro"), lines);
	}

	@Test
	public void carriageReturnSkipHoldsAcrossWrites() {
		stream.write('a');
		stream.write('\r');
		stream.write('\n');
		stream.write(new byte[] { 'b', '\n' }, 0, 2);
		stream.flush();
		stream.flush();
		assertEquals(Arrays.asList("a", "b"), lines);
	}
}
