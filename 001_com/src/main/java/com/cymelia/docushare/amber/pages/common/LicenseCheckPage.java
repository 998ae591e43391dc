package com.cymelia.docushare.amber.pages.common;

public interface LicenseCheckPage {
}
