package com.cymelia.docushare.amber.pages.admin.server;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A request and a response of the tests' own, for running a page class's form without a servlet
 * container: the request answers its parameters, the response keeps the redirects it is sent.
 */
class PageForm {

    /** A request with the parameters given as name, value, name, value … */
    static HttpServletRequest request(String... form) {
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < form.length; i += 2) parameters.put(form[i], form[i + 1]);
        return (HttpServletRequest) Proxy.newProxyInstance(PageForm.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
                if (method.getName().equals("getParameter")) return parameters.get(args[0]);
                throw new UnsupportedOperationException(method.getName());
            });
    }

    static HttpServletResponse response(List<String> redirects) {
        return (HttpServletResponse) Proxy.newProxyInstance(PageForm.class.getClassLoader(),
            new Class[] {HttpServletResponse.class}, (proxy, method, args) -> {
                if (!method.getName().equals("sendRedirect")) throw new UnsupportedOperationException(method.getName());
                redirects.add((String) args[0]);
                return null;
            });
    }
}
