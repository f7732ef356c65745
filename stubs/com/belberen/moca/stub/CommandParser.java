// Stand-in for the MOCA client library: parser of the MOCA command-language subset the terminal
// server sends (verb-noun words, where/and arguments, quoted strings with '' escaping, "..." strings,
// numbers, @references, [lists], like, catch(codes), | pipes, [ sql ] segments, a trailing ;).
package com.belberen.moca.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.belberen.moca.MocaException;

public final class CommandParser {
    /** Code raised for text that cannot be parsed (the stand-in's own choice). */
    public static final int SYNTAX_ERROR = 505;

    private CommandParser() {
    }

    /** A value reference to be resolved at run time (@name). */
    public static final class Ref {
        public final String name;

        Ref(String name) {
            this.name = name;
        }
    }

    /** One where-argument: name, operator ("=" or "like") and value (String, Long, Double, Ref, List). */
    public static final class Arg {
        public final String name;
        public final String op;
        public final Object value;

        public Arg(String name, String op, Object value) {
            this.name = name;
            this.op = op;
            this.value = value;
        }
    }

    /** One part of a pipeline: a verb-noun command or an SQL text. */
    public static final class Segment {
        public String verb;
        public String sql;
        public final Map<String, Arg> args = new LinkedHashMap<String, Arg>();
        public final List<Integer> catches = new ArrayList<Integer>();
    }

    /** Splits a command text into its piped segments. */
    public static List<Segment> parse(String text) throws MocaException {
        String t = text == null ? "" : text.trim();
        while (t.endsWith(";")) {
            t = t.substring(0, t.length() - 1).trim();
        }
        List<Segment> segments = new ArrayList<Segment>();
        for (String part : splitTopLevel(t)) {
            segments.add(parseSegment(part.trim()));
        }
        return segments;
    }

