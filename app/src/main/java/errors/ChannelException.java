package errors;

/** A native frame the card refused or did not answer. */
public class ChannelException extends RuntimeException {
    public ChannelException(String message) {
        super(message);
    }
}
