/*
 * Reads exactly len bytes through LayerDispatcher.readFully into a new buffer and loads them into
 * the given BitStream, turning short reads and IOExceptions into DataException.
 */
package unnamed;

import java.io.IOException;

public class ByteStreamReader implements ViewHandler {
	public void execute( BitStream stream, int len ) throws DataException {
		byte[] buffer = new byte[ len + 4 ];
		try {
			if ( LayerDispatcher.readFully( null, buffer, len ) != len ) {
				throw new DataException( "Error reading stream" );
			}
		}
		catch ( IOException e ) {
			throw new DataException( "Error reading stream" );
		}
		stream.load( buffer, 0, len );
	}

	ByteStreamReader() {
	}
}