    /** Splits on | outside quotes and brackets. */
    private static List<String> splitTopLevel(String t) throws MocaException {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == '\'' || c == '"') {
                i = skipQuoted(t, i);
            } else if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            } else if (c == '|' && depth == 0) {
                parts.add(t.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(t.substring(start));
        return parts;
    }

    /** Returns the index of the closing quote of the literal starting at i ('' and "" are escapes). */
    private static int skipQuoted(String t, int i) throws MocaException {
        char q = t.charAt(i);
        for (int j = i + 1; j < t.length(); j++) {
            if (t.charAt(j) == q) {
                if (j + 1 < t.length() && t.charAt(j + 1) == q) {
                    j++;
                } else {
                    return j;
                }
            }
        }
        throw new MocaException(SYNTAX_ERROR, "Unterminated string in: " + t);
    }

    private static Segment parseSegment(String s) throws MocaException {
        if (s.isEmpty()) {
            throw new MocaException(SYNTAX_ERROR, "Empty command");
        }
        Segment seg = new Segment();
        Lexer lx;
        if (s.charAt(0) == '[') {
            int depth = 0;
            int end = -1;
            for (int i = 0; i < s.length() && end < 0; i++) {
                char c = s.charAt(i);
                if (c == '\'' || c == '"') {
                    i = skipQuoted(s, i);
                } else if (c == '[') {
                    depth++;
                } else if (c == ']' && --depth == 0) {
                    end = i;
                }
            }
            if (end < 0) {
                throw new MocaException(SYNTAX_ERROR, "Missing ] in: " + s);
            }
            seg.sql = s.substring(1, end).trim();
            lx = new Lexer(s.substring(end + 1));
        } else {
            lx = new Lexer(s);
            StringBuilder verb = new StringBuilder();
            while (lx.peekWord() && !lx.peekKeyword("where") && !lx.peekKeyword("catch")) {
                if (verb.length() > 0) {
                    verb.append(' ');
                }
                verb.append(lx.next().text.toLowerCase(Locale.ROOT));
            }
            if (verb.length() == 0) {
                throw new MocaException(SYNTAX_ERROR, "Missing command name: " + s);
            }
            seg.verb = verb.toString();
            if (lx.peekKeyword("where")) {
                lx.next();
                do {
                    parseArg(lx, seg);
                } while (lx.peekKeyword("and") && lx.next() != null);
            }
        }
        if (lx.peekKeyword("catch")) {
            lx.next();
            lx.expect('(');
            do {
                Tok code = lx.next();
                if (code == null || code.kind != 'N') {
                    throw new MocaException(SYNTAX_ERROR, "Bad catch list in: " + s);
                }
                seg.catches.add(Integer.valueOf(code.text));
            } while (lx.peekChar(',') && lx.next() != null);
            lx.expect(')');
        }
        if (!lx.atEnd()) {
            throw new MocaException(SYNTAX_ERROR, "Unexpected text [" + lx.rest() + "] in: " + s);
        }
        return seg;
    }

    private static void parseArg(Lexer lx, Segment seg) throws MocaException {
        Tok name = lx.next();
        if (name == null || name.kind != 'W') {
            throw new MocaException(SYNTAX_ERROR, "Argument name expected in: " + lx.src);
        }
        String op;
        if (lx.peekChar('=')) {
            lx.next();
            op = "=";
        } else if (lx.peekKeyword("like")) {
            lx.next();
            op = "like";
        } else {
            throw new MocaException(SYNTAX_ERROR, "= or like expected after " + name.text);
        }
        Object value = parseValue(lx);
        String key = name.text.toLowerCase(Locale.ROOT);
        seg.args.put(key, new Arg(key, op, value));
    }

    private static Object parseValue(Lexer lx) throws MocaException {
        Tok t = lx.next();
        if (t == null) {
            throw new MocaException(SYNTAX_ERROR, "Value expected in: " + lx.src);
        }
        switch (t.kind) {
            case 'S':
                return t.text;
            case 'N':
                return t.text.contains(".") ? (Object) Double.valueOf(t.text) : (Object) Long.valueOf(t.text);
            case '@':
                return new Ref(t.text);
            case 'W':
                return t.text.equalsIgnoreCase("null") ? null : t.text;
            case '[':
                List<Object> list = new ArrayList<Object>();
                if (lx.peekChar(']')) {
                    lx.next();
                    return list;
                }
                do {
                    list.add(parseValue(lx));
                } while (lx.peekChar(',') && lx.next() != null);
                lx.expect(']');
                return list;
            default:
                throw new MocaException(SYNTAX_ERROR, "Unexpected [" + t.text + "] in: " + lx.src);
        }
    }

    /** Parses a list text such as 'D1','D2' (the value of devcodlst) into its values. */
    @SuppressWarnings("unchecked")
    public static List<Object> parseList(String text) throws MocaException {
        Lexer lx = new Lexer("[" + text + "]");
        Object v = parseValue(lx);
        if (!lx.atEnd()) {
            throw new MocaException(SYNTAX_ERROR, "Bad list: " + text);
        }
        return (List<Object>) v;
    }

    /** Token: kind W word, S string, N number, @ reference, or the punctuation character itself. */
    private static final class Tok {
        final char kind;
        final String text;

        Tok(char kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    private static final class Lexer {
        final String src;
        int pos;
        Tok peeked;

        Lexer(String src) {
            this.src = src;
        }

        Tok next() throws MocaException {
            Tok t = peek();
            peeked = null;
            return t;
        }

        Tok peek() throws MocaException {
            if (peeked == null) {
                peeked = read();
            }
            return peeked;
        }

        boolean atEnd() throws MocaException {
            return peek() == null;
        }

        String rest() {
            return src.substring(Math.min(pos, src.length())).trim();
        }

        boolean peekWord() throws MocaException {
            Tok t = peek();
            return t != null && t.kind == 'W';
        }

        boolean peekKeyword(String kw) throws MocaException {
            Tok t = peek();
            return t != null && t.kind == 'W' && t.text.equalsIgnoreCase(kw);
        }

        boolean peekChar(char c) throws MocaException {
            Tok t = peek();
            return t != null && t.kind == c;
        }

        void expect(char c) throws MocaException {
            Tok t = next();
            if (t == null || t.kind != c) {
                throw new MocaException(SYNTAX_ERROR, "'" + c + "' expected in: " + src);
            }
        }

        private Tok read() throws MocaException {
            while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
                pos++;
            }
            if (pos >= src.length()) {
                return null;
            }
            char c = src.charAt(pos);
            if (c == '\'' || c == '"') {
                int end = skipQuoted(src, pos);
                String q = String.valueOf(c);
                String body = src.substring(pos + 1, end).replace(q + q, q);
                pos = end + 1;
                return new Tok('S', body);
            }
            if (Character.isDigit(c) || ((c == '-' || c == '+' || c == '.') && pos + 1 < src.length()
                    && Character.isDigit(src.charAt(pos + 1)))) {
                int start = pos++;
                while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.')) {
                    pos++;
                }
                return new Tok('N', src.substring(start, pos));
            }
            if (c == '@') {
                int start = ++pos;
                while (pos < src.length() && isWordChar(src.charAt(pos))) {
                    pos++;
                }
                return new Tok('@', src.substring(start, pos));
            }
            if (isWordChar(c)) {
                int start = pos;
                while (pos < src.length() && isWordChar(src.charAt(pos))) {
                    pos++;
                }
                return new Tok('W', src.substring(start, pos));
            }
            pos++;
            return new Tok(c, String.valueOf(c));
        }

        private static boolean isWordChar(char c) {
            return Character.isLetterOrDigit(c) || c == '_';
        }
    }
}
