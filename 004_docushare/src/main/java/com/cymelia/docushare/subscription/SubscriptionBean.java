package com.cymelia.docushare.subscription;

public class SubscriptionBean {
}
