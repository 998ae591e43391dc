package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.federated.DSMAdminSession;
import com.cymelia.docushare.federated.DSMSession;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for FederationDeletePage.
 */
public abstract class FederationDeletePage extends ServicePage {

    private DSMSession mSession;
    private DSServerID moderatorID;
    private DSServer moderatorDSServer;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {

        try {
            mSession = mDSSession.getMSession();
            moderatorID = mSession.getModeratorID();
            moderatorDSServer = mSession.getServer(moderatorID);

            String confirm = mRequest.getParameter("confirm");

            if (confirm != null && confirm.length() > 0) {
                //confirm delete button pressed
                mHttpSession.setAttribute(FederationMembershipPage.lastPageKey, aRequest.getServletPath());
                deleteFederation();
                mResponse.sendRedirect(mDocumentBase + "jsp/admin/server/FederationMembershipPage.jsp?refreshMenu=true");

                return;
            }

            String cancel = mRequest.getParameter("cancel");

            if (cancel != null && cancel.length() > 0) {
                //cancel delete button pressed
                String returnHere = (String) mHttpSession.getAttribute(FederationMembershipPage.lastPageKey);

                if ((null != returnHere) && (returnHere.startsWith("/"))) {
                	returnHere = returnHere.substring(1);
                }
                mHttpSession.setAttribute(FederationMembershipPage.lastPageKey, aRequest.getServletPath());
                mResponse.sendRedirect(mDocumentBase + returnHere);

                return;
            }

            String partial = mRequest.getParameter("partial");

            if (partial != null && partial.length() > 0) {
              //partial delete button pressed
                String returnHere = (String) mHttpSession.getAttribute(FederationMembershipPage.lastPageKey);

                if ((null != returnHere) && (returnHere.startsWith("/"))) {
                	returnHere = returnHere.substring(1);
                }
                 mHttpSession.setAttribute(FederationMembershipPage.lastPageKey, aRequest.getServletPath());
                 partialDelete();
                 mResponse.sendRedirect(mDocumentBase + returnHere);

                 return;
            }

        } catch (IOException ioe) {
            throw redirect(ioe);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void cleanup() {
        if (mSession != null) {
            //close session
            try {
                mSession.close();
            } catch (DSException e) {
                throw redirect(e);
            }
        }

        mSession = null;
        super.cleanup();
    }

    /**
     * Determines if this server is the moderator.
     *
     * @return true if moderator, false if not moderator
     * @exception DSException generic exception
     */
    protected boolean isModerator() throws DSException {
        boolean moderator = mSession.isModerator(mDSSession.getServer().getID());

        return moderator;
    }

    /**
     * Gets federation name.
     *
     * @return String: federation name
     * @exception DSException generic exception
     */
    protected String getFederationName() throws DSException {
        String fedName = moderatorDSServer.getFederationName();

        return fedName;
    }

    /**
     * Gets federation description.
     *
     * @return String: federation description
     * @exception DSException generic exception
     */
    protected String getFederationDescription() throws DSException {
        String fedDescription = moderatorDSServer.getFederationDescription();

        return fedDescription;
    }

    /**
     * Gets a list of non-connected members of a federation.
     * Returns an array containing a list of the non-connected members
     * of a federation, empty if none exists. Side-effects: Adds a snapshot
     * of the current connected members of a federation, to the session
     * object, under the key
     * <pre>
     * FederationDeletePage.class.getName() + ".UpMembers"
     * </pre>
     *
     * @return array of strings of non-connected member names
     * @exception DSException generic exception
     */
    protected String[] getNonConnectedMembers() throws DSException {

        DSServerID[] membersUp = mSession.getFederationMembers(1, false);
        DSServerID[] allMembers = mSession.getFederationMembers(0, false);

        ArrayList downMembers = new ArrayList();
        String[] upMembers = new String[membersUp.length];
        int currUpMembers = 0;

        if (membersUp.length != allMembers.length) {
            for (int i = 0; i < allMembers.length; i++) {
                DSServerID currMember = allMembers[i];

                if (!isMemberUp(membersUp, currMember)) {
                    downMembers.add(currMember.toString());
                } else {
                    upMembers[currUpMembers++] = currMember.toString();
                }
            }
        } else {
            for (int i = 0; i < allMembers.length; i++) {
                upMembers[currUpMembers++] = allMembers[i].toString();
            }
        }

        mHttpSession.setAttribute(FederationDeletePage.class.getName() + ".UpMembers", upMembers);

        return (String[]) downMembers.toArray(new String[downMembers.size()]);
    }

    // PRIVATE METHODS
    private boolean isMemberUp(DSServerID[] membersUp, DSServerID member) {

        for (int i = 0; i < membersUp.length; i++) {
            if (member.equals(membersUp[i])) {
               return true;
            }
        }

        return false;
    }

    private void deleteFederation() throws DSException {
        DSMAdminSession madmin = mSession.getAdminSession();

        //remove the connected members
      partialDelete();

      //delete the federation itself
      madmin.deleteFederation();
    }

    private void partialDelete() throws DSException {
        DSMAdminSession madmin = mSession.getAdminSession();
        String[] upMembers = (String[]) mHttpSession.getAttribute(FederationDeletePage.class.getName() + ".UpMembers");

        for (int i = 0; i < upMembers.length; i++) {
            madmin.removeFederationMember(new DSServerID(upMembers[i]));
        }
    }
}
