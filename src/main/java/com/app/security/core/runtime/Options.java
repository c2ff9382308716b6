package com.app.security.core.runtime;

// Options of the runtime checks, mapped by EnumMapper.
public final class Options {
    public enum Type {
        DEFAULT
    }

    public enum Level {
        LOW, MEDIUM, HIGH
    }
}
