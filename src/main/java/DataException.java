/**
 * A JSON answer that does not hold what was asked for.
 */
public final class DataException extends Exception
{
	/**
	 * Used both for malformed text and for a member that is missing or has the wrong type.
	 */
	public DataException(String msg)
	{
		super(msg);
	}
}
