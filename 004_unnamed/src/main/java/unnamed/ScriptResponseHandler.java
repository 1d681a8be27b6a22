package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a document name from a response stream and loads that document.
 */
public final class ScriptResponseHandler implements Listener {
	private final ViewHandler callback;
	private final Geometry client;

	public ScriptResponseHandler(Geometry client, ViewHandler callback) {
		this.client = client;
		this.callback = callback;
	}

	public final void event(Object event, Object localId, Object remoteId, Object arg) {
		// arg is the response stream
		InputStream mapInput = (InputStream)arg;
		try {
			// The response is UTF-8 text. Its first line is the document name.
			LineReader reader = new LineReader(new InputStreamReader(mapInput, "UTF-8"));
			try {
				String documentName = reader.readLine();
				// After the error marker, the third line holds the message. It is thrown so the
				// catch below reports it.
				if ("!ERROR!".equals(documentName)) {
					// skip one line, the next one holds the error text
					reader.readLine();
					String error = reader.readLine();
					throw new AppException(error);
				}
				DocumentDataHandler onSuccess = new DocumentDataHandler(client, documentName, callback);
				String req = Route.buildUrl(client.baseUrl, documentName, -1);
				DataLoader2.getInstance().loadUncached(req, null, false, onSuccess, null);
			} finally {
				// The stream is closed whether or not the load request was issued.
				reader.reader.close();
			}
		} catch (Exception ex) {
			// Any failure, including a non-stream arg, reaches the callback.
			callback.onError(ex);
		}
	}

	public final void error(Object event, Object localId, Object remoteId, String message) {
		callback.onError(new AppException(message));
	}
}
