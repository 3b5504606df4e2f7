package unnamed;

/**
 * Exposes a count
 * 
 * 
 */
public interface CountProvider {

	/**
	 * Current count
	 * 
	 */
	public int getCount();
}
