package com.calnoria.services.model.issue;

import com.calnoria.services.model.article.deserializers.IssueSectionItemTypeDeserializer;
import com.calnoria.services.model.article.serializers.IssueSectionItemTypeSerializer;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Kind of a section entry, read from and written as its type code.
 */
@JsonDeserialize(using = IssueSectionItemTypeDeserializer.class)
@JsonSerialize(using = IssueSectionItemTypeSerializer.class)
public enum IssueSectionItemType {

    ARTICLE("article");

    private final String type;

    IssueSectionItemType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
