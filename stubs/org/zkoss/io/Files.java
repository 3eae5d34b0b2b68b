/* Stand-in for ZK's Files: only the members this project calls. */
package org.zkoss.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Files {
	public static byte[] readAll(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) >= 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	public static void close(InputStream in) {
		try {
			in.close();
		} catch (IOException ex) { //ignore
		}
	}
}
