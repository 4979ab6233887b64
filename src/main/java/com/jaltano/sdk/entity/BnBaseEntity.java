package com.jaltano.sdk.entity;

public class BnBaseEntity {

    public static final String SDK_TJ_DOMAIN_NAME = "https://tj.sdk-host.example";
}
