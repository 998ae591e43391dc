package com.cymelia.docushare.amber.jmx.settings;

public class AmberSettingsBean {
}
