package com.cymelia.docushare.common.impl;

public class Log4jConfig {
}
