package com.cymelia.docushare.amber.pages.admin.object;

public class ObjectPropDesc {
}
