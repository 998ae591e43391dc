package com.cymelia.docushare.amber.validation;

public class HeaderContentSecurityPolicyValidator {
}
