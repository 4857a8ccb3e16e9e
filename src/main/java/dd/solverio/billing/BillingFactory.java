/*
 * Central point for billing: getStore() returns a single static store instance, and the file also
 * holds the types that stores and their callers share. BillingException carries errors,
 * BillingType and Status are the values stored with a purchase, and CheckCallback and
 * ProductCallback are the interfaces through which asynchronous checks answer.
 */
package dd.solverio.billing;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;

public class BillingFactory {

    /**
     * Created when the class loads, so every getStore() call returns this same
     * DefaultBillingStore.
     */
    private static BaseBillingStore store = new DefaultBillingStore();

    public static BaseBillingStore getStore() {
        return store;
    }

    /**
     * Either carries an error code and a message, or wraps a throwable with code -1 and then hands
     * message, stack trace, toString and cause over to it.
     */
    public static class BillingException extends Exception {

        private int errorCode;
        private Throwable exception = null;
        private String errorMessage = null;

        public BillingException(final int errorCode, String message) {
            this.errorCode = errorCode;
            this.exception = null;
            this.errorMessage = message;
        }

        public BillingException(Throwable exception) {
            this.errorCode = -1;
            this.exception = exception;
        }

        @Override
        public String getMessage() {
            // Examples: new BillingException(5, "busy") reads "BillingException[5] busy", and
            // wrapping an exception whose message is "timeout" reads "BillingException[-1]
            // timeout".
            final String message = exception != null ? exception.getMessage() : (errorMessage != null ? errorMessage : "exception is null");
            return "BillingException[" + errorCode + "] " + message;
        }

        @Override
        public String getLocalizedMessage() {
            final String message = exception != null ? exception.getLocalizedMessage() : (errorMessage != null ? errorMessage : "exception is null");
            return "BillingException[" + errorCode + "] " + message;
        }

        @Override
        public StackTraceElement[] getStackTrace() {
            return exception != null ? exception.getStackTrace() : super.getStackTrace();
        }

        @Override
        public void printStackTrace() {
            if (exception != null) {
                exception.printStackTrace();
            } else {
                super.printStackTrace();
            }
        }

        @Override
        public void printStackTrace(final PrintStream err) {
            if (exception != null) {
                exception.printStackTrace(err);
            } else {
                super.printStackTrace(err);
            }
        }

        @Override
        public void printStackTrace(final PrintWriter err) {
            if (exception != null) {
                exception.printStackTrace(err);
            } else {
                super.printStackTrace(err);
            }
        }

        @Override
        public String toString() {
            return exception != null ? exception.toString() : super.toString();
        }

        @Override
        public Throwable getCause() {
            // When wrapping, this returns the wrapped exception's own cause, not the wrapped
            // exception itself.
            return exception != null ? exception.getCause() : super.getCause();
        }
    }

    public enum BillingType {
        FREE(0),
        UNLIMITED(2),
        /**
         * billingStat values do not follow declaration order: UNLIMITED has ordinal 1 but
         * billingStat 2, so ordinal() cannot stand in for billingStat.
         */
        SUBSCRIBE_AUTO_RENUWING(1),
        PROMOTION(3),
        SUBSCRIBE_ONE(4),
        ;

        private int billingStat;

        BillingType(final int billingStat) {
            this.billingStat = billingStat;
        }

        public boolean isPaid() {
            return this != FREE;
        }

        /**
         * Matches the constant name exactly, letter case included, and returns null for a null or
         * unknown name.
         */
        public static BillingType fromName(final String name) {
            for (BillingType type : BillingType.values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * remoteSubscribe compares the server's orderStatus string with VALID.name(), so renaming a
     * constant changes what counts as valid.
     */
    public enum Status {
        VALID,
        EXPIRED,
        INVALID,
    }

    public interface CheckCallback {
        void onResult(final boolean paid);

        void onError(final BillingException err);
    }

    public interface ProductCallback {
        void onResult(final boolean paid, final List<String> ownedProductIds);

        void onError(final BillingException err);
    }
}
