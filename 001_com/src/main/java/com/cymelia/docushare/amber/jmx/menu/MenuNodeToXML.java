package com.cymelia.docushare.amber.jmx.menu;

import com.cymelia.docushare.amber.pages.common.CharToEntity;
import com.cymelia.docushare.amber.pages.common.SessionPage;

import java.util.List;
import java.util.Locale;

/**
 * Writes admin menu entries as an XML tree.
 */
public class MenuNodeToXML {
  private static final CharToEntity sEntities = new CharToEntity();

  /**
   * A Menu element holding a Node (id, label in the locale, link) for each top entry, each with
   * its own entries of the list nested in it; an entry whose parent is not in the list is left out.
   */
  public static String generateXML(List nodes, Locale locale) {
    StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Menu>\n");
    appendChildren(buf, nodes, "", locale);
    return buf.append("</Menu>\n").toString();
  }

  private static void appendChildren(StringBuffer buf, List nodes, String parentId, Locale locale) {
    for (int i = 0; i < nodes.size(); i++) {
      MenuNode node = (MenuNode) nodes.get(i);
      if (!parentId.equals(node.getParentId())) continue;
      buf.append("<Node id=\"").append(sEntities.parse(node.getId()));
      buf.append("\" label=\"").append(sEntities.parse(SessionPage.getMessage(node.getLabel(), null, locale)));
      buf.append("\" link=\"").append(sEntities.parse(node.getLink())).append("\">\n");
      appendChildren(buf, nodes, node.getId(), locale);
      buf.append("</Node>\n");
    }
  }
}
