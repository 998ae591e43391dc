/*
 * One row of a database result: a handle with its property map plus optional link, score, count,
 * ACL, content-element, snippet and descriptor data, filled through setters. Link maps and
 * per-link-type counts are created lazily, and the reset methods drop groups of data so an item
 * can be reused. Equality and hashing look only at the handle, linkedFrom and linkType, so two
 * items for the same handle reached through different links stay distinct in sets and maps.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DbResultItem implements Serializable
{
  static final long serialVersionUID = 3031144422336456253L;

  private DSHandle handle;
  private Map properties;
  /**
   * Null until first asked for; the getters create an empty HashMap on demand.
   */
  private Map destsLinkedFrom;
  private Map sourcesLinkedTo;
  private float score;
  private DSHandle linkedFrom;
  private String linkType;
  /**
   * Transient, as is searchOnly, so after deserialization permissions read 0 and searchOnly reads
   * false.
   */
  private transient int permissions;
  private int fileCount;
  private long byteCount;
  private int docCount;
  private DSAclEntry[] acl;
  private DSContentElement[] ces;
  /**
   * Created only when a count is first set; until then the count getters return null.
   */
  private Map sourceCounts;
  private Map destCounts;
  private DSPropDesc[] instancePropDescs;
  private String snippet;
  private transient boolean searchOnly;

  /**
   * Snippet, instance descriptors, link maps and count maps stay null here.
   */
  public DbResultItem(DSHandle handle, Map properties, float score,
                      DSHandle linkedFrom, String linkType, int permissions)
  {
    this.handle = handle;
    this.properties = properties;
    this.score = score;
    this.linkedFrom = linkedFrom;
    this.linkType = linkType;
    this.permissions = permissions;
    this.fileCount = 0;
    this.byteCount = 0;
    this.docCount = 0;
    this.ces = null;
    this.acl  = null;
    this.searchOnly = false;
  }

  /**
   * Defaults: score 0, no link source or type, permissions 0.
   */
  public DbResultItem(DSHandle handle, Map properties)
  {
    this.handle = handle;
    this.properties = properties;
    this.score = 0f;
    this.linkedFrom = null;
    this.linkType = null;
    this.permissions = 0;
    this.fileCount = 0;
    this.byteCount = 0;
    this.docCount = 0;
    this.ces = null;
    this.acl  = null;
    this.searchOnly = false;
  }

  public DSHandle getHandle()
  {
    return this.handle;
  }

  public Map getProperties()
  {
    return this.properties;
  }

  public float getScore()
  {
    return this.score;
  }

  public DSHandle getLinkedFrom()
  {
    return this.linkedFrom;
  }

  public String getLinkType()
  {
    return this.linkType;
  }

  public int getPermissions()
  {
    return this.permissions;
  }
  
  public String getSnippet()
  {
    return this.snippet;
  }
  
  public boolean isSearchOnly()
  {
    return this.searchOnly;
  }

  public long getByteCount()
  {
    return this.byteCount;
  }

  public int getFileCount()
  {
    return this.fileCount;
  }

  public int getDocCount()
  {
    return this.docCount;
  }

  public void setHandle(DSHandle handle)
  {
    this.handle = handle;
  }

  public void setProperties(Map properties)
  {
    this.properties = properties;
  }

  public void setScore(float score)
  {
    this.score = score;
  }

  public void setLinkedFrom(DSHandle linkedFrom)
  {
    this.linkedFrom = linkedFrom;
  }

  public void setLinkType(String linkType)
  {
    this.linkType = linkType;
  }

  public void setPermissions(int permissions)
  {
    this.permissions = permissions;
  }

  public void setByteCount(long byteCount)
  {
    this.byteCount = byteCount;
  }

  public void setFileCount(int fileCount)
  {
    this.fileCount = fileCount;
  }

  public void setDocCount(int docCount)
  {
    this.docCount = docCount;
  }
  
  public void setSnippet(String snippet)
  {
    this.snippet = snippet;
  }
  
  /**
   * There is no way to clear this flag except serialization, which drops it.
   */
  public void setSearchOnly()
  {
    this.searchOnly = true;
  }

  public DSPropDesc[] getInstancePropDescs()
  {
    return this.instancePropDescs;
  }

  public void setInstancePropDescs(DSPropDesc[] instancePropDescs)
  {
    this.instancePropDescs = instancePropDescs;
  }
  
  public DSContentElement[] getContentElements()
  {
    return this.ces;
  }

  public void setContentElements(DSContentElement[] ces)
  {
    this.ces = ces;
  }

  public DSAclEntry[] getAclEntries()
  {
    return this.acl;
  }

  public void setAclEntries(DSAclEntry[] acl)
  {
    this.acl = acl;
  }

  /**
   * Later calls return the same map, so callers fill it in place.
   */
  public Map getDestsLinkedFrom()
  {
    if (this.destsLinkedFrom == null)
    {
      this.destsLinkedFrom = new HashMap();
    }
    return this.destsLinkedFrom;
  }

  public Map getSourcesLinkedTo()
  {
    if (this.sourcesLinkedTo == null)
    {
      this.sourcesLinkedTo = new HashMap();
    }
    return this.sourcesLinkedTo;
  }

  public void setSourceCount(String linkType, int count)
  {
    if(this.sourceCounts == null)
    {
      this.sourceCounts = new HashMap();
    }
    // Setting a count for the same link type replaces the previous one.
    this.sourceCounts.put(linkType, new Integer(count));
  }

  /**
   * Returns null both when no count map exists and when the link type has no entry.
   */
  public Integer getSourceCount(String linkType)
  {
    if (this.sourceCounts == null)
    {
      return null;
    }
    return (Integer)this.sourceCounts.get(linkType);
  }

  public void setDestinationCount(String linkType, int count)
  {
    if(this.destCounts == null)
    {
      this.destCounts = new HashMap();
    }
    this.destCounts.put(linkType, new Integer(count));
  }

  public Integer getDestinationCount(String linkType)
  {
    if (this.destCounts == null)
    {
      return null;
    }
    return (Integer)this.destCounts.get(linkType);
  }

  /**
   * Also clears linkedFrom and linkType, which resetDestinations clears as well, so either call
   * changes equals and hashCode.
   */
  public void resetSources()
  {
    this.sourcesLinkedTo = null;
    this.linkedFrom = null;
    this.linkType = null;
    this.sourceCounts = null;
  }

  public void resetDestinations()
  {
    this.destsLinkedFrom = null;
    this.linkedFrom = null;
    this.linkType = null;
    this.destCounts = null;
  }

  public void resetProperties()
  {
    // Replaced with a new empty map rather than null, so getProperties stays non-null; a map
    // handed out earlier keeps its old contents.
    this.properties = new HashMap();
  }

  public void resetACL()
  {
    this.acl = null;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Properties, score, counts, ACL and the other data are ignored in this comparison.
    if (!(obj instanceof DbResultItem))
    {
      return false;
    }
    // This side's handle must be non-null or equals throws NullPointerException.
    if (!this.handle.equals(((DbResultItem)obj).getHandle()))
    {
      return false;
    }
    // Two nulls count as equal, e.g. two items with the same handle and no link source match.
    if (this.linkedFrom != null)
    {
      if (((DbResultItem)obj).getLinkedFrom() == null)
      {
        return false;
      }
      if (!this.linkedFrom.equals(((DbResultItem)obj).getLinkedFrom()))
      {
        return false;
      }
    }
    else if (((DbResultItem)obj).getLinkedFrom() != null)
    {
      return false;
    }
    if (this.linkType != null)
    {
      if (((DbResultItem)obj).getLinkType() == null)
      {
        return false;
      }
      if (!this.linkType.equals(((DbResultItem)obj).getLinkType()))
      {
        return false;
      }
    }
    else if (((DbResultItem)obj).getLinkType() != null)
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    // Both link fields must be non-null to be mixed in; if only one is set, the handle hash alone
    // is used, which still agrees with equals.
    if ((this.linkedFrom != null) && (this.linkType != null))
    {
      // XOR of the three hashes, so equal items, which share all three values, always hash alike.
      return this.handle.hashCode() ^ this.linkedFrom.hashCode() ^
             this.linkType.hashCode();
    }
    else
    {
      return this.handle.hashCode();
    }
  }
}
