/*
 * One page of an article format: its JavaScript page content and the assets it uses. Jackson reads
 * and writes this class only through ArticlePageDeserializer and ArticlePageSerializer, and not by
 * mapping its fields. The class has no constructor with arguments, so the two public setters are
 * the only way for outside code to fill these fields.
 */
package com.calnoria.services.model.article;

import com.calnoria.services.model.article.deserializers.ArticlePageDeserializer;
import com.calnoria.services.model.article.serializers.ArticlePageSerializer;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonDeserialize(using = ArticlePageDeserializer.class)
@JsonSerialize(using = ArticlePageSerializer.class)
public class ArticlePage {

    private String javaScriptPage;
    private ArticleFormatAssets articleFormatAssets;

    public String getJavaScriptPage() {
        return javaScriptPage;
    }

    public void setJavaScriptPage(String javaScriptPage) {
        this.javaScriptPage = javaScriptPage;
    }

    public void setArticleFormatAssets(ArticleFormatAssets articleFormatAssets) {
        this.articleFormatAssets = articleFormatAssets;
    }

    public ArticleFormatAssets getArticleFormatAssets() {
        return articleFormatAssets;
    }
}
