package com.cymelia.docushare.amber.pages.common;

public class AuthenticatedPage {
}
