package com.cymelia.docushare.finder;

public class FinderServiceConfigBean {
}
