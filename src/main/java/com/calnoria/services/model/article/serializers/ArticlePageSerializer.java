/*
 * Writes an ArticlePage by parsing its stored page text back into a JSON tree and emitting that
 * tree. The output is therefore the object kept during deserialization, not a field-by-field
 * rendering of the page.
 */
package com.calnoria.services.model.article.serializers;

import com.calnoria.services.model.article.ArticlePage;
import com.calnoria.services.utils.JsonHelper;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializerProvider;

public class ArticlePageSerializer extends JsonSerializer<ArticlePage> {
    @Override
    public void serialize(ArticlePage articlePage, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
        ObjectMapper mapper = JsonHelper.getObjectMapper();
        // Parsing the text first makes the output a nested JSON object, not a quoted string.
        JsonNode node = mapper.readTree(articlePage.getJavaScriptPage());
        jsonGenerator.writeObject(node);
    }
}
