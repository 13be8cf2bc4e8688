/*
 * Stand-in for the host platform's metadata cache: reads metadata/<name>.xml from the class path
 * once; a name without a file gets a bare type of that name.
 */
package kd.bos.entity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;

/**
 * Each entity name is read and cached once, and a missing file gives a bare type with no main org
 * or plug-ins, while a parse failure becomes IllegalStateException.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String name) {
        return CACHE.computeIfAbsent(name, EntityMetadataCache::read);
    }

    private static MainEntityType read(String name) {
        Element root = readXml("/metadata/" + name + ".xml");
        if (root == null) {
            return new MainEntityType(name, null, Collections.emptyList(), Collections.emptyList());
        }
        MainEntityType type = new MainEntityType(name, attr(root, "mainOrg"), list(root, "plugins"),
                list(root, "listPlugins"));
        readFields(root, type, null, type);
        for (Element op : children(root, "operation")) {
            type.getOperations().put(op.getAttribute("key"), op.getAttribute("type"));
        }
        for (Element button : children(root, "button")) {
            type.getButtons().add(button.getAttribute("key"));
        }
        return type;
    }

    /**
     * Adds the implicit id, then each field and entry of the element; an entry's rows get a type of
     * their own.
     */
    private static void readFields(Element parent, DynamicObjectType into, String entry, MainEntityType main) {
        // Entry row types get their own id too, but the flat field map keeps the header's, which
        // is added first.
        into.getProperties().add(new DynamicProperty("id", "long", null, null, null, false, entry, null));
        main.getFields().putIfAbsent("id", (DynamicProperty) into.getProperties().get(0));
        for (Element e : children(parent, null)) {
            String name = e.getAttribute("name");
            DynamicProperty prop;
            if ("entry".equals(e.getTagName())) {
                DynamicObjectType rowType = new DynamicObjectType(name);
                readFields(e, rowType, name, main);
                String type = attr(e, "type") == null ? "entry" : attr(e, "type");
                prop = new DynamicProperty(name, type, null, null, null, false, entry, rowType);
            } else if ("combo".equals(e.getAttribute("type"))) {
                List<ValueMapItem> items = new ArrayList<>();
                for (Element item : children(e, "item")) {
                    items.add(new ValueMapItem(item.getAttribute("value"), new LocaleString(item.getAttribute("caption"))));
                }
                prop = new ComboProp(name, attr(e, "default"), attr(e, "caption"), "true".equals(attr(e, "must")), entry, items);
            } else if ("field".equals(e.getTagName())) {
                prop = new DynamicProperty(name, e.getAttribute("type"), attr(e, "ref"), attr(e, "default"),
                        attr(e, "caption"), "true".equals(attr(e, "must")), entry, null);
            } else {
                continue;
            }
            into.getProperties().add(prop);
            // Fields of every entry share this flat map, so a later field with an earlier one's
            // name replaces it.
            main.getFields().put(name, prop);
        }
    }

    public static Element readXml(String resource) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream(resource)) {
            return in == null ? null : DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception ex) {
            throw new IllegalStateException("cannot read " + resource, ex);
        }
    }

    public static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (tag == null || tag.equals(node.getNodeName()))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    public static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    public static List<String> list(Element e, String name) {
        return e.hasAttribute(name) ? Arrays.asList(e.getAttribute(name).split("\\s*,\\s*")) : Collections.emptyList();
    }
}
