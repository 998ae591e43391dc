package com.cymelia.docushare.contentindex;

import com.cymelia.docushare.DSException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * The content service operator.
 */
public interface ContentIndexServer extends Remote {

  /**
   * The operation to index the content element.
   *
   * @param handle       the handle of the content.
   * @param ce           the contentElement to be indexed.
   * @param oidx         the indexing options.
   */
  public void index(String handle, Vector ce, Object oidx) throws DSException, RemoteException;


  /**
   * This method determine if the content element can be indexed.
   *
   * @param handle       the handle of the content.
   * @param mimeType     the mime type of the content.
   * @param oidx         the index options.
   */
  public boolean canIndex(String handle, String mimeType, Object oidx) throws DSException, RemoteException;


  /**
   * Initialize the index server.
   *
   * @param inputType    the type of the data.
   * @param info         the initial properties to be set.
   */
  public void init(String inputType, Object info) throws DSException, RemoteException;

  /**
   * This method provide implementation specific commands.
   *
   * @param mid          The command identifier.
   * @param inputType    The type of the data.
   * @param info         The input data for the command.
   * @param ans          Return result of the command.
   */
  public void execute(String mid, String inputType, Object info, Object ans) throws DSException, RemoteException;

}
