/*
 * Holds the localized class name, plural name, and per-property labels and help text for one class
 * and locale, as loaded from the database through the setters and add methods. Each getter throws
 * DSException with error number 27 when its value was never loaded, so callers see a missing
 * translation as an error rather than as null.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Used to define labels and help text for a given class and property
 * names, for a given locale.  All these labels and help text are
 * collected from the database.
 *
 */

public class DbClassLabels implements Serializable
{
  static final long serialVersionUID = 2693507371789397021L;

  // Keep the following variables so we can distinguish when
  // we have no labels/help text from the database:
  private String className = null;
  /**
   * Null means no value was loaded; the getters rely on this to throw instead of returning null.
   */
  private String classNamePlural = null;
  /**
   * Labels and help text are kept in separate maps, so a property can have a label but no help
   * text, and the two key sets can differ.
   */
  private Map<String, String> propertyLabels = new HashMap<String,String>();
  private Map<String, String> propertyHelpText = new HashMap<String,String>();


  public String getClassName() throws DSException
  {
    if (this.className == null)
    {
      throw new DSException(
        27,
        "The class name label for a given locale isn't in the database");
    }
    return this.className;
  }


  public String getClassNamePlural() throws DSException
  {
    if (this.classNamePlural == null)
    {
      throw new DSException(
        27,
        "The plural class name label for a given locale isn't in the database");
    }
    return this.classNamePlural;
  }


  public String getPropertyLabel(String propertyName) throws DSException
  {
    String propLabel = this.propertyLabels.get(propertyName);
    // HashMap.get returns null both for an absent property and for one added with a null label, so
    // both cases throw.
    if (propLabel == null)
    {
      throw new DSException(
        27,
        "The property label for a given locale isn't in the database for this property name: "
        + propertyName);
    }
    return propLabel;
  }


  public String getPropertyHelp(String propertyName) throws DSException
  {
    String propHelp = this.propertyHelpText.get(propertyName);
    if (propHelp == null)
    {
      throw new DSException(
        27,
        "The property help text for a given locale isn't in the database for this property name: "
        + propertyName);
    }
    return propHelp;
  }


  public Set<String> getPropertyNameKeys()
  {
    // The returned set is a view of the map, so removing from it removes labels too.
    return this.propertyLabels.keySet();
  }


  public Set<String> getPropertyHelpKeys()
  {
    return this.propertyHelpText.keySet();
  }


  public void setClassName(String className)
  {
    this.className = className;
  }


  public void setClassNamePlural(String classNamePlural)
  {
    this.classNamePlural = classNamePlural;
  }


  public void addPropertyLabel(String propertyName, String propertyLabel)
  {
    // Adding the same property name again replaces the earlier label.
    this.propertyLabels.put(propertyName, propertyLabel);
  }


  public void addPropertyHelp(String propertyName, String propertyHelp)
  {
    this.propertyHelpText.put(propertyName, propertyHelp);
  }

}
