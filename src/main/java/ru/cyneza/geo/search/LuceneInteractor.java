/*
 * Searches an on-disk Lucene index. Each public finder builds sub-queries with roots, prefix or
 * term. search requires all of them, filters on the document type and returns the stored ids of
 * the hits, best first. The DirectoryReader opens on the first search and is shared. getReader is
 * synchronized and, with updates on, swaps in a newer reader when the index changed. A blank
 * argument makes a null sub-query that is skipped, and a search with no sub-query left returns an
 * empty list.
 */
package ru.cyneza.geo.search;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.ru.RussianAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Searches the Lucene index of organizations, buildings and streets and returns the ids of the
 * documents found, best first. Each document has the fields below; {@link #FIELD_NAME},
 * {@link #FIELD_KEYWORDS} and {@link #FIELD_STREET} are analysed with the {@link RussianAnalyzer}
 * (word roots), {@link #FIELD_ADDRESS} holds the lowercased words of the address, the other fields
 * are single lowercased terms.
 */
public class LuceneInteractor {

    private static final Logger logger = LoggerFactory.getLogger(LuceneInteractor.class);

    /** "organization", "building" or "street". */
    public static final String FIELD_TYPE = "type";
    /** The entity id, stored. */
    public static final String FIELD_ID = "id";
    /**
     * Matched through roots(), which analyses the search text with the same RussianAnalyzer, so
     * word forms reduce to the indexed roots.
     */
    public static final String FIELD_NAME = "name";
    /** The whole name, lowercased. */
    public static final String FIELD_FULL_NAME = "fullname";
    public static final String FIELD_KEYWORDS = "keywords";
    /** Street of an organization's address. */
    public static final String FIELD_STREET = "street";
    /** Building number of an organization's address, lowercased. */
    public static final String FIELD_BUILDING = "building";
    /** Each contact value (phone, e-mail, site) of an organization, lowercased. */
    public static final String FIELD_CONTACT = "contact";
    /** Address of a building, "street number", lowercased. */
    public static final String FIELD_FULL_ADDRESS = "fulladdress";
    /**
     * One lowercased term per address word, matched by a prefix for each typed word.
     */
    public static final String FIELD_ADDRESS = "address";

    public static final String TYPE_ORGANIZATION = "organization";
    public static final String TYPE_BUILDING = "building";
    public static final String TYPE_STREET = "street";

    /**
     * Upper bound on hits per search; further matches are dropped.
     */
    private static final int MAX_RESULTS = 10000;

    /**
     * Filesystem path of the index; when null, every search fails in getReader.
     */
    private final String indexPath;
    /**
     * One analyzer shared by all roots() calls; root terms match only if the index was built with
     * the same analysis.
     */
    private final Analyzer analyzer = new RussianAnalyzer();
    /**
     * Defaults to true, so by default each search checks the index for changes.
     */
    private boolean indexUpdate = true;
    /**
     * Opened by the first getReader call and replaced there when the index changes; only touched
     * under the getReader lock.
     */
    private DirectoryReader reader;

    public LuceneInteractor(String indexPath) {
        this.indexPath = indexPath;
    }

    /**
     * When true (the default) every search first reopens the index if it was changed; when false
     * the index is read as it was at the first search.
     */
    public void setIndexUpdate(boolean indexUpdate) {
        this.indexUpdate = indexUpdate;
    }

    /**
     * Every root of the pattern must appear in the name, e.g. a two-word pattern needs both roots.
     */
    public List<Long> findOrganizationByNameRoot(String pattern) {
        return search(TYPE_ORGANIZATION, roots(FIELD_NAME, pattern));
    }

    /**
     * Prefix of the whole lowercased name, so the text must match from its first character, spaces
     * included.
     */
    public List<Long> findOrganizationByNameStartWith(String startsWith) {
        return search(TYPE_ORGANIZATION, prefix(FIELD_FULL_NAME, startsWith));
    }

    public List<Long> findOrganizationByKeywordRoot(String keyword) {
        return search(TYPE_ORGANIZATION, roots(FIELD_KEYWORDS, keyword));
    }

    /**
     * Exact match on one lowercased contact value; part of a phone number does not match.
     */
    public List<Long> findOrganizationByContact(String contact) {
        return search(TYPE_ORGANIZATION, term(FIELD_CONTACT, contact));
    }

    /**
     * Organizations with the roots of all the keywords, at the position {street, building}; a
     * blank part of the position is not looked at.
     */
    public List<Long> findOraganizationByKeywordRootAndPosition(String[] keywords, String[] position) {
        List<Query> queries = new ArrayList<Query>();
        // Keywords are joined and analysed together, so every root of every keyword is required;
        // an empty array joins to an empty string, which roots treats as blank.
        queries.add(roots(FIELD_KEYWORDS, StringUtils.join(keywords, " ")));
        // A position of fewer than two entries leaves the missing parts null, and their clauses
        // are dropped; e.g. a one-entry position searches by street only.
        queries.add(roots(FIELD_STREET, position.length > 0 ? position[0] : null));
        queries.add(term(FIELD_BUILDING, position.length > 1 ? position[1] : null));
        return search(TYPE_ORGANIZATION, queries.toArray(new Query[queries.size()]));
    }

    /**
     * Organizations that match every non-blank argument: street (roots), house number, name
     * (roots) and phone.
     */
    public List<Long> getAdvanced(String street, String hhold, String orgName, String phone) {
        // All four sub-queries are required together; a blank argument drops its clause, and four
        // blanks give an empty list.
        return search(TYPE_ORGANIZATION, roots(FIELD_STREET, street), term(FIELD_BUILDING, hhold),
                roots(FIELD_NAME, orgName), term(FIELD_CONTACT, phone));
    }

    /**
     * Buildings whose whole address starts with the text, e.g. "ленина 1" finds "ленина 12".
     */
    public List<Long> findsBuildingsByAddressStartWith(String address) {
        // Runs of whitespace collapse to one space, so typed text lines up with the single-spaced
        // "street number" form; null stays null and gives no results.
        return search(TYPE_BUILDING, prefix(FIELD_FULL_ADDRESS, address == null ? null : address.trim().replaceAll("\\s+", " ")));
    }

    /**
     * Buildings each of whose address words begins with one of the words of the text, in any
     * order, e.g. "12 лен" finds "ленина 12".
     */
    public List<Long> findsBuildingsByAddressStartWithEx(String address) {
        List<Query> queries = new ArrayList<Query>();
        if (StringUtils.isNotBlank(address)) {
            // Splits on spaces and commas, each word a required prefix of some address term; a
            // leading comma yields an empty first word, which prefix turns into null and search
            // skips.
            for (String word : address.trim().split("[\\s,]+")) {
                queries.add(prefix(FIELD_ADDRESS, word));
            }
        }
        // A null or blank address gives no queries and so an empty list.
        return search(TYPE_BUILDING, queries.toArray(new Query[queries.size()]));
    }

    public List<Long> findStreetsByNameStartWith(String name) {
        return search(TYPE_STREET, prefix(FIELD_FULL_NAME, name));
    }

    /**
     * Ids of the documents of the type that match all the queries given; none matches when every
     * query is null (a blank argument).
     */
    private List<Long> search(String type, Query... queries) {
        List<Long> result = new ArrayList<Long>();
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        boolean any = false;
        // Null sub-queries from blank arguments are skipped; the rest are all required.
        for (Query query : queries) {
            if (query != null) {
                builder.add(query, Occur.MUST);
                any = true;
            }
        }
        // Without this check the query would hold only the type filter and return every document
        // of the type.
        if (!any) {
            return result;
        }
        // FILTER limits hits to the type without adding to the score, so ranking comes from the
        // MUST clauses alone.
        builder.add(new TermQuery(new Term(FIELD_TYPE, type)), Occur.FILTER);
        try {
            // A new searcher per call over the shared reader.
            IndexSearcher searcher = new IndexSearcher(getReader());
            for (ScoreDoc scoreDoc : searcher.search(builder.build(), MAX_RESULTS).scoreDocs) {
                Document document = searcher.doc(scoreDoc.doc);
                // Ids come from the stored id field; a document without it makes
                // Long.valueOf(null) throw NumberFormatException.
                result.add(Long.valueOf(document.get(FIELD_ID)));
            }
        } catch (IOException e) {
            // IO failures are rethrown unchecked with the index path, so callers need not handle
            // IOException.
            throw new IllegalStateException("Can't search the index " + indexPath, e);
        }
        return result;
    }

    /**
     * Synchronized so concurrent first searches open one reader and no two calls swap it at once.
     */
    private synchronized DirectoryReader getReader() throws IOException {
        if (indexPath == null) {
            throw new IllegalStateException("The index path (paths.index) is not set");
        }
        if (reader == null) {
            logger.info("Opening index {}", indexPath);
            reader = DirectoryReader.open(FSDirectory.open(Paths.get(indexPath)));
        } else if (indexUpdate) {
            // openIfChanged returns null when nothing changed; otherwise the old reader is closed
            // to release its files and the new one is kept.
            DirectoryReader changed = DirectoryReader.openIfChanged(reader);
            if (changed != null) {
                reader.close();
                reader = changed;
            }
        }
        return reader;
    }

    /**
     * All the word roots of the text in the field, or null for a text without words.
     */
    private Query roots(String field, String text) {
        // Blank text gives null, so the caller's clause is dropped.
        if (StringUtils.isBlank(text)) {
            return null;
        }
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        boolean any = false;
        // try-with-resources closes the stream; reset before the token loop and end after it
        // follow the TokenStream contract.
        try (TokenStream stream = analyzer.tokenStream(field, text)) {
            CharTermAttribute termAttribute = stream.addAttribute(CharTermAttribute.class);
            stream.reset();
            while (stream.incrementToken()) {
                // Each root is a required term, e.g. text that analyses to two roots matches only
                // documents holding both.
                builder.add(new TermQuery(new Term(field, termAttribute.toString())), Occur.MUST);
                any = true;
            }
            stream.end();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Text with no tokens after analysis, such as only stop words or punctuation, gives null,
        // so that clause stays out of the search.
        return any ? builder.build() : null;
    }

    private static Query prefix(String field, String text) {
        // Trimmed and lowercased with Locale.ROOT, so results do not depend on the default locale;
        // the text is not analysed, so it must match the start of an indexed term literally.
        return StringUtils.isBlank(text) ? null : new PrefixQuery(new Term(field, text.trim().toLowerCase(Locale.ROOT)));
    }

    private static Query term(String field, String text) {
        // Exact match on the trimmed, lowercased text, not analysed; the whole indexed term must
        // equal it.
        return StringUtils.isBlank(text) ? null : new TermQuery(new Term(field, text.trim().toLowerCase(Locale.ROOT)));
    }
}
