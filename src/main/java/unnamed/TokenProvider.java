/*
 * Contract for issuing a string token, checking one and clearing it.
 */
package unnamed;

public interface TokenProvider {

	String getToken();
	
	boolean checkToken(String token);
	
	void clear();
}
