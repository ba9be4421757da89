package api;

/** A log sink; callers cast to the handler class they log through. */
public interface LogHandler {
    enum LogLevel {
        DEBUG, INFO, WARNING, ERROR
    }
}
