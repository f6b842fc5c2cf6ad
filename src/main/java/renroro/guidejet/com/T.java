/*
 * Loads the native zplay library when the class loads and declares one static native method.
 */
package renroro.guidejet.com;

public class T
{
	static { System.loadLibrary("zplay"); }

	public static native String g(int wordType, String key);
}
