package com.cymelia.docushare.amber.pages.admin.services;

public class ServicePage {
}
