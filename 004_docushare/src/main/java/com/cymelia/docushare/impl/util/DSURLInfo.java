package com.cymelia.docushare.impl.util;

public interface DSURLInfo {
}
