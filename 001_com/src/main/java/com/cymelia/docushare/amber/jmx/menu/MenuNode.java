package com.cymelia.docushare.amber.jmx.menu;

public class MenuNode {
}
