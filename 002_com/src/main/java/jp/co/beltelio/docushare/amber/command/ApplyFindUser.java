/*
 * Handles a request to find users, groups or both and forwards the matches to a result page. It
 * first fills in defaults for the filter parameters. A showClass request stops there and only
 * opens the dialog. Otherwise it collects matches into one shared list in one of two ways: showAll
 * enumerates class instances directly, while string_value1 builds and runs a search query from the
 * typed text and the drop-down filters. If an index rebuild is running, it adds a warning, then
 * sorts the list and forwards it with the chosen filter values echoed back. If neither showAll nor
 * string_value1 is present, no lookup runs and an empty list is forwarded.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.UserGroupComparator;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

/**
 * Find users based on property values
 *
 * request params
 *      displayClass    Users or Groups or Both
 *      userLevel       normal, coordinator, and admin
 *      status          Active, Inactive
 *      filterBy        search users by userLevel or status or domain
 *      showAll         if present, return all users or groups
 *      string_value1   search string for finding user
 *      showClass       if present, just redirect to search dialog
 */
public class ApplyFindUser implements WebCommand {

    /**
     * request attributes on success
     *      num_items       Number of search results
     *      items           List of search results
     *      forward_page    FindUser
     *      type            Users or Groups or Both
     *      userLevel       normal, coordinator, and admin
     *      status          Active, Inactive
     *      domain
     *      filterBy        search users by userLevel or status or domain
     *      find_str        search string for user name
     * 
     */
    @Override
    public void run(WebRequest request) throws DSWebException, DSException {
        // Parameter values
        String domain = "all";
        // Missing and empty parameters are treated alike and replaced by defaults: "all" for
        // userLevel and status, "userLevel" for filterBy and "Users" for displayClass, so later
        // string comparisons never see null.
        String userLevel = request.getParameter("userLevel");
        if (userLevel == null || userLevel.length() == 0) {
            userLevel = "all";
        }
        String status = request.getParameter("status");
        if (status == null || status.length() == 0) {
            status = "all";
        }
        String filterBy = request.getParameter("filterBy");
        if (filterBy == null || filterBy.length() == 0) {
            filterBy = "userLevel";
        }
        // Stays empty on the showAll path; on the search path it takes the raw string_value1
        // value, which may be null, and is echoed back as find_str.
        String findUserString = "";
        String displayClass = request.getParameter("displayClass");
        if (displayClass == null || displayClass.length() == 0) {
            displayClass = "Users";
        }

        // Show Dialog
        if (request.getParameter("showClass") != null) {
            // shows selection of Users or Groups
            request.getVDFSession().set_value("FindUser.showClass", displayClass);

            // Returns before any lookup, so a showClass request only records the chosen class
            // under FindUser.showClass in the VDF session and opens the dialog.
            request.forwardTo("FindUser", null);
            return;
        }

        // Only a missing parameter falls back to ListFindResults; an empty vdf_results value is
        // passed to forwardTo unchanged.
        String vdfResult = request.getParameter("vdf_results");
        if (vdfResult == null) {
            vdfResult = "ListFindResults";
        }

        // The single accumulator for all matches; the helper methods append to it rather than
        // returning their own lists.
        ArrayList list = new ArrayList();
        DSObjectIterator iter = null;
        // Each display class reads its domain from a different select: groupDomain for groups,
        // domain for users and bothDomain for both, so the right select must be submitted for each
        // mode.
        if (request.getParameter("showAll") != null) {
            // Find all Users or Groups or Both
            if (displayClass.equals("Groups")) {
                domain = getDomain(request, "groupDomain");
                if ("all".equalsIgnoreCase(domain)) {
                    // A domain of "all" lists every group; any other value asks for instances
                    // whose domain property equals that value.
                    iter = request.getDSSession().instances("Group", new DSSelectSet(
                    			new String[] {"Object.title", "Group.domain", "Object.modified_date"}));
                } else {
                    iter = request.getDSSession().instances("Group", new DSSelectSet(
                    			new String[] {"Object.title", "Group.domain", "Object.modified_date"}),
                    			"domain", domain);
                }
                while (iter.hasNext()) {
                    list.add(request.getVDFObject(iter.nextObject()));
                }
            } else if (displayClass.equals("Users")) {
                // For users only, the single criterion named by filterBy decides the filter, so,
                // for example, filterBy=status ignores the chosen userLevel.
                domain = getDomain(request, "domain");
                addUsersToList(request, request.getDSSession(), userLevel, status, domain, filterBy, list);
            } else { // both
                // Any displayClass other than exactly "Groups" or "Users" is handled as both.
                domain = getDomain(request, "bothDomain");
                if ("all".equalsIgnoreCase(domain)) {
                    iter = request.getDSSession().instances("Group", new DSSelectSet(
                    			new String[] {"Object.title", "Group.domain", "Object.modified_date"}));
                } else {
                    iter = request.getDSSession().instances("Group", new DSSelectSet(
                    			new String[] {"Object.title", "Group.domain", "Object.modified_date"}),
                    			"domain", domain);
                }
                while (iter.hasNext()) {
                    list.add(request.getVDFObject(iter.nextObject()));
                }
                // Forcing filterBy to domain makes the user half use the same bothDomain value as
                // the groups. The forced value is also what gets echoed back as filterBy.
                filterBy = "domain";
                addUsersToList(request, request.getDSSession(), userLevel, status, domain, filterBy, list);
            }
        } else {
            // Find users and/or groups by typein search exp, or just by selection from lists
            DSSelectSet selectSet = new DSSelectSet(new String[] 
            			{"Object.title", "User.last_name", "User.first_name", "User.username", "User.userLevel",
                         	"User.isActive", "User.domain", "Group.domain", "Object.modified_date"});
            String[] classScope = null;
            
            findUserString = request.getParameter("string_value1");
            
            DSQueryExp exp = null;
            // A missing string_value1 skips the search entirely, while an empty one means
            // filtering by the drop-downs alone.
            if (findUserString != null) {
                if (findUserString.length() == 0) { 
                    // filter based on drop down selection
                    if (displayClass.equals("Users")) {
                        // Find all users based on drop downs
                        domain = getDomain(request, "domain");
                        classScope = new String[] {"User"};
                        // getUserFilter returns null when the selected criterion is "all", leaving
                        // exp null so the query is limited only by the User class scope.
                        exp = getUserFilter(userLevel, status, domain, filterBy, request.getDSSession(), request.getLocale());
                    } else if (displayClass.equals("Groups")) {
                        domain = getDomain(request, "groupDomain");
                        classScope = new String[] {"Group"};
                        // For groups and for both, a domain of "all" leaves exp null, so only the
                        // class scope limits the query.
                        if (!domain.equalsIgnoreCase("all")) {
                            exp = DSQuery.matches("domain", domain);
                        }
                    } else {
                        domain = getDomain(request, "bothDomain");
                        if (!domain.equalsIgnoreCase("all")) {
                            exp = DSQuery.matches("domain", domain);
                        }
                        classScope = new String[] {"User", "Group"};
                    }
                } else {
                    // search on find user string, using wildcards when feasible
                    StringBuffer buf = new StringBuffer();
                    // if quoted, add wildcards *...* inside the quotes when needed and supported.
                    // otherwise, if needed and supported, add wildcards *...*
                    if (findUserString.length() > 1
                            && findUserString.startsWith("\"") && findUserString.endsWith("\"")) {
                        // Quoted input gets wildcards inside the quotes only when the session
                        // supports them and neither end already has one, e.g. "smith" in quotes
                        // becomes "*smith*" in quotes. The length check keeps a lone quote
                        // character, which both starts and ends with a quote, out of this branch.
                        if (!findUserString.startsWith("\"*") && !findUserString.endsWith("*\"") 
                                && request.getDSSession().supportWildcardSearch()) {
                            buf.append("\"*");
                            buf.append(findUserString.substring(1, findUserString.length() - 1));
                            buf.append("*\"");
                        } else {
                            buf.append(findUserString);
                        }
                    } else if (!findUserString.startsWith("*") && request.getDSSession().supportWildcardSearch()) {
                        // Unquoted input without a leading star gets one, plus a trailing star if
                        // missing: smi becomes *smi*, and smi* also becomes *smi*.
                        buf.append("*");
                        buf.append(findUserString);
                        if (!findUserString.endsWith("*")) {
                            buf.append("*");
                        }
                    } else if (!findUserString.endsWith("*") && request.getDSSession().supportWildcardSearch()) {
                        // Reached for input that already starts with a star, e.g. *smi becomes
                        // *smi*.
                        buf.append(findUserString);
                        buf.append("*");
                    } else {
                        // Used when wildcards are unsupported, or when the input already has stars
                        // at both ends (e.g. *smi*), so the term is searched exactly as typed.
                        buf.append(findUserString);
                    }
                    String qterm = buf.toString();
    
                    if (displayClass.equals("Groups")) {
                        domain = getDomain(request, "groupDomain");
                        // Groups match on title only; a specific domain is ANDed in on the domain
                        // property.
                        exp = getTypeinGroupQuery(qterm);
                        classScope = new String[] {"Group"};
                        if (!"all".equalsIgnoreCase(domain)) {
                            DSQueryExp domainFilter = DSQuery.matches("domain", domain);
                            exp = DSQuery.and(exp, domainFilter);
                        }
                    } else if (displayClass.equals("Users")) {
                        domain = getDomain(request, "domain");
                        // A user matches if the term matches last name, first name or username,
                        // further narrowed by the drop-down criterion when it is not "all".
                        exp = getTypeinQuery(qterm);
                        classScope = new String[] {"User"};
                        DSQueryExp userFilter = getUserFilter(userLevel, status, domain, filterBy, request.getDSSession(), request.getLocale());
                        if (userFilter != null) {
                            exp = DSQuery.and(exp, userFilter);
                        }
                    } else {
                        // Both mode ignores userLevel and status and restricts by domain only.
                        // When a domain is chosen, the typed query applies it through the
                        // User.domain property, whereas the drop-down-only path uses the domain
                        // property.
                        filterBy = "domain";
                        domain = getDomain(request, "bothDomain");
                        classScope = new String[] {"User", "Group"};
                        DSQueryExp[] queryExps = {
                                                     DSQuery.matches("User.last_name", qterm),
                                                     DSQuery.matches("User.first_name", qterm),
                                                     DSQuery.matches("User.username", qterm),
                                                     DSQuery.matches("Object.title", qterm)
                                                 };
                        exp = DSQuery.or(queryExps);
                        if (!domain.equalsIgnoreCase("all")) {
                            exp = DSQuery.and(exp, 
                                        DSQuery.matches("User.domain", domain));
                        }
                    }
                }
                // now search
                DSQuery dsquery = new DSQuery(
                        exp, 
                        selectSet,
                        (DSLinkScope) null,
                        classScope,
                        (DSSortSpec[]) null,
                        1000);
                // Search hits are appended to the same list that the showAll path would otherwise
                // fill.
                addSearchResults(request, dsquery, list);
            }
        }

        // Check if index is running (state 2)
        DSSession dsSession = request.getAdminSession();
        // The rebuild status is read through the admin session. A null status counts as not
        // indexing.
        DSReindexAllStatus stat = dsSession.getAdminSession().rebuildSearchIndexStatus();
        boolean dsindexing = stat == null ? false : (stat.getstate() == 2);
        // The warning about possibly incomplete results is set only when the index rebuild is in
        // state 2 and at least one item was found; an empty result gets no warning.
        if(dsindexing && list != null && !list.isEmpty()) {
            DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
            HashMap user_msg = new HashMap();
            user_msg.put("type", "warning");
            user_msg.put("message", dsConfig.getMessage("dsindex.search.warning",
                                                        request.getLocale()) );
            request.getVDFSession().set_user_msg(user_msg);
        }

        // sort user or group names
        Collections.sort(list, new UserGroupComparator(request.getDSSession().getLocale()));

        // The domain attribute holds the value read for the current display class (still "all" if
        // none was read), and filterBy may be the forced "domain" rather than the submitted value.
        VDFSimpleObject result = new VDFSimpleObject();
        result.put("num_items", new Integer(list.size()));
        result.put("items", list);
        result.put("forward_page", "FindUser");
        result.put("type", displayClass);
        result.put("userLevel", userLevel);
        result.put("status", status);
        result.put("domain", domain);
        result.put("filterBy", filterBy);
        result.put("find_str", findUserString);
        request.forwardTo(vdfResult, result);
    }

