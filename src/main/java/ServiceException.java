/**
 * Captures a service protocol exception.
 */
public final class ServiceException
        extends Exception {
    // *************************************************************************
    // INIT

    /**
     * Constructs a new ServiceException.
     */
    public ServiceException() {
        super();
    }

    /**
     * Constructs a new ServiceException.
     * @param msg The message for the error
     */
    public ServiceException(String msg) {
        super(msg);
    }

    // *************************************************************************
    // EXTERNAL METHODS

    /**
     * Gets the detail included in the exception.
     * @return The detail
     */
    public final String getDetail() {
        String msg = getMessage();
        // The first four characters and the last character are dropped, e.g. "ERR?TIMEOUT!" gives
        // "TIMEOUT". A message shorter than five characters throws
        // StringIndexOutOfBoundsException.
        return msg.substring(4, msg.length() - 1);
    }

    /**
     * Determines if this is an ERR?BAD_ADDRESS error.
     * @return True if this is an ERR?BAD_ADDRESS error.
     */
    public final boolean isBadAddress() {
        // This is a prefix match, so longer codes with this prefix also match. The no-argument
        // constructor leaves the message null, and this call then throws NullPointerException.
        return getMessage().startsWith("ERR?BAD_ADDRESS");
    }

    /**
     * Determines if this is an MAP_MEMORY error.
     * @return True if this is an MAP_MEMORY error.
     */
    public final boolean isMapMemoryError() {
        return getMessage().startsWith("ERR?MAP_MEMORY");
    }

    /**
     * Determines if this is an MESSAGE_FOLLOWS error.
     * @return True if this is an MESSAGE_FOLLOWS error.
     */
    public final boolean isMessageFollows() {
        return getMessage().startsWith("ERR?MESSAGE_FOLLOWS");
    }
} //end of ServiceException()
