package unnamed;

import java.io.IOException;

/**
 * Hands loaded document data to the callback as a Route.
 */
final class DocumentDataHandler implements Listener {
	private final Geometry client;
	private final ViewHandler callback;
	private final String docName;

	DocumentDataHandler(Geometry client, String docName, ViewHandler callback) {
		this.client = client;
		this.docName = docName;
		this.callback = callback;
	}

	public final void event(Object event, Object localId, Object remoteId, Object arg) {
		// arg is the loaded document data
		Route route = new Route(client.baseUrl, docName, client.epsilon, (byte[])arg);
		callback.handle(route);
	}

	public final void error(Object event, Object localId, Object remoteId, String message) {
		// Load errors reach the callback as an IOException.
		callback.onError(new IOException(message));
	}
}
