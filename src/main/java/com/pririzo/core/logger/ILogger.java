/*
 * Two-level logging interface; each call takes a format string and the arguments for it.
 */
package com.pririzo.core.logger;

/**
 * Logging facade: messages are formatted with String.format when arguments are given.
 */
public interface ILogger {
    void debug(String format, Object... args);

    void error(String format, Object... args);
}
