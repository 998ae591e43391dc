package com.cymelia.docushare.amber.pages.admin.content;

public class TrashCanItem {
}
