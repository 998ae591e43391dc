package com.cymelia.docushare.impl.util;

public class DSFileInfo {
}
