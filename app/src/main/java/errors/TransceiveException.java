package errors;

/** A command that did not reach the tag or that the tag refused (NAK). */
public class TransceiveException extends RuntimeException {
    public TransceiveException(String message) {
        super(message);
    }
}
