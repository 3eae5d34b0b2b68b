/* Stand-in for ZK's AuWriter: only the members this project calls. */
package org.zkoss.zk.au;

import java.io.IOException;
import java.util.Collection;

public interface AuWriter {
	void setCompress(boolean compress);
	AuWriter open(Object request, Object response) throws IOException;
	void close(Object request, Object response) throws IOException;
	Object complete() throws IOException;
	void resend(Object prevContent) throws IOException;
	void writeResponseId(int resId) throws IOException;
	void write(AuResponse response) throws IOException;
	void write(Collection<AuResponse> responses) throws IOException;
}
