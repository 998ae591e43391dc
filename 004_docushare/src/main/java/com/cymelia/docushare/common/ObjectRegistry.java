package com.cymelia.docushare.common;

public class ObjectRegistry {
}
