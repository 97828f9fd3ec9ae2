/*
 * Writes an IssueSectionItemType as its plain string code, the same value the matching
 * deserializer compares against.
 */
package com.calnoria.services.model.article.serializers;

import com.calnoria.services.model.issue.IssueSectionItemType;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class IssueSectionItemTypeSerializer extends JsonSerializer<IssueSectionItemType> {
    @Override
    public void serialize(IssueSectionItemType issueSectionItemType, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // Only a non-null type produces any output.
        if (issueSectionItemType != null)
            jsonGenerator.writeString(issueSectionItemType.getType());
    }
}
