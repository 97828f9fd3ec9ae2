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
     * The description is inserted with backslashes and quotes escaped, so quotes in it keep the
     * output well formed.
     */
    public String toJson() {
        String escaped = String.valueOf(description).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
        return String.format("{'error': {'code': '%s', 'description':'%s'}}", code.name().toUpperCase(), escaped);
    }

    public enum Code {
        OTHER
    }
}
