package com.cymelia.docushare.directory.impl;

public class DirectoryPropertyBeanCommon {
}
