/*
 * Turns a JSON object into an ArticlePage by reading the whole object as a tree, keeping its full
 * text on the page, and binding the value under "assets" into an ArticleFormatAssets with the
 * mapper from JsonHelper. ArticlePageSerializer writes that kept text back out, so a page
 * round-trips as the same JSON object.
 */
package com.calnoria.services.model.article.deserializers;

import com.calnoria.services.model.article.ArticleFormatAssets;
import com.calnoria.services.model.article.ArticlePage;
import com.calnoria.services.utils.JsonHelper;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.ObjectCodec;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.node.ObjectNode;

public class ArticlePageDeserializer extends JsonDeserializer<ArticlePage> {

    @Override
    public ArticlePage deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        ArticlePage page = new ArticlePage();
        ObjectCodec oc = jsonParser.getCodec();
        // The cast expects the current token to start a JSON object; readTree consumes that whole
        // object from the parser.
        ObjectNode node = (ObjectNode) oc.readTree(jsonParser);

        // The entire object is stored as text, not only the parts bound below.
        page.setJavaScriptPage(node.toString());

        // findValue searches nested objects too and returns the first "assets" field it finds.
        JsonNode assetsNode = node.findValue("assets");
        ArticleFormatAssets articleFormatAssets = JsonHelper.getObjectMapper()
                .readValue(assetsNode, ArticleFormatAssets.class);

        page.setArticleFormatAssets(articleFormatAssets);

        return page;
    }
}
