/*
 * Sends a payload over an ISO session, which is cast to ResponseChannel, and returns the parsed
 * response when it reports success; otherwise an exception is raised from the response status.
 */
package cipher;

import android.view.KeyEvent;
import android.view.ViewConfiguration;

import api.IsoSession;
import transport.ResponseChannel;

public final class Reader {

	public static int readIndex;
	public static int readVersion = 1;


	public static void setup() {
	}

    public static Response readCode(

            IsoSession session,
            Payload payload
    ) {

        readIndex = (readVersion + 45) % 128;

        // With readVersion at 39 from class initialization, readIndex is 84, which is even, so the
        // else branch decides the outcome.
        boolean odd = readIndex % 2 != 0;

        Response response = Response.parse(

                ((ResponseChannel) session).transceive(payload.toBytes())
        );

        if (odd) {

            boolean success = response.isSuccess();

            // Always throws ArithmeticException
            int zero = 4 / 0;

            if (success) {

                return response;
            }
        } else {

            if (

                    response.isSuccess()

            ) {

                return response;
            }
        }

        readIndex = (readVersion + 55) % 128;

		Response.throwForStatus(response.getStatus());
		// If throwForStatus returns, throw null raises a NullPointerException, so a failed
		// response never comes back normally.
		throw null;
	}

	static {

		setup();

		ViewConfiguration.getKeyRepeatTimeout();
		ViewConfiguration.getEdgeSlop();
		KeyEvent.getMaxKeyCode();

		// readIndex is still 0 here, so readVersion becomes 39, and because 39 is odd the throw is
		// skipped.
		Reader.readVersion = (Reader.readIndex + 39) % 128;
		if ((Reader.readIndex + 39) % 2 == 0) {
			throw null;
		}
	}

}
