package com.cymelia.docushare.authentication.impl;

public class AuthenticationPropertyBean {
}
