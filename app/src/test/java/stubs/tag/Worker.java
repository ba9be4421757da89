package stubs.tag;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nfc.core.NfcException;

/**
 * Runs a tag job off the main thread, as the transports require, and hands back its result or its
 * exception.
 */
public final class Worker {
    public static <T> T call(Callable<T> job) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(job).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        } finally {
            executor.shutdown();
        }
    }

    /** The error code of the NfcException the job ends in; fails if it ends without one. */
    public static NfcException.ErrorCode failure(Callable<?> job) throws Exception {
        try {
            call(job);
        } catch (NfcException e) {
            return e.code;
        }
        throw new AssertionError("no NfcException");
    }
}
