package com.cymelia.docushare.amber.api;

public class AssociatedCollectionBean {
}