    // Add results of a search to the list of users or groups
    private void addSearchResults(WebRequest request,
                             DSQuery dsquery,
                             ArrayList list)
            throws DSException, DSWebException {
        // Runs the query on the user's session. Each hit is unwrapped to its object and converted
        // to a VDF object; the iterator is closed after it has been fully read.
        DSSearchResultSet resultSet = request.getDSSession().search(dsquery);
        DSResultIterator resultIter = resultSet.iterator();
        if (resultIter != null) {
            while (resultIter.hasNext()) {
                list.add(request.getVDFObject(resultIter.nextObject().getObject()));
            }
            resultIter.close();
        }
    }

    // add users directly from the lists
    private void addUsersToList(WebRequest request, DSSession dsSession, String userLevel, 
                           String status, String domain, String filterBy, ArrayList list) 
            throws DSException, DSWebException {
        DSSelectSet selectSet = new DSSelectSet(
			new String[] 
			{"User.first_name", "User.last_name", "User.username", "User.userLevel",
		 	 "User.isActive",   "User.domain", "Object.modified_date"});
        DSObjectIterator iter = null;
        // Applies exactly one criterion, picked case-insensitively by filterBy. Any filterBy other
        // than userLevel or status falls through to the domain branch.
        if ("userLevel".equalsIgnoreCase(filterBy)) {
            // select by userLevel
            if ("all".equalsIgnoreCase(userLevel)) {
                iter = dsSession.instances("User", selectSet);
            } else {
                iter = dsSession.instances("User", selectSet, "userLevel", userLevel);
            }
        } else if ("status".equalsIgnoreCase(filterBy)) {
            // select by status
            if ("all".equalsIgnoreCase(status)) {
                iter = dsSession.instances("User", selectSet);
            } else {
                // Status becomes a Boolean: "active" in any case gives TRUE, and every other
                // value, such as "Inactive", gives FALSE.
                iter = dsSession.instances("User", selectSet, "isActive", Boolean.valueOf("active".equalsIgnoreCase(status)));
            }
        } else {
            // select by domain
            if ("all".equalsIgnoreCase(domain)) {
                iter = dsSession.instances("User", selectSet);
            } else {
                iter = dsSession.instances("User", selectSet, "domain", domain);
            }
        }
        // For each matching object, add the corresponding VDFObject to list
        while (iter.hasNext()) {
            list.add(request.getVDFObject(iter.nextObject()));
        }
    }

