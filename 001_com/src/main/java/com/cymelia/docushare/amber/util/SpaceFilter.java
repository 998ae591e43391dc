package com.cymelia.docushare.amber.util;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Tells the servlets which space a request is made in: the space named by the filter's
 * init parameter "space", none when it has no such parameter.
 */
public class SpaceFilter implements Filter {

    /** the request attribute that holds the space name */
    public static final String SPACE_ATTRIBUTE = "com.cymelia.docushare.space";

    private String mSpace;

    public void init(FilterConfig config) throws ServletException {
        mSpace = config.getInitParameter("space");
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (mSpace != null && mSpace.length() > 0) {
            request.setAttribute(SPACE_ATTRIBUTE, mSpace);
        }
        chain.doFilter(request, response);
    }

    public void destroy() {
    }
}
