package jp.co.beltelio.docushare.amber.vdf;

import com.cymelia.docushare.DSException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFNotFoundException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;
import jp.co.beltelio.docushare.amber.object.VDFRequestImpl;

/*
 * Template syntax.
 *
 * Header lines at the top of the file, each starting with '#':
 *   #url             the page may be asked for by URL: /dsweb/<Name>/<arg>/...
 *   #args handle     names of the URL's path arguments, in order ("handle" names the object)
 *   #type text/html  the content type; also #disposition, #doctype-public, #doctype-system,
 *                    #xforms <processor>
 * In the text after the header:
 *   ${path}                                  the value at path, HTML-escaped ("" if unset)
 *   $!{path}                                 the same, not escaped (for values that are HTML)
 *   <!--#if path--> ... <!--#else--> ... <!--#end-->
 *                                            kept if the value is set (not null, false, 0, ""
 *                                            or empty); "#if !path" negates
 *   <!--#each x in path--> ... <!--#end-->   once for each element of a list, array or map
 *   <!--#include Name-->                     the text of the template Name (its header unused)
 * A path is names joined by dots. The first is a loop variable or one of: request (the
 * VDFRequestImpl), session (the VDFSession), object (the object named by the request's handle),
 * result (what the command gave the page), param (the request parameters); any other first name
 * is looked up in result. Each further name is a map key, else a public method of that name (or
 * get/is + Name) taking no argument or one Map (given the request parameters, each by its first
 * value: a list page's offset and page_size so reach its view object), else get(Map) with "key"
 * set to the name (view objects give their properties so). A further name may carry arguments,
 * name(key=value, ...): its public method taking one Map gets them as text, each value a path
 * or a 'quoted text', or alternatives a|b|'c' of which the first not empty counts, else the
 * last; an unset value is left out of the map. A value that cannot be evaluated
 * (VDFEvaluateException) counts as unset.
 */

/**
 * A page template (a .vdf file), read once and written for each request.
 */
public class VDF {

    private static final Pattern TOKEN =
        Pattern.compile("\\$(!?)\\{([^}]*)\\}|<!--#(if|else|end|each|include)\\b\\s*(.*?)\\s*-->");

    private static final int TEXT = 0, VALUE = 1, RAW = 2, IF = 3, EACH = 4, INCLUDE = 5;

    // One piece of a template: text, a value, or an if/each block with its parts.
    private static final class Node {
        final int kind;
        final String text;
        String var;
        boolean negate;
        final List<Node> body = new ArrayList<Node>();
        final List<Node> other = new ArrayList<Node>();

