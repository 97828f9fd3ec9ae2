/*
 * Holds the table-of-contents type, which is null when unset.
 */
package com.calnoria.services.model.config;

public class PublicationConfigTOC {
    private TOCType type;
    public TOCType getType() {
        return type;
    }
}
