/*
 * Holds one query's parts and turns them to and from XML. Conditions are built by the static
 * matches, and and or methods into a tree of DSQueryExp and DSLogicalExp nodes; toXML walks that
 * tree with toElement, and fromXML rebuilds it with fromElement. The select set is left out of the
 * XML, so a query read back has none until setSelectSet is called. The two constructors give
 * either a collection scope or a link scope; a space scope is only added through setSpaceScope or
 * fromXML.
 */
package com.cymelia.docushare.query;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A query: a condition, the properties to read with each result, the scope, the classes to
 * look in, the order and the most results to return.
 */
public class DSQuery implements Serializable
{
    static final long serialVersionUID = 1L;

    private DSQueryExp expression;
    private DSSelectSet selectSet;
    private DSCollectionScope collectionScope;
    private DSLinkScope linkScope;
    private DSSpaceScope spaceScope;
    private String[] classNames;
    private DSSortSpec[] sortSpecs;
    private int limit;

    /**
     * The limit is kept as given; toXML always writes it, and fromXML needs it back, since a
     * missing limit attribute makes Integer.parseInt throw.
     */
    public DSQuery(DSQueryExp expression, DSSelectSet selectSet, DSCollectionScope scope,
                   String[] classNames, DSSortSpec[] sortSpecs, int limit)
    {
        this.expression = expression;
        this.selectSet = selectSet;
        this.collectionScope = scope;
        this.classNames = classNames;
        this.sortSpecs = sortSpecs;
        this.limit = limit;
    }

    public DSQuery(DSQueryExp expression, DSSelectSet selectSet, DSLinkScope scope,
                   String[] classNames, DSSortSpec[] sortSpecs, int limit)
    {
        // Going through the other constructor with a null collection scope means a query built
        // this way has a link scope and no collection scope.
        this(expression, selectSet, (DSCollectionScope)null, classNames, sortSpecs, limit);
        this.linkScope = scope;
    }

    /**
     * The property's value matches the pattern, ignoring case; '*' stands for any run of
     * characters.
     */
    public static DSQueryExp matches(String propName, String pattern)
    {
        return new DSQueryExp(propName, pattern);
    }

    public static DSLogicalExp and(DSQueryExp a, DSQueryExp b)
    {
        // Joins exactly two conditions; for more, nest the calls, as in and(a, and(b, c)).
        return new DSLogicalExp(DSLogicalExp.AND, new DSQueryExp[] { a, b });
    }

    public static DSLogicalExp or(DSQueryExp[] expressions)
    {
        // Takes any number of conditions; DSLogicalExp copies the array, so later changes to the
        // caller's array do not reach the query.
        return new DSLogicalExp(DSLogicalExp.OR, expressions);
    }

    public DSQueryExp getExpression() { return expression; }
    public DSSelectSet getSelectSet() { return selectSet; }
    public void setSelectSet(DSSelectSet selectSet) { this.selectSet = selectSet; }
    public DSCollectionScope getCollectionScope() { return collectionScope; }
    public DSLinkScope getLinkScope() { return linkScope; }
    public DSSpaceScope getSpaceScope() { return spaceScope; }
    public void setSpaceScope(DSSpaceScope spaceScope) { this.spaceScope = spaceScope; }
    public String[] getClassNames() { return classNames; }
    public DSSortSpec[] getSortSpecs() { return sortSpecs; }
    public int getLimit() { return limit; }
    public void setLimit(int limit) { this.limit = limit; }

    /**
     * The query as XML, without its select set: &lt;query limit="100"&gt; holding at most one
     * condition, &lt;match property="title" pattern="*x*"/&gt; or &lt;and&gt; / &lt;or&gt;
     * around conditions; then the scope as &lt;collection handle="Collection-5"/&gt; elements,
     * a &lt;link source="Group-1" type="member"/&gt; or &lt;space name="x"/&gt; elements; then
     * &lt;class name="Document"/&gt; and &lt;sort property="Object.title" order="0"/&gt;
     * elements. fromXML reads it back.
     */
    public String toXML()
    {
        // fromXML reads the children by name, so their order matters only among sort elements,
        // which keep their list order.
        Element query = new Element("query").setAttribute("limit", String.valueOf(limit));
        if (expression != null) query.addContent(toElement(expression));
        if (collectionScope != null) {
            DSHandle[] handles = collectionScope.getCollections();
            // Each handle is written with toString and read back by fromXML through DSHandle's
            // String constructor.
            for (int i = 0; i < handles.length; i++) query.addContent(element("collection", "handle", handles[i].toString()));
        }
        if (linkScope != null) {
            query.addContent(element("link", "source", linkScope.getSource().toString()).setAttribute("type", linkScope.getLinkType()));
        }
        if (spaceScope != null) {
            String[] spaces = spaceScope.getSpaces();
            for (int i = 0; i < spaces.length; i++) query.addContent(element("space", "name", spaces[i]));
        }
        if (classNames != null) {
            for (int i = 0; i < classNames.length; i++) query.addContent(element("class", "name", classNames[i]));
        }
        if (sortSpecs != null) {
            for (int i = 0; i < sortSpecs.length; i++) {
                // The order is written as its number, 0 ascending or 1 descending, and read back
                // with Integer.parseInt.
                query.addContent(element("sort", "property", sortSpecs[i].getPropName())
                    .setAttribute("order", String.valueOf(sortSpecs[i].getOrder())));
            }
        }
        return JDOMUtil.jdomToString(query);
    }

