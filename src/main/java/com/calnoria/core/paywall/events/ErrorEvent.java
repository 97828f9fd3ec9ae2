package com.calnoria.core.paywall.events;

/**
 * Error payload whose code is always OTHER, since that is the only enum value.
 */
public class ErrorEvent {

    private Code code = Code.OTHER;
    private String description = "";

    public ErrorEvent(String description) {
        this.description = description;
    }

    /**
     * The description is inserted without escaping, so a single quote in it yields malformed
     * output.
     */
    public String toJson() {
        return String.format("{'error': {'code': '%s', 'description':'%s'}}", code.name().toUpperCase(), description);
    }

    public enum Code {
        OTHER
    }
}
