// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.fbreader.formats;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * Reads an EPUB: the XHTML files of its spine, in order, as plain text. Block elements (p, div,
 * headings, list items, table rows, line breaks ...) end a paragraph; other markup is dropped.
 * Every XHTML file that holds text gets one contents entry, titled by its first heading, else by
 * its title element, else by its file name, and pointing at its first paragraph.
 */
public final class EpubReader {
    private static final Pattern FULL_PATH = Pattern.compile("full-path\\s*=\\s*[\"']([^\"']+)[\"']");
    private static final Pattern ITEM = Pattern.compile("<(?:\\w+:)?item\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ITEMREF = Pattern.compile("<(?:\\w+:)?itemref\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
    private static final Pattern ENCODING = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");
    private static final Pattern DROPPED = Pattern.compile(
            "<!--.*?-->|<(script|style)\\b[^>]*>.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TITLE = Pattern.compile(
            "<title\\b[^>]*>(.*?)</title\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern HEAD = Pattern.compile(
            "<head\\b[^>]*>.*?</head\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern HEADING = Pattern.compile(
            "<h([1-6])\\b[^>]*>(.*?)</h\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern BLOCK = Pattern.compile(
            "</?(p|div|h[1-6]|li|ul|ol|dl|dt|dd|tr|table|blockquote|pre|section|article|header|footer|aside|body)\\b[^>]*>|<br\\b[^>]*>",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");
    private static final Pattern SPACES = Pattern.compile("\\s+");
    private static final Map<String, String> ENTITIES = new HashMap<String, String>();

    static {
        ENTITIES.put("amp", "&");
        ENTITIES.put("lt", "<");
        ENTITIES.put("gt", ">");
        ENTITIES.put("quot", "\"");
        ENTITIES.put("apos", "'");
        ENTITIES.put("nbsp", " ");
        ENTITIES.put("mdash", "\u2014");
        ENTITIES.put("ndash", "\u2013");
        ENTITIES.put("hellip", "\u2026");
        ENTITIES.put("lsquo", "\u2018");
        ENTITIES.put("rsquo", "\u2019");
        ENTITIES.put("ldquo", "\u201C");
        ENTITIES.put("rdquo", "\u201D");
        ENTITIES.put("middot", "\u00B7");
    }

    private EpubReader() {
    }

    /**
     * @return true when the file starts like a ZIP file
     */
    public static boolean isEpub(File file) throws IOException {
        final InputStream stream = new FileInputStream(file);
        try {
            final byte[] head = new byte[4];
            int read = 0;
            while (read < head.length) {
                final int count = stream.read(head, read, head.length - read);
                if (count == -1) {
                    return false;
                }
                read += count;
            }
            return head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } finally {
            stream.close();
        }
    }

    public static void read(File file, ZLTextModel model, TOCTree toc) throws IOException {
        final ZipFile zip = new ZipFile(file);
        try {
            final Matcher fullPath = FULL_PATH.matcher(readText(zip, "META-INF/container.xml"));
            if (!fullPath.find()) {
                throw new IOException("no package file in " + file);
            }
            final String opfPath = fullPath.group(1);
            final String opf = readText(zip, opfPath);
            final String opfFolder = opfPath.lastIndexOf('/') >= 0 ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";

            final Map<String, String> hrefs = new HashMap<String, String>();
            final Map<String, String> types = new HashMap<String, String>();
            final Matcher items = ITEM.matcher(opf);
            while (items.find()) {
                final Map<String, String> attributes = attributes(items.group(1));
                final String id = attributes.get("id");
                if (id != null && attributes.get("href") != null) {
                    hrefs.put(id, attributes.get("href"));
                    types.put(id, attributes.get("media-type"));
                }
            }
            final List<String> spine = new ArrayList<String>();
            final Matcher itemrefs = ITEMREF.matcher(opf);
            while (itemrefs.find()) {
                final String idref = attributes(itemrefs.group(1)).get("idref");
                if (idref != null && hrefs.containsKey(idref) && isXhtml(hrefs.get(idref), types.get(idref))) {
                    spine.add(resolve(opfFolder, hrefs.get(idref)));
                }
            }

            for (String path : spine) {
                if (zip.getEntry(path) == null) {
                    continue;
                }
                readDocument(readText(zip, path), path, model, toc);
            }
        } finally {
            zip.close();
        }
    }

    private static void readDocument(String xhtml, String path, ZLTextModel model, TOCTree toc) {
        String text = DROPPED.matcher(xhtml).replaceAll(" ");
        final Matcher titleMatcher = TITLE.matcher(text);
        String title = titleMatcher.find() ? plain(titleMatcher.group(1)) : "";
        text = HEAD.matcher(text).replaceAll(" ");
        final Matcher heading = HEADING.matcher(text);
        while (heading.find()) {
            final String headingText = plain(heading.group(2));
            if (headingText.length() > 0) {
                title = headingText;
                break;
            }
        }
        if (title.length() == 0) {
            final String name = path.substring(path.lastIndexOf('/') + 1);
            title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        }

        final int firstParagraph = model.getParagraphsNumber();
        for (String block : BLOCK.split(text)) {
            final String paragraph = plain(block);
            if (paragraph.length() > 0) {
                model.addParagraph(paragraph);
            }
        }
        if (model.getParagraphsNumber() > firstParagraph) {
            new TOCTree(toc, title, firstParagraph);
        }
    }

    /**
     * @return the text of a piece of markup: tags dropped, entities replaced, spaces joined
     */
    private static String plain(String markup) {
        final String text = TAG.matcher(markup).replaceAll("");
        final Matcher entity = ENTITY.matcher(text);
        final StringBuffer decoded = new StringBuffer();
        while (entity.find()) {
            entity.appendReplacement(decoded, Matcher.quoteReplacement(entity(entity.group(1))));
        }
        entity.appendTail(decoded);
        return SPACES.matcher(decoded).replaceAll(" ").trim();
    }

    private static String entity(String name) {
        if (name.startsWith("#")) {
            try {
                final int code = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X')
                        ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                return new String(Character.toChars(code));
            } catch (IllegalArgumentException e) {
                return "";
            }
        }
        final String value = ENTITIES.get(name);
        return value != null ? value : "&" + name + ";";
    }

    private static boolean isXhtml(String href, String mediaType) {
        if (mediaType != null) {
            return mediaType.contains("html");
        }
        final String name = href.toLowerCase(Locale.US);
        return name.endsWith(".xhtml") || name.endsWith(".html") || name.endsWith(".htm");
    }

    private static Map<String, String> attributes(String tagBody) {
        final Map<String, String> attributes = new HashMap<String, String>();
        final Matcher attribute = ATTRIBUTE.matcher(tagBody);
        while (attribute.find()) {
            attributes.put(attribute.group(1), attribute.group(2) != null ? attribute.group(2) : attribute.group(3));
        }
        return attributes;
    }

    /**
     * @return the ZIP entry name of an href given relative to a folder ("a/b/")
     */
    private static String resolve(String folder, String href) {
        String path = href;
        final int fragment = path.indexOf('#');
        if (fragment >= 0) {
            path = path.substring(0, fragment);
        }
        try {
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // The href is used as written.
        }
        final List<String> parts = new ArrayList<String>();
        for (String part : (folder + path).split("/")) {
            if (part.length() == 0 || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        final StringBuilder resolved = new StringBuilder();
        for (String part : parts) {
            if (resolved.length() > 0) {
                resolved.append('/');
            }
            resolved.append(part);
        }
        return resolved.toString();
    }

    private static String readText(ZipFile zip, String name) throws IOException {
        final ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("no " + name + " in " + zip.getName());
        }
        final InputStream stream = zip.getInputStream(entry);
        final byte[] bytes;
        try {
            bytes = TxtReader.readAll(stream);
        } finally {
            stream.close();
        }
        String charset = "UTF-8";
        final Matcher encoding = ENCODING.matcher(new String(bytes, 0, Math.min(bytes.length, 200), "ISO-8859-1"));
        if (encoding.find()) {
            charset = encoding.group(1);
        }
        String text;
        try {
            text = new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            text = new String(bytes, "UTF-8");
        }
        // A byte order mark is not text.
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }
}
