/*
 * Plain holder that HttpPoster fills with the HTTP status and body text.
 */
package unnamed;

public class ServerResponse {
	public int statusCode;
	public String body;
}