    private static Element element(String name, String attribute, String value)
    {
        return new Element(name).setAttribute(attribute, value);
    }

    private static Element toElement(DSQueryExp exp)
    {
        // Anything that is not a DSLogicalExp is a single match; for example and(matches("title",
        // "*x*"), matches("author", "a*")) becomes an and element holding two match elements,
        // recursing likewise for nested and or or nodes.
        if (!(exp instanceof DSLogicalExp)) {
            return element("match", "property", exp.getPropName()).setAttribute("pattern", exp.getPattern());
        }
        DSLogicalExp logical = (DSLogicalExp)exp;
        // Only AND gives "and"; any other operator value is written as "or".
        Element e = new Element(logical.getOperator() == DSLogicalExp.AND ? "and" : "or");
        DSQueryExp[] operands = logical.getOperands();
        for (int i = 0; i < operands.length; i++) e.addContent(toElement(operands[i]));
        return e;
    }

    /**
     * Reads a query from its XML (toXML); with no sort elements its sort specs are an empty
     * array, with no class elements its class names are null (any class). A text that is not
     * such XML throws an exception: a JDOMException, or a runtime exception for a missing
     * or malformed value.
     */
    public static DSQuery fromXML(String xml) throws JDOMException, IOException
    {
        Element root = JDOMUtil.jdomParse(xml, false).getRootElement();
        if (!root.getName().equals("query")) throw new IllegalArgumentException("Not a query: " + root.getName());
        DSQueryExp expression = null;
        List<DSHandle> collections = new ArrayList<DSHandle>();
        DSLinkScope link = null;
        List<String> spaces = new ArrayList<String>();
        List<String> classes = new ArrayList<String>();
        List<DSSortSpec> sorts = new ArrayList<DSSortSpec>();
        // Each child is dispatched by its name: collection, space, class and sort elements are
        // collected in document order, a later link element replaces an earlier one, and any other
        // element is taken as the condition, so with several conditions the last one wins.
        for (Object o : root.getChildren()) {
            Element e = (Element)o;
            String name = e.getName();
            if (name.equals("collection")) {
                collections.add(new DSHandle(e.getAttributeValue("handle")));
            } else if (name.equals("link")) {
                link = new DSLinkScope(new DSHandle(e.getAttributeValue("source")), e.getAttributeValue("type"));
            } else if (name.equals("space")) {
                spaces.add(e.getAttributeValue("name"));
            } else if (name.equals("class")) {
                classes.add(e.getAttributeValue("name"));
            } else if (name.equals("sort")) {
                sorts.add(new DSSortSpec(e.getAttributeValue("property"), Integer.parseInt(e.getAttributeValue("order"))));
            } else {
                // An element that is none of the known parts and not match, and or or makes
                // fromElement throw IllegalArgumentException.
                expression = fromElement(e);
            }
        }
        // Unlike the public constructors, this path can give a query both a collection scope and a
        // link scope, since linkScope is assigned directly afterwards.
        DSQuery query = new DSQuery(expression, null,
            collections.isEmpty() ? null : new DSCollectionScope(collections.toArray(new DSHandle[collections.size()])),
            classes.isEmpty() ? null : classes.toArray(new String[classes.size()]),
            sorts.toArray(new DSSortSpec[sorts.size()]), Integer.parseInt(root.getAttributeValue("limit")));
        query.linkScope = link;
        // With no space elements the space scope stays null rather than becoming an empty scope.
        if (!spaces.isEmpty()) query.spaceScope = new DSSpaceScope(spaces.toArray(new String[spaces.size()]));
        return query;
    }

    private static DSQueryExp fromElement(Element e)
    {
        if (e.getName().equals("match")) {
            String property = e.getAttributeValue("property");
            String pattern = e.getAttributeValue("pattern");
            // Both attributes are needed; a missing one throws here rather than building a
            // condition holding a null.
            if (property == null || pattern == null) throw new IllegalArgumentException("A match needs property and pattern");
            return matches(property, pattern);
        }
        if (!e.getName().equals("and") && !e.getName().equals("or")) {
            throw new IllegalArgumentException("Not a condition: " + e.getName());
        }
        // getChildren gives only child elements, so text between them is ignored; an and or or
        // with no children yields a DSLogicalExp with no operands.
        List children = e.getChildren();
        DSQueryExp[] operands = new DSQueryExp[children.size()];
        for (int i = 0; i < operands.length; i++) operands[i] = fromElement((Element)children.get(i));
        return new DSLogicalExp(e.getName().equals("and") ? DSLogicalExp.AND : DSLogicalExp.OR, operands);
    }
}
