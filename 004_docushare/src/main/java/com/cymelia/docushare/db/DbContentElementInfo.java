/*
 * Describes one content element by its order and original name, in one of two shapes. The first
 * constructor builds a rendition entry with document and version handles, rendition type and
 * detail, leaving the repository handle, bucket, size and repository ID at null or zero. The other
 * three build a stored-content entry with repository handle, bucket, size and repository ID, and
 * optionally owner index and create instructions. The setters fill or replace only the
 * repository-side fields after construction.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

/**
* Class containing info about a single content element.
*/
public class DbContentElementInfo
{
  private int order;
  private String originalName;
  /**
   * Fields a constructor does not set keep these defaults: null handles and strings, zero size,
   * repository ID and owner index.
   */
  private String contentRepoHandle = null;
  private byte[] bucketID = null;
  private long size = 0;
  private int repoID = 0;
  private long owner_index = 0;
  // create instructions
  private String createInstructions = null;
  //directory optimization
  private boolean optimized_directory = false;

  private DSHandle doc = null;
  private DSHandle ver = null;
  /**
   * Package-private, unlike the other fields, so code in this package can read it directly.
   */
  String renditionType = null;
  private String rendition_detail = null;

  public DbContentElementInfo(int order, String originalName, DSHandle doc, DSHandle ver,String renditionType, String rendition_detail, long owner_index, boolean optimized_directory)
  {
    this.order = order;
    this.originalName = originalName;
    this.doc = doc;
    this.ver = ver;
    this.renditionType = renditionType;
    this.rendition_detail = rendition_detail;
    // Only document, version and rendition fields are set here; contentRepoHandle, size and repoID
    // stay at their defaults.
    bucketID = null;
    this.owner_index = owner_index;
    this.optimized_directory=optimized_directory;
  }

  /**
   * Owner index stays 0 and createInstructions null with this constructor.
   */
  public DbContentElementInfo(int order, String originalName,
      String contentRepoHandle, byte[] bucketID, long size, int repoID, boolean optimized_directory)
  {
    this.order = order;
    this.originalName = originalName;
    this.contentRepoHandle = contentRepoHandle;
    this.bucketID = bucketID;
    this.size = size;
    this.repoID = repoID;
    this.optimized_directory=optimized_directory;
  }

  public DbContentElementInfo(int order, String originalName,
                              String contentRepoHandle, byte[] bucketID,
                              long size, int repoID, long owner_index, 
                              boolean optimized_directory)
  {
    this.order = order;
    this.originalName = originalName;
    this.contentRepoHandle = contentRepoHandle;
    this.bucketID = bucketID;
    this.size = size;
    this.repoID = repoID;
    this.owner_index = owner_index;
    this.optimized_directory=optimized_directory;
  }

  /**
   * The only constructor that sets createInstructions; every other path leaves it null.
   */
  public DbContentElementInfo(int order, String originalName,
                              String contentRepoHandle, byte[] bucketID,
                              long size, int repoID, long owner_index,
                              String createInstructions,
                              boolean optimized_directory)
  {
    this.order = order;
    this.originalName = originalName;
    this.contentRepoHandle = contentRepoHandle;
    this.bucketID = bucketID;
    this.size = size;
    this.repoID = repoID;
    this.owner_index = owner_index;
    this.createInstructions = createInstructions;
    this.optimized_directory=optimized_directory;
  }

  public int getOrder()
  {
    return order;
  }

  public String getOriginalName()
  {
    return originalName;
  }

  public String getContentRepoHandle()
  {
    return contentRepoHandle;
  }

  /**
   * Returns the stored array itself, so changes by the caller are seen by this object.
   */
  public byte[] getBucketID()
  {
    return bucketID;
  }

  public int getRepoID()
  {
    return repoID;
  }

  /**
   * Named size() rather than getSize(), unlike the other getters.
   */
  public long size()
  {
    return size;
  }
   
  public long getOwnerIndex()
  {
    return owner_index;
  }
   
  public String getCreateInstructions()
  {
    return createInstructions;
  }

  public boolean isOptimizedDirectory()
  {
    return optimized_directory;
  }

  
  
  public String getRenditionType()
  {
    return renditionType;
  }
  public String getRenditionDetail()
  {
    return rendition_detail;
  }
  public DSHandle getDocHandle()
  {
    return doc;
  }   
  public DSHandle getVerHandle()
  {
    return ver;
  }
  /**
   * There are setters only for bucket, size, repository ID and repository handle; order, name,
   * handles and rendition fields are fixed after construction.
   */
  public void setBucketID(byte[] bucketID)
  {
    this.bucketID = bucketID;
  }

  public void setSize(long size)
  {
    this.size = size;
  }

  public void setRepoID(int repoID)
  {
    this.repoID = repoID;
  }

  public void setContentRepoHandle(String contentRepoHandle)
  {
    this.contentRepoHandle = contentRepoHandle;
  }
}
