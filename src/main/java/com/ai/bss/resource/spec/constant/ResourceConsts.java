package com.ai.bss.resource.spec.constant;

/** 产品相关常量 **/
public class ResourceConsts {

    /** 物联网协议: LwM2M (rb_cha_spec_val.CHA_SPEC_VAL_ID) **/
    public static final Long PHYSICAL_PROTOCOL_LWM2M = 701002003L;
}
