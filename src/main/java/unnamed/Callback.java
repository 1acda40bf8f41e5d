/*
 * Receives a source GameObject plus an integer type through handle.
 */
package unnamed;

public interface Callback 
{
	public void handle(GameObject source, int type);
}
