/*
 * An immutable set of options built through Builder. Each setter returns the builder for chaining,
 * and build copies the builder's fields, so later changes to the builder do not affect a config
 * already built.
 */
package logger;

/**
 * How {@link LogAdapter} prints: the default tag, whether the thread name is shown, and how many caller frames
 * (after skipping methodOffset frames) follow each message.
 */
public class LogConfig {
    /**
     * Package-private, so LogAdapter reads these fields directly.
     */
    final boolean showThread;
    final int methodCount;
    final int methodOffset;
    final String tag;

    private LogConfig(Builder builder) {
        showThread = builder.showThread;
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        tag = builder.tag;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean showThread;
        /**
         * Defaults to 0, so no stack frames are printed unless it is set.
         */
        private int methodCount;
        private int methodOffset;
        /**
         * The default tag when none is set; LogAdapter uses it for any priority without its own
         * tag.
         */
        private String tag = "LOG";

        public Builder setShowThread(boolean showThread) {
            this.showThread = showThread;
            return this;
        }

        public Builder setMethodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Builder setMethodOffset(int methodOffset) {
            this.methodOffset = methodOffset;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