    // get the domain from the given html select name
    private String getDomain(WebRequest request, String domainSelectName) {
        // Missing and empty selections both mean "all", which callers treat as no domain
        // restriction.
        String domain = request.getParameter(domainSelectName);
        if (domain == null || domain.length() == 0) {
            domain = "all";
        }
        return domain;
    }
    // Get a DSLogicalExp from the query to find users.
    private DSLogicalExp getTypeinQuery(String qterm) {
        // The three matches are ORed, so a term found in any one of the three name fields selects
        // the user.
        DSQueryExp[] queryExps = {
                                     DSQuery.matches("User.last_name", qterm),
                                     DSQuery.matches("User.first_name", qterm),
                                     DSQuery.matches("User.username", qterm)
                                 };
        DSLogicalExp exp = DSQuery.or(queryExps);
        return exp;
    }
    // Get a DSQueryExp from the query to find groups.
    private DSQueryExp getTypeinGroupQuery(String qterm) {
        return DSQuery.matches("Object.title", qterm);
    }

    // Get the query to select a subset of the users.
    private DSQueryExp getUserFilter(String userLevel, String status, String domain,
                               String filterBy, DSSession dsSession, Locale locale) throws DSException {
        // Returns null when the criterion named by filterBy is "all". For example, filterBy=status
        // with status=all gives null even if userLevel=admin, because only the named criterion is
        // checked. Since && binds tighter than ||, the unparenthesised domain clause still groups
        // as intended.
        if (("userLevel".equalsIgnoreCase(filterBy) && "all".equalsIgnoreCase(userLevel)) 
            || ("status".equalsIgnoreCase(filterBy) && "all".equalsIgnoreCase(status))
            || "domain".equalsIgnoreCase(filterBy) && "all".equalsIgnoreCase(domain)) {
            // no filter needed.
            return null;
        }
        // Unlike the instance lookup, which passes a Boolean, the status match here compares
        // User.isActive against the string "true" or "false".
        if ("userLevel".equalsIgnoreCase(filterBy)) {
            // select by userLevel
            return DSQuery.matches("User.userLevel", userLevel); 
        } else if ("status".equalsIgnoreCase(filterBy)) {
            // select by status
            return DSQuery.matches("User.isActive", String.valueOf("active".equalsIgnoreCase(status))); 
        } else if ("domain".equalsIgnoreCase(filterBy)) {
            return DSQuery.matches("User.domain", domain); 
        }
        // A filterBy outside the three known values yields no filter here, whereas addUsersToList
        // treats such a value as domain.
        return null;
    }
    
    // map userLevel value to locale specific label string
    private String getUserLevelLabel(String userLevel, DSSession dsSession, Locale locale) throws DSException {
        // The cast requires the userLevel property descriptor of the User class to be a menu
        // descriptor. The stored level value is then mapped to its label for the given locale.
        DSMenuPropDesc levelPropDesc =
            (DSMenuPropDesc)dsSession.getDSClass("User").getPropDesc("userLevel");
        return levelPropDesc.getMenuDescLabel(userLevel, locale);
    }
}
