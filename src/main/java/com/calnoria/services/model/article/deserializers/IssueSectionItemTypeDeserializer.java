/*
 * Maps a JSON string token to the IssueSectionItemType whose getType() equals it. Matching is
 * exact and case-sensitive, and constants are checked in declaration order. An unknown code logs a
 * warning and yields null instead of throwing.
 */
package com.calnoria.services.model.article.deserializers;

import android.util.Log;

import com.calnoria.services.model.issue.IssueSectionItemType;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class IssueSectionItemTypeDeserializer extends JsonDeserializer<IssueSectionItemType> {
    @Override
    public IssueSectionItemType deserialize(JsonParser jsonParser,
                                            DeserializationContext deserializationContext)
            throws IOException {
        String type = jsonParser.getText();

        // A linear scan over all constants: the first constant with an equal code wins, and text
        // that matches none falls through to the warning.
        for (IssueSectionItemType section : IssueSectionItemType.values()) {
            if (type.equals(section.getType()))
                return section;
        }

        Log.w(IssueSectionItemTypeDeserializer.class.getSimpleName(), "Invalid type code: " + type);

        return null;
    }
}
