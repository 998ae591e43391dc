package com.cymelia.docushare.conversion.impl;

public class ConversionServicePropertyBean {
}
