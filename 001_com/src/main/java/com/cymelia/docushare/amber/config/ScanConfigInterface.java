package com.cymelia.docushare.amber.config;

public interface ScanConfigInterface {
}
