/*
 * Describes one instance property: its descriptor, whether it is private, and the user handle it
 * belongs to, all fixed by the constructor. A database descriptor ID can be attached later through
 * setPropDescID.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.Serializable;

public class DbInstancePropertyInfo implements Serializable
{
  static final long serialVersionUID = 6917571224453114463L;

  private DSPropDesc propDesc;
  private boolean isPrivate;
  private DSHandle userHandle;
  /**
   * Transient, so it is not serialized: a new object starts at -1, but a deserialized one reads 0
   * because field initializers do not run then.
   */
  private transient int propDescID = -1;

  public DbInstancePropertyInfo(
    DSPropDesc propDesc, boolean isPrivate, DSHandle userHandle)
  {
    this.propDesc = propDesc;
    this.isPrivate = isPrivate;
    this.userHandle = userHandle;
  }

  public DSPropDesc getPropDesc()
  {
    return this.propDesc;
  }

  public boolean isPrivatePropDesc()
  {
    return this.isPrivate;
  }

  public DSHandle getUserHandle()
  {
    return this.userHandle;
  }

  public int getPropDescID()
  {
    return this.propDescID;
  }

  public void setPropDescID(int id)
  {
    this.propDescID = id;
  }
}