        Node(int kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    private final Map<String, String> headers = new HashMap<String, String>();
    private final List<Node> nodes = new ArrayList<Node>();

    VDF(File file) throws DSWebException {
        String source;
        try {
            source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DSWebSystemException(file.getPath(), e);
        }
        while (source.startsWith("#")) {
            int end = source.indexOf('\n');
            String line = (end == -1 ? source : source.substring(0, end)).trim();
            source = end == -1 ? "" : source.substring(end + 1);
            int space = line.indexOf(' ');
            headers.put(space == -1 ? line.substring(1) : line.substring(1, space),
                        space == -1 ? "" : line.substring(space + 1).trim());
        }
        parse(source, file.getPath());
    }

    private void parse(String source, String fileName) throws DSWebException {
        Deque<Node> open = new ArrayDeque<Node>();
        Deque<List<Node>> outer = new ArrayDeque<List<Node>>();
        List<Node> current = nodes;
        Matcher m = TOKEN.matcher(source);
        int at = 0;
        while (m.find()) {
            current.add(new Node(TEXT, source.substring(at, m.start())));
            at = m.end();
            String word = m.group(3);
            if (word == null) {
                current.add(new Node(m.group(1).isEmpty() ? VALUE : RAW, m.group(2).trim()));
            } else if (word.equals("include")) {
                current.add(new Node(INCLUDE, m.group(4)));
            } else if (word.equals("if") || word.equals("each")) {
                String expr = m.group(4);
                Node block;
                if (word.equals("if")) {
                    block = new Node(IF, expr.startsWith("!") ? expr.substring(1).trim() : expr);
                    block.negate = expr.startsWith("!");
                } else {
                    String[] parts = expr.split("\\s+in\\s+");
                    if (parts.length != 2) {
                        throw new DSWebSystemException(fileName + ": #each " + expr);
                    }
                    block = new Node(EACH, parts[1]);
                    block.var = parts[0];
                }
                current.add(block);
                open.push(block);
                outer.push(current);
                current = block.body;
            } else if (open.isEmpty()) {
                throw new DSWebSystemException(fileName + ": #" + word + " without #if or #each");
            } else if (word.equals("else")) {
                current = open.peek().other;
            } else {
                open.pop();
                current = outer.pop();
            }
        }
        if (!open.isEmpty()) {
            throw new DSWebSystemException(fileName + ": #" + (open.peek().kind == IF ? "if" : "each")
                                           + " without #end");
        }
        current.add(new Node(TEXT, source.substring(at)));
    }

    /**
     * Returns true if the page may be asked for by URL.
     */
    public boolean isURLAccessable() {
        return headers.containsKey("url");
    }

    /**
     * Returns the names of the page's URL path arguments.
     */
    public String[] getArgs() {
        String args = headers.get("args");
        return args == null || args.isEmpty() ? new String[0] : args.split("\\s+");
    }

    /**
     * Writes the page for the request; the page's header settings go to the session.
     */
    public void print(OutputStreamWriter out, VDFSession session, VDFRequestImpl request)
        throws DSWebException, DSException, IOException {
        session.setPageHeaders(headers);
        render(nodes, new HashMap<String, Object>(), out, session, request);
    }

    private void render(List<Node> list, Map<String, Object> vars, Writer out,
                        VDFSession session, VDFRequestImpl request)
        throws DSWebException, DSException, IOException {
        for (Node node : list) {
            if (node.kind == TEXT) {
                out.write(node.text);
                continue;
            } else if (node.kind == INCLUDE) {
                VDF included = session.lookupVDF(node.text);
                if (included == null) {
                    throw new VDFNotFoundException(node.text);
                }
                included.render(included.nodes, vars, out, session, request);
                continue;
            }
            Object value = evaluate(node.text, vars, session, request);
            if (node.kind == VALUE) {
                out.write(escape(text(value)));
            } else if (node.kind == RAW) {
                out.write(text(value));
            } else if (node.kind == IF) {
                render(isSet(value) != node.negate ? node.body : node.other, vars, out, session, request);
            } else {
                for (Object item : items(value)) {
                    vars.put(node.var, item instanceof VDFIteratorObject
                             ? ((VDFIteratorObject) item).getEnclosedObject() : item);
                    render(node.body, vars, out, session, request);
                }
                vars.remove(node.var);
            }
        }
    }

    private Object evaluate(String path, Map<String, Object> vars, VDFSession session,
                            VDFRequestImpl request) throws DSWebException, DSException {
        String[] names = split(path, '.');
        int i = 1;
        Object value;
        try {
            if (vars.containsKey(names[0])) {
                value = vars.get(names[0]);
            } else if (names[0].equals("request")) {
                value = request;
            } else if (names[0].equals("session")) {
                value = session;
            } else if (names[0].equals("object")) {
                value = request.object();
            } else if (names[0].equals("param")) {
                value = request.param();
            } else {
                value = request.result();
                i = names[0].equals("result") ? 1 : 0;
            }
            for (; i < names.length && value != null; i++) {
                int open = names[i].indexOf('(');
                value = open == -1 ? member(value, names[i], request.param())
                    : callWith(value, names[i].substring(0, open).trim(), arguments(
                        names[i].substring(open + 1, names[i].lastIndexOf(')')), vars, session, request));
            }
            return value;
        } catch (VDFEvaluateException e) {
            return null;
        }
    }

    // The arguments of a call, key=value separated by commas, as text.
    private Map arguments(String list, Map<String, Object> vars, VDFSession session,
                          VDFRequestImpl request) throws DSWebException, DSException {
        Map args = new HashMap();
        for (String arg : list.trim().isEmpty() ? new String[0] : split(list, ',')) {
            int eq = arg.indexOf('=');
            Object value = null;
            for (String alternative : split(arg.substring(eq + 1), '|')) {
                alternative = alternative.trim();
                value = alternative.startsWith("'") ? alternative.substring(1, alternative.length() - 1)
                    : evaluate(alternative, vars, session, request);
                if (!text(value).isEmpty()) {
                    break;
                }
            }
            if (value != null) {
                args.put(arg.substring(0, eq).trim(), text(value));
            }
        }
        return args;
    }

    // Splits the text at the character where it stands outside parentheses and quotes.
    private static String[] split(String text, char at) {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == at) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    // Calls the public method of that name taking one Map.
    private static Object callWith(Object value, String name, Map args) throws DSWebException, DSException {
        Method method = method(value.getClass(), name, Map.class);
        if (method == null) {
            throw new VDFEvaluateException(name);
        }
        return call(method, value, args);
    }

    private static Object member(Object value, String name, Map params) throws DSWebException, DSException {
        if (value instanceof Map) {
            return ((Map) value).get(name);
        }
        String bean = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String methodName : new String[] { name, "get" + bean, "is" + bean }) {
            Method method = method(value.getClass(), methodName);
            if (method != null) {
                return call(method, value);
            }
        }
        Method method = method(value.getClass(), name, Map.class);
        if (method != null) {
            Map args = new HashMap();
            for (Object entry : params.entrySet()) {
                Object param = ((Map.Entry) entry).getValue();
                args.put(((Map.Entry) entry).getKey(), param instanceof String[] ? ((String[]) param)[0] : param);
            }
            return call(method, value, args);
        }
        method = method(value.getClass(), "get", Map.class);
        if (method != null) {
            Map args = new HashMap();
            args.put("key", name);
            return call(method, value, args);
        }
        throw new VDFEvaluateException(name);
    }

