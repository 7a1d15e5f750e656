package at.privatra.sdk.token;

/**
 * Checked exception for key store and certificate failures. The two-argument form keeps the
 * underlying exception as the cause.
 */
class BCTokenSdkException extends Exception
{
    /**
     * Constructs a new {@code BCTokenSdkException} that includes the current stack trace.
     *
     * @param i_Message the detail message for this Exception.
     */
    public BCTokenSdkException(String i_Message)
    {
        super(i_Message);
    }

    /**
     * Constructs a new {@code BCTokenSdkException} with the current stack trace, the
     * specified detail message and the detail message of {@code
     * i_Throwable}.
     *
     * @param i_Message the detail message for this exception.
     * @param i_Throwable the cause of this exception.
     */
    public BCTokenSdkException(String i_Message, Throwable i_Throwable)
    {
        super(i_Message, i_Throwable);
    }
}
