package com.cymelia.docushare.routing;

public class DSRouting {
}