    // The public method of a public class or interface, so that it may be called from here.
    private static Method method(Class type, String name, Class... parameters) {
        for (; type != null; type = type.getSuperclass()) {
            if (Modifier.isPublic(type.getModifiers())) {
                try {
                    return type.getMethod(name, parameters);
                } catch (NoSuchMethodException e) {
                    return null;
                }
            }
            for (Class face : type.getInterfaces()) {
                Method method = method(face, name, parameters);
                if (method != null) {
                    return method;
                }
            }
        }
        return null;
    }

    private static Object call(Method method, Object target, Object... args)
        throws DSWebException, DSException {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof DSWebException) {
                throw (DSWebException) cause;
            } else if (cause instanceof DSException) {
                throw (DSException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new DSWebSystemException(method.getName(), (Exception) cause);
        } catch (IllegalAccessException e) {
            throw new DSWebSystemException(method.getName(), e);
        }
    }

    private static boolean isSet(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        } else if (value instanceof String || value instanceof Collection || value instanceof Map
                   || value instanceof Object[]) {
            return !items(value).isEmpty() && !"".equals(value);
        }
        return value != null;
    }

    private static Collection items(Object value) {
        if (value == null) {
            return Collections.EMPTY_LIST;
        } else if (value instanceof Collection) {
            return (Collection) value;
        } else if (value instanceof Map) {
            return ((Map) value).entrySet();
        } else if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    private static String text(Object value) {
        if (value instanceof Object[]) {
            return Arrays.stream((Object[]) value).map(String::valueOf).collect(Collectors.joining(", "));
        }
        return value == null ? "" : value.toString();
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }
}
