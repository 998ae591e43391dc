package com.cymelia.docushare.directory;

/**
 * The DirectoryListener is used by the DirectoryService to start and stop
 * change notification listening on a domain. Each DirectoryListener supports
 * the services of one domain.
 */
public interface DirectoryListener
{
  /**
   * Returns the name of the domain this listener belongs to.
   *
   * @return domain name
   */
  public String getDomainName();

  /**
   * Returns DirectoryListener status.
   *
   * @return status of the DirectoryListener
   */
  public int getStatus();

  /**
   * Closes DirectoryListener.
   */
  public void close();

  /**
   * Checks whether the listener should be restarted.
   *
   * @return true if the listener should be restarted
   * @throws com.cymelia.docushare.directory.DirectoryException
   */
  public boolean shoudIRestart()
    throws DirectoryException;
}
