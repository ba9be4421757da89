package util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builds the client HttpHelper uses for https addresses: httpclient's default scheme registry,
 * whose https scheme verifies the server against the system's trusted certificates.
 */
public class SslClientFactory {

    public static HttpClient createHttpsClient() {
        return new DefaultHttpClient();
    }
}
