package com.parc.sparrow.config;

public class InteractPropertyBean {
}
